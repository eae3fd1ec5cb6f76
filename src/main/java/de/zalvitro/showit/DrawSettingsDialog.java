/*
 * A non-modal dialog that edits one plot's DrawSettings at a time. show binds a DataCollection and
 * a settings object, copies the settings into oldSettings and loads them into the controls through
 * updateGUI. Each user edit runs applySettings, which writes every control back into the settings,
 * passes them to DataCollection.updatePlotSettings and reloads the controls. The armed flag is
 * cleared during updateGUI, so that setting the combo boxes from code does not feed back into
 * applySettings. Reset copies the snapshot back, and Default takes a snapshot before restoring
 * defaults, so Reset after Default undoes it.
 */
package de.zalvitro.showit;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.LineBorder;

/** You can change the style of each plot via this Dialog.
  * A shared instance is created by {@link #getSharedInstance getSharedInstance}(Frame),
  * but you can create instances explicitly.
  */
 class DrawSettingsDialog extends JDialog implements ActionListener, ItemListener, FocusListener {

    /**
     * Created on the first getSharedInstance call. Keys are owner frames and values are weak
     * references, so an entry can outlive its dialog and then yield null from get().
     */
    private static WeakHashMap<Frame, WeakReference<DrawSettingsDialog>> SharedInstances = null;
    
    /** Get a shared instance of a DrawSettingsDialog.
      * One instance associated to each parent frame is shared between all plots whose parent is <code>parent</code>. 
      * @param parent the owner Frame of the dialog.
      */
    static DrawSettingsDialog getSharedInstance(Frame parent) {
        DrawSettingsDialog dialog = null;
  
        if (SharedInstances == null) SharedInstances = new WeakHashMap<Frame, WeakReference<DrawSettingsDialog>>(2);
 
        // WeakHashMap accepts a null key, so every call with a null parent shares a single dialog.
        // A dialog holds its parent, so the map holds the dialog weakly, or the parent is never freed.
        WeakReference<DrawSettingsDialog> ref = SharedInstances.get(parent);
        // The referent may already have been collected; get() then returns null, and a fresh
        // dialog replaces the stale entry below.
        if (ref != null) dialog = ref.get();
        if (dialog == null) {
            dialog = new DrawSettingsDialog(parent);
            SharedInstances.put(parent, new WeakReference<DrawSettingsDialog>(dialog));
        }
        return dialog;
    }

     /**
      * Assigned only in show, so show must run before any control event reaches applySettings.
      */
     private DataCollection dataCollection;
     /**
      * settings is the live object the controls edit. oldSettings is a separate snapshot owned by
      * this dialog: show and Default refresh it, and Reset reads it.
      */
     private DrawSettings settings, oldSettings;
     /**
      * True except while updateGUI loads values; applySettings and the special-color chooser do
      * nothing while it is false.
      */
     private boolean armed;

     private JButton defaultButton;
     private JButton doneButton;
     private JButton resetButton;
     private JComboBox colorCB;
     private JComboBox lineCB;
     private JTextField labelTF;
     private JPanel colorPanel;
     private JComboBox markerCB;
     private JComboBox sizeCB;

     /** You can also use {@link #getSharedInstance getSharedInstance}(Frame).
       */
     public DrawSettingsDialog(Frame parent) {
        // Not modal, so the owner frame stays usable while the dialog is open.
        super(parent, false);
		// The components must exist before the listeners below are attached to them.
		initComponents();
        
        // The text field reacts to both Enter (an action) and focus changes; the combo boxes and
        // buttons all report to actionPerformed.
        labelTF.addActionListener(this);
        labelTF.addFocusListener(this);
        colorCB.addActionListener(this);
        markerCB.addActionListener(this);
        lineCB.addActionListener(this);
        sizeCB.addActionListener(this);
        defaultButton.addActionListener(this);
        resetButton.addActionListener(this);
        doneButton.addActionListener(this);
        // A holder for the snapshot, reused across show calls: copySettingsFrom overwrites its
        // contents, and it is never replaced.
        oldSettings = new VariableSettings(null, 0);

        armed = true;
        setLocation(470, 420);
     }

     /**
      * Rebinds the dialog to another plot's settings; calling it while the dialog is visible
      * switches the target without reopening it.
      */
     public void show(DataCollection dataColl, DrawSettings setts) {
         dataCollection = dataColl;
         settings=setts;
         // The snapshot is taken before any edit, so Reset returns to the state at the moment show
         // was called.
         oldSettings.copySettingsFrom(settings);
         
         setTitle(settings.dialogTitle());
         updateGUI();
         // An already visible dialog is raised rather than shown again.
         if( isVisible()) toFront();
         else super.setVisible(true);
    }

    /*
     * Interface ActionListener.
     *
     */
    
    /** Responds to the action of this dialog's buttons, text field and combo boxes.*/
    public void actionPerformed(ActionEvent e) {
        Object source = e.getSource();
        
        // Enter moves focus away from the text field, and the resulting focusLost applies the
        // label, so it is not applied here.
        if( source instanceof JTextField) ((Component)source).transferFocus();
        else if (source==doneButton) setVisible(false);
        else if (source==resetButton) {
            // Restores the snapshot and pushes it into the controls; applySettings then reads
            // those controls back and notifies the DataCollection.
            settings.copySettingsFrom(oldSettings);
            updateGUI();
            applySettings();
        }
        else if (source==defaultButton) {
            // The current values become the snapshot first, so a following Reset undoes Default.
            oldSettings.copySettingsFrom(settings);
            settings.setToDefault();
            updateGUI();
            applySettings();            
        }
        else {
            // Only a user's choice of SPECIAL opens the chooser. When updateGUI selects SPECIAL,
            // armed is false and the swatch keeps settings.color.
            if (source==colorCB && armed && colorCB.getSelectedItem()==ColorEnum.SPECIAL) {
                        Color c = JColorChooser.showDialog(this, "Choose special color", null );
                        // Cancelling the chooser yields null, which falls back to black; the
                        // swatch color is what applySettings passes to setColor.
                        colorPanel.setBackground(c != null ? c : Color.black);
            }
            // Any other source (the color, marker, line or size combo box) applies all controls at
            // once.
            applySettings();
        }
    }
    
    /** Responds to item state changes.*/
    public void itemStateChanged(ItemEvent ev) {
        applySettings();
    }
    
    public void focusGained(FocusEvent ev) {
        Object source = ev.getSource();
        // Selecting the whole text lets a newly typed label replace the old one.
        if( ev.getSource() instanceof JTextField) ((JTextField)source).selectAll();
    }
    
    public void focusLost(FocusEvent ev) {
        if( ev.getSource() instanceof JTextField) applySettings();
    }
    
    /** Transfers the GUI settings to the objects' representation and updates the plot.*/
    private void applySettings() {
        if (armed) {
            String s = labelTF.getText();
            // Both an empty field and the plot's original name store null. For example,
            // originalName "T" and typed "T" give label null, matching the tooltip that no input
            // means the default label.
            settings.label=(settings.originalName().equals(s) || s.equals("")) ? null : s;
            settings.setColor(
                (ColorEnum)colorCB.getSelectedItem(),
                colorPanel.getBackground()
            );
            settings.markerSymbol=(MarkerEnum)markerCB.getSelectedItem();
            settings.lineSymbol=(LineEnum)lineCB.getSelectedItem();
            settings.sizeSymbol=(SizeEnum)sizeCB.getSelectedItem();
            // The plot is updated from the whole settings object, not only from the control that
            // changed.
            dataCollection.updatePlotSettings(settings);
            // Reloads the controls from settings so that they show what was stored, for instance
            // an emptied field once the label became null.
            updateGUI();
        }
    }
    
    /** Transfers the settings to the GUI controls without applying them again.*/
     private void updateGUI() {
         // Disarming first matters: setSelectedItem on a combo box fires action events, which
         // would otherwise re-enter applySettings while some controls are still unchanged.
         armed=false;
         labelTF.setText(settings.label);
         colorCB.setSelectedItem(settings.colorSymbol);
         colorPanel.setBackground(settings.color);
         markerCB.setSelectedItem(settings.markerSymbol);
         lineCB.setSelectedItem(settings.lineSymbol);
         sizeCB.setSelectedItem(settings.sizeSymbol);
         armed=true;
     }

     /** This method is called from within the constructor to
       * initialize the form.
       */
    private void initComponents() {
        JLabel labelLab = new JLabel();
        labelTF = new JTextField();
        JLabel colorLab = new JLabel();
        colorCB = new JComboBox();
        // Items follow the order of the constant arrays. setSelectedItem later matches the stored
        // symbols by equals, which Enum inherits from Object, so only these same instances are
        // found.
        for( int i=0; i<ColorEnum.COLORS.length; i++) colorCB.addItem( ColorEnum.COLORS[i]);
        colorPanel = new JPanel();
        JLabel markerLab = new JLabel();
        markerCB = new JComboBox();
        for( int i=0; i<MarkerEnum.MARKERS.length; i++) markerCB.addItem( MarkerEnum.MARKERS[i]);
        JLabel lineLab = new JLabel();
        lineCB = new JComboBox();
        for( int i=0; i<LineEnum.LINES.length; i++) lineCB.addItem( LineEnum.LINES[i]);
        JLabel sizeLab = new JLabel();
        sizeCB = new JComboBox();
        for( int i=0; i<SizeEnum.SIZES.length; i++) sizeCB.addItem( SizeEnum.SIZES[i]);
        JPanel buttonPanel = new JPanel();
        defaultButton = new JButton();
        resetButton = new JButton();
        doneButton = new JButton();

        //======== this ========
        getContentPane().setLayout(new GridBagLayout());
        // Fixed size; the pack at the end sizes the dialog to its components' preferred sizes.
        setResizable(false);

        //---- labelLab ----
        labelLab.setText("Label:");
        labelLab.setToolTipText("no input: use default label");
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(8, 15, 0, 4);
        getContentPane().add(labelLab, gridBagConstraints);

        //---- labelTF ----
        labelTF.setColumns(8);
        // The field shares the label's tooltip, so the hint about the default label shows on both.
        labelTF.setToolTipText(labelLab.getToolTipText());
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        // The text field spans columns 1 and 2, while the color combo box takes only column 1,
        // leaving column 2 for the swatch.
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(8, 0, 0, 0);
        getContentPane().add(labelTF, gridBagConstraints);

        //---- colorLab ----
        colorLab.setText("Color:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(4, 15, 0, 4);
        getContentPane().add(colorLab, gridBagConstraints);

        //---- colorCB ----
        colorCB.setMaximumRowCount(16);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(4, 0, 0, 0);
        getContentPane().add(colorCB, gridBagConstraints);

        //---- colorPanel ----
        colorPanel.setBorder(new LineBorder(new Color(0, 0, 0)));
        // A 14 by 14 swatch beside the color combo box that shows the current color.
        colorPanel.setPreferredSize(new Dimension(14, 14));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        // Row 1 is the color row, so the swatch sits to the right of colorCB.
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(4, 8, 0, 0);
        getContentPane().add(colorPanel, gridBagConstraints);

        //---- markerLab ----
        markerLab.setText("Marker:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(4, 15, 0, 4);
        getContentPane().add(markerLab, gridBagConstraints);

        //---- markerCB ----
        markerCB.setMaximumRowCount(16);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(4, 0, 0, 0);
        getContentPane().add(markerCB, gridBagConstraints);

        //---- lineLab ----
        lineLab.setText("Line:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(4, 15, 0, 4);
        getContentPane().add(lineLab, gridBagConstraints);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(4, 0, 0, 0);
        getContentPane().add(lineCB, gridBagConstraints);

        //---- sizeLab ----
        sizeLab.setText("Size:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(4, 15, 0, 4);
        getContentPane().add(sizeLab, gridBagConstraints);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(4, 0, 0, 0);
        getContentPane().add(sizeCB, gridBagConstraints);

        //---- defaultButton ----
        defaultButton.setText("Default");
        buttonPanel.add(defaultButton);

        //---- resetButton ----
        resetButton.setText("Reset");
        buttonPanel.add(resetButton);

        //---- doneButton ----
        doneButton.setText("Done");
        buttonPanel.add(doneButton);

        //---- buttonPanel ----
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        // Row 5 places the buttons under the five setting rows, spanning all three columns.
        gridBagConstraints.gridy = 5;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.insets = new Insets(4, 3, 4, 3);
        getContentPane().add(buttonPanel, gridBagConstraints);
        pack();
    }
}
