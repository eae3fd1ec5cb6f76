/*
 * Edits one AxisSettings object live in a modeless dialog and keeps the controls in step with it.
 * Each edit runs applySettings: a text field on Enter or focus loss, a check box toggle, a combo
 * box choice or a color pick. applySettings copies every control into the settings, clamps or
 * refuses bad input, calls settings.apply() and then rewrites all controls through updateGUI. The
 * armed flag is cleared while updateGUI sets controls, so the listener events those calls fire do
 * not run applySettings again. getSharedInstance keeps one dialog per owner window, and show
 * rebinds that dialog to another settings object.
 */
package de.zalvitro.showit;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.util.WeakHashMap;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Modeless editor for the AxisSettings of one axis. Edits reach the axis at once, and Reset and
 * Default work against the snapshot in oldSettings.
 */
class AxisDialog extends JDialog implements ActionListener, ItemListener, FocusListener {
  /**
   * Created lazily on the first getSharedInstance call. Keys are held weakly, so an owner window
   * that is no longer referenced drops its entry.
   */
  private static WeakHashMap<Window, WeakReference<AxisDialog>> SharedInstances = null;

  /**
   * settings is the live object bound by show and written by every edit. oldSettings is allocated
   * once in the constructor and refilled by each snapshot.
   */
  private AxisSettings settings, oldSettings;
  // copySettingsFrom shares the format objects, so their patterns are kept apart for Reset.
  private String oldNumPattern, oldDatePattern;
  /**
   * False only while updateGUI writes the controls; applySettings does nothing while it is false.
   */
  private boolean armed;

  /**
   * Returns the dialog already made for this owner if it is still reachable, else creates one and
   * records it.
   */
  static AxisDialog getSharedInstance(Window owner) {
    if (SharedInstances == null) {
      SharedInstances = new WeakHashMap<Window, WeakReference<AxisDialog>>(2);
    }
    // A dialog holds its owner, so the map holds the dialog weakly, or the owner is never freed.
    WeakReference<AxisDialog> ref = SharedInstances.get(owner);
    // The entry can outlive its dialog once the dialog is collected; get() then returns null and a
    // fresh dialog replaces it.
    AxisDialog dialog = ref == null ? null : ref.get();
    if (dialog == null) {
      dialog = new AxisDialog(owner);
      SharedInstances.put(owner, new WeakReference<AxisDialog>(dialog));
    }
    return dialog;
  }

  private AxisDialog(Window owner) {
    super(owner, "", Dialog.ModalityType.MODELESS);
    initComponents();
    // Text fields commit both on Enter (action event) and on focus loss, so a value typed without
    // Enter is still applied when the user moves on.
    for (JTextField tf : new JTextField[]{titleTF, unitLabelTF, lowerTF, upperTF, pixelsTF, unitTF,
        logBaseTF, angleTF, minorIntervalsTF, majorTickTF, minorTickTF}) {
      tf.addActionListener(this);
      tf.addFocusListener(this);
    }
    for (JCheckBox cb : new JCheckBox[]{autoscalingCheck, manualUnitCheck, logarithmicCheck,
        reversedCheck, dateTimeCheck}) {
      cb.addItemListener(this);
    }
    for (JComboBox<?> cb : new JComboBox<?>[]{rangeModeCB, formatCB, lineTypeCB}) {
      cb.addActionListener(this);
    }
    for (JButton b : new JButton[]{baseLineButton, gridButton, doneButton, resetButton, defaultButton}) {
      b.addActionListener(this);
    }
    // Must exist before the first show, because snapshot copies into it rather than creating a new
    // object.
    oldSettings = new AxisSettings();
    armed = true;
    setLocation(300, 150);
  }

  /**
   * Snapshot comes before updateGUI, so Reset returns to the values the axis had when show was
   * called. Calling show while visible rebinds to the new settings and raises the window instead
   * of reopening it.
   */
  public final void show(AxisSettings setts) {
    settings = setts;
    snapshot();
    updateGUI();
    if (isVisible()) super.toFront();
    else super.setVisible(true);
  }

  /**
   * Default also calls this, so after Default, Reset restores the values the axis had just before
   * Default was pressed.
   */
  private void snapshot() {
    oldSettings.copySettingsFrom(settings);
    oldNumPattern = settings.numFormat.toPattern();
    oldDatePattern = settings.dateFormat.toPattern();
  }

