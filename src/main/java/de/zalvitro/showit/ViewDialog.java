/*
 * Edits a view's display settings in one modeless dialog per owner window. getSharedInstance hands
 * out the cached dialog, and show binds it to a ViewSettings object, keeping a snapshot for Reset
 * and loading the controls. Each control change runs applySettings, which copies every control
 * into the settings, reloads the controls from them and calls apply to redraw the view. The armed
 * flag is cleared while updateGUI sets controls in code, so the events those setters fire do not
 * loop back into applySettings.
 */
package de.zalvitro.showit;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

class ViewDialog extends JDialog implements ActionListener, ItemListener {
  /**
   * Created lazily on first request. The keys are weak, so a freed owner window drops its entry.
   */
  private static WeakHashMap<Window, WeakReference<ViewDialog>> SharedInstances = null;

  private ViewSettings settings, oldSettings;
  private boolean armed;

  static ViewDialog getSharedInstance(Window owner) {
    if (SharedInstances == null) {
      SharedInstances = new WeakHashMap<Window, WeakReference<ViewDialog>>(2);
    }
    // A dialog holds its owner, so the map holds the dialog weakly, or the owner is never freed.
    WeakReference<ViewDialog> ref = SharedInstances.get(owner);
    // The referenced dialog may already have been collected; in that case a new one is built and
    // replaces the entry.
    ViewDialog dialog = ref == null ? null : ref.get();
    if (dialog == null) {
      dialog = new ViewDialog(owner);
      SharedInstances.put(owner, new WeakReference<ViewDialog>(dialog));
    }
    return dialog;
  }

  /**
   * Listeners are wired only after initComponents creates the controls, and armed becomes true
   * last. oldSettings starts as an empty shell that show fills.
   */
  private ViewDialog(Window owner) {
    super(owner, "", Dialog.ModalityType.MODELESS);
    initComponents();
    fontSizeCB.addActionListener(this);
    foregroundButton.addActionListener(this);
    foregroundCheck.addItemListener(this);
    backgroundButton.addActionListener(this);
    backgroundCheck.addItemListener(this);
    titleCheck.addItemListener(this);
    variablesLegendCheck.addItemListener(this);
    dataSourcesLegendCheck.addItemListener(this);
    doneButton.addActionListener(this);
    resetButton.addActionListener(this);
    defaultButton.addActionListener(this);
    oldSettings = new ViewSettings();
    armed = true;
    setLocation(250, 100);
  }

  /**
   * Must run before any control event is handled, because applySettings writes into settings. The
   * snapshot taken here is what Reset restores, so reopening the dialog for another view rebinds
   * both. A dialog that is already visible is only raised, not shown again.
   */
  public final void show(ViewSettings setts) {
    settings = setts;
    oldSettings.copySettingsFrom(settings);
    updateGUI();
    if (isVisible()) super.toFront();
    else super.setVisible(true);
  }

  public final void actionPerformed(ActionEvent ev) {
    Object source = ev.getSource();
    // The editable combo fires here both on selection and on typed entry. The armed check drops
    // the events caused by updateGUI setting the item.
    if (source == fontSizeCB && armed) {
      foregroundCheck.grabFocus();
      applySettings();
    } else if (source == foregroundButton || source == backgroundButton) {
      // foreground or background
      JButton b = (JButton) source;
      String heading = source == foregroundButton ? "Choose foreground color" : "Choose background color";
      // The button itself stores the chosen color as its foreground or background, and
      // applySettings reads it from there. A cancelled chooser returns null and changes nothing.
      Color c = JColorChooser.showDialog(this, heading, source == foregroundButton ? b.getForeground() : b.getBackground());
      if (c != null) {
        if (source == foregroundButton) b.setForeground(c);
        else b.setBackground(c);
        applySettings();
      }
    } else if (source == doneButton) { // Done
      setVisible(false);
    } else if (source == resetButton) { // Reset
      // Restores the snapshot taken by show or by the last Default, then pushes it to the view.
      settings.copySettingsFrom(oldSettings);
      updateGUI();
      settings.apply();
    } else if (source == defaultButton) { // Default
      // Snapshots the current values first, so a following Reset undoes the Default. setToDefault
      // also resets the title text.
      oldSettings.copySettingsFrom(settings);
      settings.setToDefault();
      updateGUI();
      settings.apply();
    }
  }