  /**
   * Dispatches on the event source. Text field Enter and combo box selections fall through to
   * applySettings in the final branch.
   */
  public final void actionPerformed(ActionEvent ev) {
    Object source = ev.getSource();
    if (source == baseLineButton || source == gridButton) {
      // The chosen color is kept on the button itself, and applySettings reads it back from there.
      JButton b = (JButton) source;
      String heading = source == baseLineButton ? "Choose base line color" : "Choose grid color";
      // Modal; returns null on cancel, and then neither the button color nor the settings change.
      Color c = JColorChooser.showDialog(this, heading, b.getBackground());
      if (c != null) {
        b.setBackground(c);
        applySettings();
      }
    } else if (source == doneButton) { // Done
      // Only hides the window. The dialog stays in SharedInstances for reuse, and every edit
      // already applied remains in settings.
      setVisible(false);
    } else if (source == resetButton) { // Reset
      // Order matters: values are copied back first, then the saved patterns go into the shared
      // format objects, then apply pushes them to the axis, and only then are the controls
      // redrawn.
      settings.copySettingsFrom(oldSettings);
      settings.numFormat.applyPattern(oldNumPattern);
      settings.dateFormat.applyPattern(oldDatePattern);
      settings.apply();
      updateGUI();
    } else if (source == defaultButton) { // Default
      snapshot();
      settings.setToDefault();
      settings.apply();
      updateGUI();
    } else {
      applySettings();
    }
  }

  /**
   * Fires once per check box change; updateGUI's setSelected calls reach here with armed false and
   * are ignored.
   */
  public final void itemStateChanged(ItemEvent ev) {
    applySettings();
  }

  /**
   * Selecting all text lets a typed value replace the old one instead of appending to it.
   */
  public void focusGained(FocusEvent ev) {
    ((JTextField) ev.getSource()).selectAll();
  }

  public void focusLost(FocusEvent ev) {
    applySettings();
  }

  /**
   * Empty text, non-numbers and values beyond int range all yield old, e.g. "12px" keeps the
   * current value; updateGUI then shows the stored value again.
   */
  private static int intFrom(JTextField tf, int old) {
    try {
      return Integer.parseInt(tf.getText().trim());
    } catch (NumberFormatException ex) {
      return old;
    }
  }

  /**
   * Like intFrom for doubles; surrounding spaces are trimmed and "1e3" parses as 1000.
   */
  private static double doubleFrom(JTextField tf, double old) {
    try {
      return Double.parseDouble(tf.getText().trim());
    } catch (NumberFormatException ex) {
      return old;
    }
  }

  /**
   * Copies every control into settings and applies them to the axis, then redraws the controls
   * from settings so clamped or refused input shows as stored. The ranges are those the
   * configure methods of Axis clamp to.
   */
  private void applySettings() {
    if (armed) {
      settings.axisTitle = titleTF.getText();
      settings.unitLabel = unitLabelTF.getText();
      settings.rangeMode = (AxisBoundsPolicy) rangeModeCB.getSelectedItem();
      // Bounds are read in fixed mode only, and only once edited, so that the display format does
      // not round them. Text that does not parse, or a lower bound not below the upper, is refused.
      String low = lowerTF.getText(), high = upperTF.getText();
      // Example in fixed mode: the fields show "0" and "100" and the user changes the upper one to
      // "250". The texts no longer match the formatted bounds, 0 < 250, so both bounds are stored.
      // A lower bound of "300" fails l < h and leaves both bounds unchanged.
      if (settings.rangeMode == AxisBoundsPolicy.FIXED
          && !(low.equals(settings.formatValue(settings.lowerBound))
               && high.equals(settings.formatValue(settings.upperBound)))) {
        try {
          double l = settings.parse(low), h = settings.parse(high);
          if (l < h) {
            settings.lowerBound = l;
            settings.upperBound = h;
          }
        } catch (ParseException ex) {} // refused, updateGUI shows the stored bounds again
      }
      settings.autoscaling = autoscalingCheck.isSelected();
      // Example: "abc" keeps the old value, "2" becomes 4 and "900" becomes 500.
      settings.pixels = Math.max(Math.min(intFrom(pixelsTF, settings.pixels), 500), 4);
      settings.manualUnit = manualUnitCheck.isSelected();
      double u = doubleFrom(unitTF, settings.unit);
      // Zero or negative input is refused and the previous unit stays.
      if (u > 0.) settings.unit = u;
      settings.checkManualUnit();
      settings.logarithmic = logarithmicCheck.isSelected();
      // Raised to at least 2, e.g. "1.5" becomes 2.
      settings.logBase = Math.max(2, doubleFrom(logBaseTF, settings.logBase));
      settings.setReversed(reversedCheck.isSelected());
      // Switching between number and date/time format shows the other format's pattern; else the
      // pattern in the box is applied, an illegal one being ignored.
      if (dateTimeCheck.isSelected() != settings.dateTimeAxis) {
        // The combo box still holds a pattern from the other list, so it is not applied on this
        // round; updateGUI then loads the list that matches the new mode.
        settings.dateTimeAxis = dateTimeCheck.isSelected();
      } else {
        try {
          settings.formatApplyPattern((String) formatCB.getSelectedItem());
        } catch (IllegalArgumentException ex) {}
      }
      // Example: "120" becomes 90 and "-100" becomes -90.
      settings.angle = Math.min(90, Math.max(-90, intFrom(angleTF, settings.angle)));
      // Example: "30" becomes 25 and "-1" becomes 0.
      settings.minorIntervals = Math.min(25, Math.max(0, intFrom(minorIntervalsTF, settings.minorIntervals)));
      // Tick lengths are not clamped; any int, negative ones included, is stored.
      settings.majorTickDisplay = intFrom(majorTickTF, settings.majorTickDisplay);
      settings.minorTickDisplay = intFrom(minorTickTF, settings.minorTickDisplay);
      // The combo box holds the PlotView constants themselves, which Axis compares by identity.
      settings.lineType = (String) lineTypeCB.getSelectedItem();
      settings.baseLineColor = baseLineButton.getBackground();
      settings.gridColor = gridButton.getBackground();
      // The minor grid color has no control of its own and is derived from the grid color on every
      // apply, replacing any earlier value.
      settings.minorGridColor = settings.gridColor.brighter();
      // apply runs before updateGUI, so the controls show the values as stored after clamping.
      settings.apply();
      updateGUI();
    }
  }

  /**
   * The bounds fields use the same formatValue text that applySettings compares against, so
   * unedited bounds are never re-parsed. Each dependent field is enabled only when its switch is
   * on: bounds in fixed mode, pixels without autoscaling, unit with manual unit, base when
   * logarithmic.
   */
  private void updateGUI() {
    armed = false;
    titleTF.setText(settings.axisTitle);
    unitLabelTF.setText(settings.unitLabel);
    rangeModeCB.setSelectedItem(settings.rangeMode);
    lowerTF.setText(settings.formatValue(settings.lowerBound));
    upperTF.setText(settings.formatValue(settings.upperBound));
    lowerTF.setEnabled(settings.rangeMode == AxisBoundsPolicy.FIXED);
    upperTF.setEnabled(settings.rangeMode == AxisBoundsPolicy.FIXED);
    autoscalingCheck.setSelected(settings.autoscaling);
    pixelsTF.setText(Integer.toString(settings.pixels));
    pixelsTF.setEnabled(!settings.autoscaling);
    manualUnitCheck.setSelected(settings.manualUnit);
    unitTF.setText(Double.toString(settings.unit));
    unitTF.setEnabled(settings.manualUnit);
    logarithmicCheck.setSelected(settings.logarithmic);
    logBaseTF.setText(Double.toString(settings.logBase));
    logBaseTF.setEnabled(settings.logarithmic);
    reversedCheck.setSelected(settings.isReversed());
    dateTimeCheck.setSelected(settings.dateTimeAxis);
    // A new model is installed on every redraw so the list matches dateTimeAxis. Because the box
    // is editable, the current pattern shows even if it is not in the list.
    formatCB.setModel(new DefaultComboBoxModel<String>(
        settings.dateTimeAxis ? PlotView.DATE_TIME_FORMATS : PlotView.NUMBER_FORMATS));
    formatCB.setSelectedItem(settings.formatToPattern());
    angleTF.setText(Integer.toString(settings.angle));
    minorIntervalsTF.setText(Integer.toString(settings.minorIntervals));
    majorTickTF.setText(Integer.toString(settings.majorTickDisplay));
    minorTickTF.setText(Integer.toString(settings.minorTickDisplay));
    lineTypeCB.setSelectedItem(settings.lineType);
    baseLineButton.setBackground(settings.baseLineColor);
    gridButton.setBackground(settings.gridColor);
    armed = true;
  }

  // Adds one row: a label or check box on the left, its control (if any) on the right.
  private void addRow(int row, JComponent left, JComponent right) {
    // gridx stays RELATIVE, so the left component lands in column 0 and the right one in column 1
    // of the given row.
    GridBagConstraints gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridy = row;
    gridBagConstraints.anchor = GridBagConstraints.WEST;
    gridBagConstraints.insets = new Insets(4, 8, 0, 4);
    getContentPane().add(left, gridBagConstraints);
    // A null right component leaves the row with only its check box in column 0.
    if (right != null) {
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridy = row;
      gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
      gridBagConstraints.insets = new Insets(4, 0, 0, 8);
      getContentPane().add(right, gridBagConstraints);
    }
  }