  public final void itemStateChanged(ItemEvent ev) {
    applySettings();
  }

  /**
   * The controls are the source of truth here: every control is read back, not only the one that
   * changed.
   */
  private void applySettings() {
    if (armed) { // update
      // font size
      try {
        // Typed values are clamped to 6..36, so 50 becomes 36 and 3 becomes 6. Non-numeric text
        // leaves fontSize unchanged, and updateGUI then puts the previous value back in the box.
        int x = Integer.parseInt((String) fontSizeCB.getSelectedItem());
        settings.fontSize = Math.max(Math.min(x, 36), 6);
      } catch (NumberFormatException ex) {} // illegal integer, simply ignore

      settings.foregroundEnabled = foregroundCheck.isSelected(); // foreground check box
      // Colors are copied only while enabled, so unchecking a box keeps the last custom color for
      // when it is checked again.
      if (settings.foregroundEnabled) settings.foregroundColor = foregroundButton.getForeground();
      settings.backgroundEnabled = backgroundCheck.isSelected(); // background check box
      if (settings.backgroundEnabled) settings.backgroundColor = backgroundButton.getBackground();
      // title
      settings.isTitleVisible = titleCheck.isSelected();
      // legends
      settings.isVariablesLegendVisible = variablesLegendCheck.isSelected();
      settings.isDataSourcesLegendVisible = dataSourcesLegendCheck.isSelected();
      // Reloads the controls so that the clamped font size and the enabled state of the color
      // buttons show before the view is redrawn.
      updateGUI();
      settings.apply();
    }
  }

  private void updateGUI() {
    // Disarm first: setSelected and setSelectedItem fire item and action events, and without this
    // each one would run applySettings while the controls are only partly updated.
    armed = false;
    // font size
    fontSizeCB.setSelectedItem(Integer.toString(settings.fontSize));
    // foreground check box
    foregroundCheck.setSelected(settings.foregroundEnabled);
    // Each color button is usable only while its check box is selected.
    foregroundButton.setEnabled(settings.foregroundEnabled);
    Color c = settings.foregroundColor;
    // A null foreground falls back to the dialog's own foreground color.
    foregroundButton.setForeground(c == null ? getForeground() : c);

    // background
    backgroundCheck.setSelected(settings.backgroundEnabled);
    backgroundButton.setEnabled(settings.backgroundEnabled);
    backgroundButton.setBackground(settings.backgroundColor);

    // title
    titleCheck.setSelected(settings.isTitleVisible);

    // legend check boxes
    variablesLegendCheck.setSelected(settings.isVariablesLegendVisible);
    dataSourcesLegendCheck.setSelected(settings.isDataSourcesLegendVisible);

    armed = true;
  }