  /**
   * This method is called from within the constructor to initialize the form.
   */
  private void initComponents() {
    // Field widths are given in columns: 12 for text values, 6 for numbers.
    titleTF = new JTextField(12);
    unitLabelTF = new JTextField(12);
    // Holds the enum constants themselves, so getSelectedItem can be cast straight to
    // AxisBoundsPolicy.
    rangeModeCB = new JComboBox<AxisBoundsPolicy>(AxisBoundsPolicy.values());
    lowerTF = new JTextField(12);
    upperTF = new JTextField(12);
    autoscalingCheck = new JCheckBox("Autoscaling");
    pixelsTF = new JTextField(6);
    manualUnitCheck = new JCheckBox("Manual unit:");
    unitTF = new JTextField(6);
    logarithmicCheck = new JCheckBox("Logarithmic, base:");
    logBaseTF = new JTextField(6);
    reversedCheck = new JCheckBox("Reversed");
    dateTimeCheck = new JCheckBox("Date/time format:");
    formatCB = new JComboBox<String>();
    // Editable, so any pattern can be typed; an illegal one is ignored.
    formatCB.setEditable(true);
    angleTF = new JTextField(6);
    minorIntervalsTF = new JTextField(6);
    majorTickTF = new JTextField(6);
    minorTickTF = new JTextField(6);
    lineTypeCB = new JComboBox<String>(new String[]{
        PlotView.NO_LINES, PlotView.BASELINE, PlotView.MAJOR_GRID, PlotView.MINOR_GRID});
    baseLineButton = new JButton("Edit ...");
    gridButton = new JButton("Edit ...");
    JPanel buttonPanel = new JPanel();
    defaultButton = new JButton("Default");
    resetButton = new JButton("Reset");
    doneButton = new JButton("Done");

    getContentPane().setLayout(new GridBagLayout());
    setTitle("Axis Settings");
    setResizable(false);

    addRow(0, new JLabel("Title:"), titleTF);
    addRow(1, new JLabel("Unit label:"), unitLabelTF);
    rangeModeCB.setToolTipText("adapting follows the data, growing never shrinks, fixed keeps the bounds");
    addRow(2, new JLabel("Bounds:"), rangeModeCB);
    addRow(3, new JLabel("Lower bound:"), lowerTF);
    addRow(4, new JLabel("Upper bound:"), upperTF);
    addRow(5, autoscalingCheck, null);
    pixelsTF.setToolTipText("4 to 500 pixels per unit, or per power of the base");
    addRow(6, new JLabel("Pixels per unit:"), pixelsTF);
    addRow(7, manualUnitCheck, unitTF);
    addRow(8, logarithmicCheck, logBaseTF);
    addRow(9, reversedCheck, null);
    addRow(10, dateTimeCheck, formatCB);
    angleTF.setToolTipText("-90 to 90 degrees");
    addRow(11, new JLabel("Label angle:"), angleTF);
    minorIntervalsTF.setToolTipText("0 to 25");
    addRow(12, new JLabel("Minor intervals:"), minorIntervalsTF);
    majorTickTF.setToolTipText("tick length; negative: drawn onto the plot");
    addRow(13, new JLabel("Major ticks:"), majorTickTF);
    minorTickTF.setToolTipText(majorTickTF.getToolTipText());
    addRow(14, new JLabel("Minor ticks:"), minorTickTF);
    addRow(15, new JLabel("Subsidiary lines:"), lineTypeCB);
    addRow(16, new JLabel("Base line color:"), baseLineButton);
    addRow(17, new JLabel("Grid color:"), gridButton);

    buttonPanel.add(defaultButton);
    buttonPanel.add(resetButton);
    buttonPanel.add(doneButton);
    GridBagConstraints gridBagConstraints = new GridBagConstraints();
    // The button panel sits below row 17 and spans both columns.
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 18;
    gridBagConstraints.gridwidth = 2;
    gridBagConstraints.insets = new Insets(4, 3, 4, 3);
    getContentPane().add(buttonPanel, gridBagConstraints);

    // Sizes the dialog to the preferred size of its rows; the dialog is not resizable, so this
    // size stays fixed.
    pack();
  }

  // GUI components
  private JTextField titleTF;
  private JTextField unitLabelTF;
  private JComboBox<AxisBoundsPolicy> rangeModeCB;
  private JTextField lowerTF;
  private JTextField upperTF;
  private JCheckBox autoscalingCheck;
  private JTextField pixelsTF;
  private JCheckBox manualUnitCheck;
  private JTextField unitTF;
  private JCheckBox logarithmicCheck;
  private JTextField logBaseTF;
  private JCheckBox reversedCheck;
  private JCheckBox dateTimeCheck;
  private JComboBox<String> formatCB;
  private JTextField angleTF;
  private JTextField minorIntervalsTF;
  private JTextField majorTickTF;
  private JTextField minorTickTF;
  private JComboBox<String> lineTypeCB;
  private JButton baseLineButton;
  private JButton gridButton;
  private JButton defaultButton;
  private JButton doneButton;
  private JButton resetButton;
}