  /**
   * This method is called from within the constructor to initialize the form.
   */
  private void initComponents() {
    final JLabel fontSizeLab = new JLabel();
    fontSizeCB = new JComboBox<String>();
    foregroundCheck = new JCheckBox();
    foregroundButton = new JButton();
    backgroundCheck = new JCheckBox();
    backgroundButton = new JButton();
    titleCheck = new JCheckBox();
    variablesLegendCheck = new JCheckBox();
    dataSourcesLegendCheck = new JCheckBox();
    JPanel buttonPanel = new JPanel();
    defaultButton = new JButton();
    resetButton = new JButton();
    doneButton = new JButton();

    // Lays out a two-column grid. Rows 0 to 2 pair a label or check box with its control, rows 3
    // to 5 hold check boxes spanning both columns, and row 6 holds the Default, Reset and Done
    // buttons.
    getContentPane().setLayout(new GridBagLayout());

    setTitle("View Settings");
    setResizable(false);
    fontSizeLab.setText("Font size:");
    fontSizeLab.setToolTipText("font size for numbers and text");
    GridBagConstraints gridBagConstraints;
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridy = 0;
    gridBagConstraints.anchor = GridBagConstraints.EAST;
    gridBagConstraints.insets = new Insets(8, 8, 0, 6);
    getContentPane().add(fontSizeLab, gridBagConstraints);

    fontSizeCB.setEditable(true);
    // The preset sizes only go up to 16, but applySettings accepts typed values up to 36.
    fontSizeCB.setModel(new DefaultComboBoxModel<String>(new String[]{"6", "8", "10", "12", "14", "16"}));
    fontSizeCB.setToolTipText(fontSizeLab.getToolTipText());
    fontSizeCB.setMinimumSize(new Dimension(60, 25));
    fontSizeCB.setPreferredSize(new Dimension(60, 25));
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridy = 0;
    gridBagConstraints.anchor = GridBagConstraints.WEST;
    gridBagConstraints.insets = new Insets(8, 0, 0, 0);
    getContentPane().add(fontSizeCB, gridBagConstraints);

    foregroundCheck.setText("Foreground color:");
    foregroundCheck.setToolTipText("deselect for default color, select to customize");
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridy = 1;
    gridBagConstraints.anchor = GridBagConstraints.WEST;
    gridBagConstraints.insets = new Insets(4, 8, 0, 4);
    getContentPane().add(foregroundCheck, gridBagConstraints);

    // This initial white is replaced by updateGUI when show loads the settings.
    foregroundButton.setForeground(Color.white);
    foregroundButton.setText("Edit ...");
    foregroundButton.setToolTipText("color of axes, numbers and text");
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridy = 1;
    gridBagConstraints.anchor = GridBagConstraints.WEST;
    gridBagConstraints.insets = new Insets(4, 0, 0, 0);
    getContentPane().add(foregroundButton, gridBagConstraints);

    backgroundCheck.setText("Background color:");
    backgroundCheck.setToolTipText(foregroundCheck.getToolTipText());
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridy = 2;
    gridBagConstraints.anchor = GridBagConstraints.WEST;
    gridBagConstraints.insets = new Insets(4, 8, 0, 4);
    getContentPane().add(backgroundCheck, gridBagConstraints);

    backgroundButton.setText("Edit ...");
    backgroundButton.setToolTipText("background color of data pane");
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridy = 2;
    gridBagConstraints.anchor = GridBagConstraints.WEST;
    gridBagConstraints.insets = new Insets(4, 0, 0, 0);
    getContentPane().add(backgroundButton, gridBagConstraints);

    titleCheck.setText("Show title");
    titleCheck.setToolTipText("displays editable tile of plot if selected");
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridy = 3;
    gridBagConstraints.gridwidth = 2;
    gridBagConstraints.anchor = GridBagConstraints.WEST;
    gridBagConstraints.insets = new Insets(4, 8, 0, 0);
    getContentPane().add(titleCheck, gridBagConstraints);

    variablesLegendCheck.setText("Show variables legend");
    variablesLegendCheck.setToolTipText("displays variables legend if selected");
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridy = 4;
    gridBagConstraints.gridwidth = 2;
    gridBagConstraints.anchor = GridBagConstraints.WEST;
    gridBagConstraints.insets = new Insets(4, 8, 0, 0);
    getContentPane().add(variablesLegendCheck, gridBagConstraints);

    dataSourcesLegendCheck.setText("Show data sources legend");
    dataSourcesLegendCheck.setToolTipText("displays data sources legend if selected");
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridy = 5;
    gridBagConstraints.gridwidth = 2;
    gridBagConstraints.anchor = GridBagConstraints.WEST;
    gridBagConstraints.insets = new Insets(4, 8, 0, 0);
    getContentPane().add(dataSourcesLegendCheck, gridBagConstraints);

    defaultButton.setText("Default");
    buttonPanel.add(defaultButton);

    resetButton.setText("Reset");
    buttonPanel.add(resetButton);

    doneButton.setText("Done");
    buttonPanel.add(doneButton);

    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 6;
    gridBagConstraints.gridwidth = 2;
    gridBagConstraints.insets = new Insets(4, 3, 4, 3);
    getContentPane().add(buttonPanel, gridBagConstraints);

    // Sizes the dialog to its preferred layout; with resizing turned off, this stays its size.
    pack();
  }

  // GUI components
  private JButton backgroundButton;
  private JCheckBox backgroundCheck;
  private JCheckBox dataSourcesLegendCheck;
  private JButton defaultButton;
  private JButton doneButton;
  /**
   * Editable, and holds strings that applySettings parses as integers.
   */
  private JComboBox<String> fontSizeCB;
  private JButton foregroundButton;
  private JCheckBox foregroundCheck;
  private JButton resetButton;
  private JCheckBox titleCheck;
  private JCheckBox variablesLegendCheck;

}
