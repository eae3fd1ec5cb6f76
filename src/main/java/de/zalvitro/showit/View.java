/*
 * Abstract Swing panel that shows the data of a DataCollection in a data view built by a subclass.
 * Around that view it adds controls to pick a data class, its variables and its sources, plus
 * buttons and fields to print, save an image, export text and set how much data is shown. The view
 * observes the collection and every selected DataList, and update() sends each ChangeAspect to an
 * abstract hook that the subclass implements. Selection listeners on the two lists rebuild
 * selectedVariables and selectedObjects and then redraw through updateAllData. The constructor
 * builds all controls before it creates the settings, applies them and installs the first class's
 * models.
 */
package de.zalvitro.showit;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.print.PrinterException;
import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Grid layout of the panel: data view at (0,0), vertical divider at (1,0), selection controls at
 * (2,0), then the horizontal divider and display controls in rows 1 and 2, each spanning all three
 * columns.
 */
public abstract class View extends JPanel implements Serializable,Observer {

    static final boolean SWITCH_OFF_CONTROLS = false;
    
    /**
     * Shared by all views and loaded once by initializeIcons on the first construction.
     */
    private static ImageIcon SWITCH24; 
    private static ImageIcon LEFT; 
    private static ImageIcon RIGHT; 
    private static ImageIcon DOWN; 
    private static ImageIcon UP;
    
    DataCollection dataCollection;
    /**
     * Storage whose variables and sources models are shown in varList and objList; updateDataClass
     * switches it.
     */
    DataClassStorage selectedClass;
    /**
     * VariableSettings of the selected varList rows, kept in the order updateSelectedVariables
     * adds them; export columns follow this order.
     */
    ArrayList<VariableSettings> selectedVariables;
    JList varList;
    /**
     * DataLists of the selected source rows; this view is registered as observer of each one and
     * must be removed from it when the entry goes.
     */
    ArrayList<DataList> selectedObjects;
    private JList objList;
    
    /**
     * True while the variables panel sits in the upper slot; switchSelectionLists flips it, and
     * exportData uses it to order columns.
     */
    boolean isVarListPrimary;
    /**
     * Autoselect hook; updateDataClass moves it onto each new sources model so it only follows the
     * class on show.
     */
    private ListDataListener objListDataListener;

    JPanel dataView;
    /**
     * Each divider's icon doubles as its visibility state: RIGHT or DOWN means the panel is shown,
     * LEFT or UP that it is hidden.
     */
    private JButton verticalDivider; 
    private JButton horizontalDivider;
    private JPanel dataSelectionControls;
    private JComboBox dataClassChoice;
    private JPanel primaryPanel;
    /**
     * Fixed grid slots (rows 1 and 3) that whichever panel is primary or secondary is placed into.
     */
    private GridBagConstraints primaryGBC;
    private JButton switcher;
    private JPanel secondaryPanel;
    private GridBagConstraints secondaryGBC;
    private JCheckBox autoselectCB;
    private JPanel displayControls;
    private JButton printButton;
    private JButton saveImageButton;
    private JButton saveDataButton;
    private JTextField shownDataTF;
    private JTextField updateRateTF;

    JTextField titleField;

    /**
     * Number of data sets to show, 0 meaning all; set by shownDataTF on focus loss.
     */
    int shownData;
    /**
     * Show every n-th data set, never below 1; set by updateRateTF on focus loss.
     */
    int updateRate;

    Font smallFont;
    
    /**
     * Created at the end of the constructor, so nothing that runs earlier may read it.
     */
    ViewSettings setts;

    /**
     * The abstract hooks createDataView, createMoreDataSelectionControls, addMoreDisplayControls
     * and applySettings are called from here, before the subclass's own field initializers run, so
     * their overrides must not rely on them. The collection must hold at least one data class
     * storage, as index 0 is read.
     */
    View(DataCollection coll) {
        // The JPanel is created without double buffering.
        super(false);
        
        initializeIcons();
        
        dataCollection = coll;
        dataCollection.addObserver(this);
        // Matches the combo box, whose first item is the same storage and is therefore selected
        // first.
        selectedClass = dataCollection.dataClassStorages[0];
        selectedVariables = new ArrayList<VariableSettings>();
        selectedObjects = new ArrayList<DataList>();
        
        objListDataListener = new ListDataListener() {
            public void intervalAdded(final ListDataEvent ev) {
                // Deferred until the list has shifted its selection for the new rows, or a row
                // after them would be left selected as well.
                if (autoselectCB.isSelected()) SwingUtilities.invokeLater(new Runnable() {
                    // Adding rows to the selection fires the objList selection listener, which
                    // calls updateSelectedObjects and so starts observing the new DataLists.
                    public void run() { objList.addSelectionInterval(ev.getIndex0(), ev.getIndex1()); }
                });
            }
            // Removed sources are handled in update on GOING_TO_BE_DELETED, which drops them from
            // selectedObjects.
            public void intervalRemoved(ListDataEvent ev) {
                // do nothing!!!
            }
            public void contentsChanged(ListDataEvent ev) {} // empty 
        };

        // applyViewSettings later sets this field's text and visibility from setts.
        titleField = new JTextField("A Plot");
        titleField.setBackground(null); // inherit from parent
        titleField.setForeground(null); // inherit from parent
        titleField.setHorizontalAlignment(JTextField.CENTER);
        titleField.setFont(new Font("sansserif", Font.PLAIN, 18));
        titleField.setBorder(BorderFactory.createEmptyBorder());
        titleField.setToolTipText("click here to edit title");
        // The typed title is kept in the settings on Enter or when the field loses focus.
        titleField.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setts.title = titleField.getText();
            }
        });
        titleField.addFocusListener(new FocusListener() {
            public void focusGained(FocusEvent ev) {}
            public void focusLost(FocusEvent ev) {
                setts.title = titleField.getText();
            }
        });
        
        // Match the empty shownDataTF (show all) and the "1" in updateRateTF.
        shownData = 0;
        updateRate = 1;
        
        smallFont = new Font("sansserif", Font.PLAIN, 10);
        
        // main layout
        /*------------*/
    
        setLayout(new GridBagLayout());
        Insets ins = new Insets(0, 0, 0, 0);
        GridBagConstraints gbc;

        // data view
        /*----------*/
    
        dataView = createDataView();
        // A click on the data view opens the window's shared settings dialog for this view's
        // settings.
        dataView.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent ev) {
                ViewDialog.getSharedInstance(SwingUtilities.getWindowAncestor(View.this)).show(setts);
            }
        });
        dataView.setToolTipText("click here to edit common view settings");
        gbc = new GridBagConstraints(0, 0, 1, 1, 1, 1, 
            GridBagConstraints.CENTER, GridBagConstraints.BOTH, ins, 0, 0);
        // The only cell with both weights set to 1, so the scrolled data view takes all spare
        // space.
        add(new JScrollPane(dataView), gbc);

        // vertical divide bar
        /*--------------------*/
    
        verticalDivider = new JButton(RIGHT);
        verticalDivider.setBorder(null);
        // A fixed 8-pixel wide bar; the huge height lets the VERTICAL fill stretch it to the row.
        Dimension dim = new Dimension(8, 32767);
        verticalDivider.setMinimumSize(dim);
        verticalDivider.setMaximumSize(dim);
        verticalDivider.setPreferredSize(dim);
        verticalDivider.setToolTipText("show/hide data selection");
        verticalDivider.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                 // LEFT means the panel is currently hidden, so the click shows it; otherwise it
                 // hides it.
                 setDataSelectionControlsVisible(verticalDivider.getIcon() == LEFT);
            }
        });
        gbc = new GridBagConstraints(1, 0, 1, 1, 0, 1, 
            GridBagConstraints.CENTER, GridBagConstraints.VERTICAL, ins, 0, 0);
        add(verticalDivider, gbc);
        
        // data selection
        /*---------------*/
        
        createDataSelectionControls();
        // Zero x weight keeps the selection panel at its preferred width while the data view
        // grows.
        gbc = new GridBagConstraints(2, 0, 1, 1, 0, 1, 
            GridBagConstraints.CENTER, GridBagConstraints.VERTICAL, ins, 0, 0);
        add(dataSelectionControls, gbc);

        // horizontal divide bar
        /*----------------------*/

        horizontalDivider = new JButton(DOWN);
        horizontalDivider.setBorder(null);
        dim = new Dimension(32767, 8);
        horizontalDivider.setMinimumSize(dim);
        horizontalDivider.setMaximumSize(dim);
        horizontalDivider.setPreferredSize(dim);
        horizontalDivider.setToolTipText("show/hide controls");
        horizontalDivider.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // UP means the controls are hidden, so the click shows them; otherwise it hides
                // them.
                setDisplayControlsVisible(horizontalDivider.getIcon() == UP);
            }
        });
        gbc = new GridBagConstraints(0, 1, 3, 1, 1, 0, 
            GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, ins, 0, 0);
        add(horizontalDivider, gbc);

        // display controls
        /*------------------*/

        createDisplayControls();
        // Fill NONE keeps the controls at preferred size, centred under the data view.
        gbc = new GridBagConstraints(0, 2, 3, 1, 1, 0, 
            GridBagConstraints.CENTER, GridBagConstraints.NONE, ins, 0, 0);
        add(displayControls, gbc);

        // initialize
        /*-----------*/

        setts = new ViewSettings(this);  
        // All controls exist by now, so the subclass can read setts and set their visibility.
        applySettings(); // set visibility etc.
        // Installs the first class's models and attaches the autoselect listener, which is not on
        // any model until this call.
        updateDataClass();
    }

    /**
     * The null check on SWITCH24 makes loading happen once per class, not once per view; paths are
     * classpath resources.
     */
    private void initializeIcons() {
        if (SWITCH24 == null) {
    		Class c = getClass();
            SWITCH24 = new ImageIcon(c.getResource("/de/zalvitro/showit/gifs/refresh24.gif")); 
            LEFT = new ImageIcon(c.getResource("/de/zalvitro/showit/gifs/left.gif")); 
            RIGHT = new ImageIcon(c.getResource("/de/zalvitro/showit/gifs/right.gif")); 
            DOWN = new ImageIcon(c.getResource("/de/zalvitro/showit/gifs/down.gif")); 
            UP = new ImageIcon(c.getResource("/de/zalvitro/showit/gifs/up.gif"));
        }
    }

    void setDataSelectionControlsVisible(boolean visible) {
        verticalDivider.setIcon(visible ? RIGHT : LEFT);
        dataSelectionControls.setVisible(visible);
    }
    
    void setDisplayControlsVisible(boolean visible) {
        horizontalDivider.setIcon(visible ? DOWN : UP);
        displayControls.setVisible(visible);
    }
    
    /**
     * Rows: 0 class combo box, 1 primary panel, 2 switcher, 3 secondary panel, 4 optional subclass
     * controls.
     */
    private void createDataSelectionControls() {
        dataSelectionControls = new JPanel(new GridBagLayout()); 
        Insets ins = new Insets(0, 0, 0, 0);
        GridBagConstraints gbc;

        // dataClassChoice
        /*----------------*/

        dataClassChoice = new JComboBox(); 
        TitledBorder b = BorderFactory.createTitledBorder("Data class"); 
        b.setTitleJustification(TitledBorder.CENTER);
        b.setTitleFont(smallFont);
        dataClassChoice.setBorder(b); 
    
        // The storages themselves are the items, so getSelectedItem yields a storage and the shown
        // label comes from its toString.
        for (int i = 0; i < dataCollection.dataClassStorages.length; i++) {
            dataClassChoice.addItem(dataCollection.dataClassStorages[i]); 
        }
    
        dataClassChoice.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent ev) {
                // A selection change fires a deselect and a select event; by the first the new
                // item is already selected, so this check lets only one of them reload, and
                // reselecting the current item does nothing.
                if (dataClassChoice.getSelectedItem() != selectedClass)
                    updateDataClass(); 
            }
        }); 
        gbc = new GridBagConstraints(0, 0, 1, 1, 1, 0, 
            GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, ins, 0, 0);
        dataSelectionControls.add(dataClassChoice, gbc);
    
        // switcher
        /*---------*/
        
        switcher = new JButton(SWITCH24);
        switcher.setOpaque(false);
        switcher.setBorder(BorderFactory.createEmptyBorder());
        switcher.setToolTipText("toggle primary and secondary category");
        switcher.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                switchSelectionLists();
            } 
        });
        gbc = new GridBagConstraints(0, 2, 1, 1, 0, 0, 
            GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(4,0,7,0), 1, 1);
        dataSelectionControls.add(switcher, gbc);

        // varList and primaryPanel
        /*--------------------------*/
    
        varList = new JList(); 
        varList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        varList.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent ev) {
                if (!ev.getValueIsAdjusting()) {
                    if (ev.getFirstIndex() != -1) { // ignore events without a valid index
                        // Rebuilds from the whole selection state, so the event's index range is
                        // not needed.
                        updateSelectedVariables();
                    }
                }
            }
        }); 
        primaryPanel = new JPanel(new BorderLayout()); 
        primaryPanel.add(new JScrollPane(varList), BorderLayout.CENTER);
        
        b = BorderFactory.createTitledBorder("Variables"); 
        b.setTitleFont(smallFont);
        primaryPanel.setBorder(b); 
        
        // The negative insets (-16 here, -17 for the secondary) pull both panels over the switcher
        // row so the switcher sits between their titles.
        primaryGBC = new GridBagConstraints(0, 1, 1, 1, 1, 1, 
            GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, -16, 0), 0, 0);
        addPrimary(primaryPanel);

        isVarListPrimary = true;

        // objList and secondaryPanel
        /*--------------------------*/

        objList = new JList(selectedClass.dataSources); 
        objList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        objList.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent ev) {
                if (!ev.getValueIsAdjusting()) {
                    if (ev.getFirstIndex() != -1) { // ignore events without a valid index
                        updateSelectedObjects();
                    }
                }
            }
        });
        secondaryPanel = new JPanel(new BorderLayout()); 
        secondaryPanel.add(new JScrollPane(objList), BorderLayout.CENTER);

        b = BorderFactory.createTitledBorder("Sources");
        b.setTitleFont(smallFont);
        secondaryPanel.setBorder(b); 
        
        secondaryGBC = new GridBagConstraints(0, 3, 1, 1, 1, 1, 
            GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(-17, 0, 0, 0), 0, 0);
        
        // Off by default: new sources appear unselected unless the user or configureSelectedData
        // turns this on.
        autoselectCB = new JCheckBox("Autoselect", false);
        autoselectCB.setFont(smallFont);
        autoselectCB.setToolTipText("selects new data sources automatically");
        secondaryPanel.add(autoselectCB, BorderLayout.SOUTH);

        addSecondary(secondaryPanel);

        // more stuff
        /*-----------*/

        JComponent c = createMoreDataSelectionControls();
        if (c != null) {
            gbc = new GridBagConstraints(0, 4, 1, 1, 1, 0, 
                GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, ins, 0, 0);
            dataSelectionControls.add(c, gbc);
        }

        dataSelectionControls.setBorder(BorderFactory.createEtchedBorder());
    }

    /**
     * The cast requires every panel passed in to carry a TitledBorder, as both panels do. The
     * title goes bottom-left, next to the switcher; it is set again on each swap because the
     * panels change slots.
     */
    private void addPrimary(JComponent c) {         // rework! XXX
        TitledBorder b = (TitledBorder)c.getBorder();
        b.setTitlePosition(TitledBorder.BOTTOM); 
        b.setTitleJustification(TitledBorder.LEFT);
        dataSelectionControls.add(c, primaryGBC);
    }
    
    /**
     * Mirrors addPrimary: title top-right, again facing the switcher.
     */
    private void addSecondary(JComponent c) {       // rework! XXX
        TitledBorder b = (TitledBorder)c.getBorder();
        b.setTitlePosition(TitledBorder.TOP); 
        b.setTitleJustification(TitledBorder.RIGHT);
        dataSelectionControls.add(c, secondaryGBC);
    }
    
    /**
     * Uses the JPanel default flow layout, so the controls line up in the order they are added.
     */
    private void createDisplayControls() {
        Insets buttonInsets = new Insets(1, 4, 1, 4);
        displayControls = new JPanel();

        // print button
        /*-------------*/

        printButton = new JButton(PrintableComponent.PRINT24);
        printButton.setMargin(buttonInsets);
        printButton.setToolTipText("print data pane");
        printButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                try {
                    // Failures are only printed to the error stream; the user sees no message.
                    new PrintableComponent(dataView).print(); // print data pane only
                } catch (PrinterException ex) {
                    ex.printStackTrace();
                }
            }
        });
        displayControls.add(printButton);

        // save as image button
        /*---------------------*/

        saveImageButton = new JButton("Image", FileOutput.SAVE24);
        saveImageButton.setMargin(buttonInsets);
        saveImageButton.setToolTipText("save data pane as image");
        saveImageButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                saveImage();
            }
        });
        displayControls.add(saveImageButton);

        // export data button
        /*-------------------*/

        saveDataButton = new JButton("Data", FileOutput.SAVE24);
        saveDataButton.setMargin(buttonInsets);
        saveDataButton.setToolTipText("export data to file");
        saveDataButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                exportData();
            }
        });
        displayControls.add(saveDataButton);

        // shown data textfield
        /*---------------------*/

        String str = "number of data sets shown (no input: show all)";
        JLabel lab = new JLabel("Show:");
        lab.setToolTipText(str);
        displayControls.add(lab);
        shownDataTF = new JTextField(3);
        shownDataTF.setMinimumSize(shownDataTF.getPreferredSize());
        shownDataTF.setHorizontalAlignment(JTextField.RIGHT);
        shownDataTF.setToolTipText(str);
        shownDataTF.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Enter applies nothing itself; it calls the enclosing view's transferFocus so the
                // focusLost handler below parses the value.
                transferFocus();
            }
        });
        shownDataTF.addFocusListener(new FocusListener() {
            public void focusGained(FocusEvent ev) {
                shownDataTF.selectAll();
            }       
            public void focusLost(FocusEvent ev) {
                shownDataTF.setCaretPosition(0);
                // Unparsable or negative input falls back to 0, meaning all: "12" gives 12, "-5"
                // or "abc" gives 0 and empties the field. The view redraws on every focus loss,
                // even when the value is unchanged.
                int nData = 0;
                try {
                    nData = Integer.parseInt(shownDataTF.getText());
                } catch (NumberFormatException ex) {}
                nData = Math.max(nData, 0);
                shownDataTF.setText((nData == 0) ? "" : Integer.toString(nData));
                shownData = nData;
                updateAllData(); 
            }
        });
        displayControls.add(shownDataTF);

        // updateRateTF
        /*-------------*/

        str = "update every Xth data set";
        lab = new JLabel("Update:");
        lab.setToolTipText(str);
        displayControls.add(lab);
        updateRateTF = new JTextField("1", 3);
        updateRateTF.setMinimumSize(updateRateTF.getPreferredSize());
        updateRateTF.setHorizontalAlignment(JTextField.RIGHT);
        updateRateTF.setToolTipText(str);
        updateRateTF.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                transferFocus();
            }
        });
        updateRateTF.addFocusListener(new FocusListener() {
            public void focusGained(FocusEvent ev) {
                updateRateTF.selectAll();
            }       
            public void focusLost(FocusEvent ev) {
                updateRateTF.setCaretPosition(0);
                // Anything below 1 or unparsable becomes 1: "4" stays 4, "0", "-3" or "x" become
                // 1. No redraw is triggered; the rate only affects later updates.
                int r = 1;
                try {
                    r = Integer.parseInt(updateRateTF.getText());
                } catch (NumberFormatException ex) {}
                updateRate = Math.max(r, 1);
                updateRateTF.setText(Integer.toString(updateRate)); // no way to make it 0
            }
        });
        displayControls.add(updateRateTF);

        // more stuff
        /*-----------*/

        addMoreDisplayControls(displayControls);

        displayControls.setBorder(BorderFactory.createEtchedBorder());
    }
    
    /**
     * Allows to configure the view programmatically.
     * The font size is limited to the range 6..36. A <code>null</code>
     * title hides the title, <code>null</code> colors are 'not set'.
     * @param title the title shown in the title bar
     * @param fontSize font size used for this view
     * @param foreground the foreground color to be used for this view
     * @param background the background color to be used for this view
     * @param variableLegendVisible visibility of the variable legend
     * @param dataSourceLegendVisible visibility of the dataSources legend     
     * @param variablesOverDataSources plot by variable (and not by dataSources)
     * @param dataSelectionControlsVisible visibility of the variable 
     *     and dataSources selection controls 
     * @param displayControlsVisible the display controls are visible     
     */
    public void configureView(String title, int fontSize,
        Color foreground, Color background,
        boolean variableLegendVisible, boolean dataSourceLegendVisible, 
        boolean variablesOverDataSources,
        boolean dataSelectionControlsVisible, boolean displayControlsVisible) {
        // ATT: extremly cumbersome -- needs rework!!!
                
        // show title if title is not null
        setts.isTitleVisible = (title != null);
        if (title != null)
            setts.title = title;

        // Clamped into 6..36: 40 becomes 36, 3 becomes 6.
        setts.fontSize = Math.max(Math.min(fontSize, 36), 6); // font size min 6, max 36
        
        setts.foregroundEnabled = (foreground != null);
        if (foreground != null)
            setts.foregroundColor = foreground;

        setts.backgroundEnabled = (background != null);
        if (background != null)
            setts.backgroundColor = background;

        setts.isVariablesLegendVisible = variableLegendVisible;
        setts.isDataSourcesLegendVisible = dataSourceLegendVisible;

        // switchSelectionLists toggles, so it is called only when the current order differs from
        // the requested one.
        if (isVarListPrimary != variablesOverDataSources) {
            switchSelectionLists();
        }

        setDataSelectionControlsVisible(dataSelectionControlsVisible);
        setDisplayControlsVisible(displayControlsVisible);

        // Pushes the changed settings into the subclass's display.
        applySettings();
    }

    /**
     * Allows to configure the selected data programmatically.
     * @param dataClass class of shown <code>DataList</code>s
     * @param yAxisVariables indices of displayed variables
     * @param dataSources indices of displayed sources
     * @param autoSelect autoselect data sources as they appear
     * @throws IllegalArgumentException
     */
    void configureSelectedData(Class dataClass, int[] yAxisVariables, 
        int[] dataSources, boolean autoSelect) throws IllegalArgumentException {
        DataClassStorage dcs = dataCollection.dataClassStorageFor(dataClass);
        // If this changes the class, the item listener runs updateDataClass at once, clearing both
        // selections and swapping models, so the indices below refer to the rows of the new class.
        dataClassChoice.setSelectedItem(dcs);

        varList.setSelectedIndices(yAxisVariables);
        objList.setSelectedIndices(dataSources);
        
        // Affects only sources added later; existing ones keep the selection set above.
        autoselectCB.setSelected(autoSelect);
    }

    // methods for subclasses 
    /*----------------------*/

    Font applyViewSettings() {
        // Text is copied only while the title is visible, so a hidden title keeps its old text.
        if (setts.isTitleVisible) {
            titleField.setText(setts.title);
        }
        titleField.setVisible(setts.isTitleVisible);
    
        // Subclasses call this from their applySettings and use the returned font for their own
        // drawing.
        Font font = new Font("sansserif", Font.PLAIN, setts.fontSize);
    
        dataView.setBackground(setts.getBackground());
        dataView.setForeground(setts.getForeground());
    
        return font;
    }

    /**
     * Unregisters from the collection and from each selected DataList and detaches the autoselect
     * listener. The loop must run before selectedObjects is nulled; afterwards the view must not
     * be used, since both fields are null.
     */
    public void release() {
        dataCollection.deleteObserver(this);
        dataCollection = null;
        for (DataList dataList : selectedObjects)
            dataList.deleteObserver(this);
        objList.getModel().removeListDataListener(objListDataListener);
        selectedObjects = null;
    }

    /**
     * Subclass hooks; the first three and applySettings are called during construction.
     */
    abstract JPanel createDataView();
    abstract JComponent createMoreDataSelectionControls();
    abstract void addMoreDisplayControls(JPanel controls);
    abstract void applySettings();
    abstract void updateSettings(VariableSettings setts);
    abstract void updateSettings(DataSourceSettings setts);
    /**
     * Called from update when an observed DataList reports a single new record.
     */
    abstract void updateNewSingleData(DataList dataList);
    abstract void updateAllData();
    abstract void removeDataObject(DataList dataList, Object param);
    abstract void clearData();
    /**
     * Called by nothing shown here; the empty body makes overriding optional.
     */
    void updateRemovedDataSource() {}     // override if data structure need to be updated

    // private helpers
    /*----------------*/
    
    void switchSelectionLists() {
        dataSelectionControls.remove(primaryPanel);
        dataSelectionControls.remove(secondaryPanel);
        JPanel x = primaryPanel; primaryPanel = secondaryPanel; secondaryPanel = x;
        addPrimary(primaryPanel);
        addSecondary(secondaryPanel);
        dataSelectionControls.revalidate();
        primaryPanel.repaint();
        secondaryPanel.repaint();
        isVarListPrimary = !isVarListPrimary;
    }

    /**
     * Writes only the data view to a JPEG file, and only when the user approves the shared save
     * dialog.
     */
    private void saveImage() {
        FileOutput fileOut = FileOutput.sharedDialog(
                FileOutput.JPG_FILTER, "Save data pane as JPEG image", "showit");
        if (fileOut.showSaveDialog(View.this) == FileOutput.APPROVE_OPTION) {
            fileOut.hardcopyComponent(dataView);
        }
    }

    /**
     * Writes a tab-separated text file whose header names every primary/secondary pair and whose
     * rows hold one record index each. With variables a, b and sources S1, S2 and variables
     * primary, the header is "a/S1, a/S2, b/S1, b/S2" with tabs, and each row gives the values in
     * the same order; every cell, the last included, ends with a tab.
     */
    private void exportData() {
        if (selectedObjects.isEmpty() || selectedVariables.isEmpty()) {
            JOptionPane.showMessageDialog(View.this, "No data selected for saving!");
            return;
        }
        
        FileOutput fileOut = FileOutput.sharedDialog(
            FileOutput.TXT_FILTER, "Export data to ASCII text file", "showit");
        if (fileOut.showSaveDialog(View.this) == FileOutput.APPROVE_OPTION) {
            char tab = '\t';
            // The writer is closed on every path; a failure to open the file is an IOException
            // caught below.
            try (PrintWriter out = new PrintWriter(new BufferedOutputStream(
                    new FileOutputStream(fileOut.getSelectedFile().getPath())))) {
                
                // prepare headline
                ArrayList primary = isVarListPrimary ? selectedVariables : selectedObjects;
                ArrayList secondary = isVarListPrimary ? selectedObjects : selectedVariables;
                int n1 = primary.size();
                int n2 = secondary.size();
                
                for (int i = 0; i < n1; i++) {
                    // Names in the header come from toString of the settings and DataList objects.
                    String s = primary.get(i).toString()+"/";
                    for (int j = 0; j < n2; j++) {
                        out.print(s);
                        out.print(secondary.get(j));
                        out.print(tab);
                    }
                }
                out.println();    
                
                // prepare data
                DataList[] data = new DataList[selectedObjects.size()];
                // The row count is the length of the longest selected DataList; shorter lists
                // leave their cells empty.
                int dataMaxCount = 0;
                for (int oi = 0; oi < data.length; oi++) {
                    data[oi] = selectedObjects.get(oi); 
                    dataMaxCount = Math.max(dataMaxCount, data[oi].getSize());                   
                }
                DataAccessor[] accs = new DataAccessor[selectedVariables.size()];
                for (int vi = 0; vi < accs.length; vi++)
                    accs[vi] = selectedVariables.get(vi).variable;
                
                for (int i = 0; i < dataMaxCount; i++) {
                    if (isVarListPrimary) {
                        for (int vi = 0; vi < accs.length; vi++) {
                            for (int oi = 0; oi < data.length; oi++) {
                                // A DataList with fewer records leaves its cell empty but still
                                // prints the tab, so columns stay aligned: with S1 holding 3
                                // records and S2 holding 5, rows 4 and 5 have blank S1 cells.
                                if (i < data[oi].getSize()) out.print(accs[vi].getData(data[oi].getRecord(i)));
                                out.print(tab);
                            }
                        }                    
                    } else {
                        for (int oi = 0; oi < data.length; oi++) {
                            for (int vi = 0; vi < accs.length; vi++) {
                                if (i < data[oi].getSize()) out.print(accs[vi].getData(data[oi].getRecord(i)));
                                out.print(tab);
                            }
                        }                      
                    }
                    out.println();
                }
                // PrintWriter keeps write errors to itself until asked.
                if (out.checkError()) throw new IOException("write error");
            } catch (IOException ex) {
                JOptionPane.showMessageDialog(View.this, "Data not saved: " + ex.getMessage());
            }
        }
    }

    /**
     * Called by the collection and by every DataList in selectedObjects.
     */
    public void update(Observable o, Object param) {
        // param must be a ChangeAspect, and for NEW_SINGLE_DATA, GOING_TO_BE_DELETED and
        // REMOVE_DATA the observable must be a DataList, or the casts throw.
        int aspect = ((ChangeAspect)param).aspect;
        switch (aspect) {
            case ChangeAspect.NEW_SINGLE_DATA_byte : 
                updateNewSingleData((DataList)o); break;
            case ChangeAspect.UPDATE_ALL_DATA_byte :
                updateAllData(); break;
            case ChangeAspect.CLEAR_DATA_byte :
                clearData(); break;
            case ChangeAspect.GOING_TO_BE_DELETED_byte : {
                // The source has already left the list model, so its row cannot be deselected:
                // the DataList is dropped and unregistered here, then legend and plot follow.
                DataList dataList = (DataList)o;
                dataList.deleteObserver(this);
                selectedObjects.remove(dataList);
                updateSelectedObjects();
                break; }
            case ChangeAspect.REMOVE_DATA_byte :
                removeDataObject((DataList)o, param); break;
            case ChangeAspect.PLOT_SETTINGS_byte :
                // The argument is a settings object; updatePlotSettings passes it on only if it
                // belongs to this view's selection.
                updatePlotSettings(((ChangeAspect)param).argument); break;
            default:
                break;
        }
    }
    
    /**
     * Clearing both selections while the old models are still installed lets the listeners remove
     * every old DataList and its observer registration before selectedClass changes. The
     * autoselect listener is then moved from the old sources model to the new one.
     */
    void updateDataClass() {
        varList.clearSelection();
        objList.clearSelection();
        selectedClass = (DataClassStorage)dataClassChoice.getSelectedItem();
        varList.setModel(selectedClass.variables); 
        objList.getModel().removeListDataListener(objListDataListener); 
        objList.setModel(selectedClass.dataSources); 
        objList.getModel().addListDataListener(objListDataListener); 
    }

    /**
     * Variable settings are matched with contains (equals); source settings by identity against
     * each selected DataList. Settings of unselected items are ignored.
     */
    private void updatePlotSettings(Object setts) {
        if (selectedVariables.contains(setts)) {
            updateSettings((VariableSettings)setts);
        } else {
            for (DataList dataList : selectedObjects) {
                if (dataList.dataSourceSettings == setts) {
                    updateSettings((DataSourceSettings)setts);
                    return;
                }
            }
        }
    }

    /**
     * Two passes keep existing order: deselected entries are removed first, then newly selected
     * ones appended, so [a, c] plus b gives [a, c, b]. Row i of the variables model must match
     * variableSettings[i].
     */
    void updateSelectedVariables() {
        DefaultListModel list = selectedClass.variables;
        for (int i = 0, n = list.size(); i < n; i++) {
            if (!varList.isSelectedIndex(i))
                selectedVariables.remove(selectedClass.variableSettings[i]);
        }
        for (int i = 0, n = list.size(); i < n; i++) {
            if (varList.isSelectedIndex(i)) {
                VariableSettings setts = selectedClass.variableSettings[i];
                if (!selectedVariables.contains(setts))
                    selectedVariables.add(setts);
            }
        }
        updateAllData();
    }

    /**
     * Same two-pass rebuild as for variables, also adding or removing this view as observer; the
     * contains checks keep each DataList observed once. A source already gone from the model is
     * not visited, which is why update removes it before calling this.
     */
    void updateSelectedObjects() {
        DefaultListModel list = selectedClass.dataSources;
        for (int i = 0, n = list.size(); i < n; i++) {
            if (!objList.isSelectedIndex(i)) {
                DataList dataList = selectedClass.dataListFor(list.getElementAt(i));
                if (selectedObjects.contains(dataList)) {
                    dataList.deleteObserver(View.this);
                    selectedObjects.remove(dataList);
                }
            }
        }
        for (int i = 0, n = list.size(); i < n; i++) {
            if (objList.isSelectedIndex(i)) {
                DataList dataList = selectedClass.dataListFor(list.getElementAt(i));
                if (!selectedObjects.contains(dataList)) {
                    dataList.addObserver(View.this);
                    selectedObjects.add(dataList);
                }
            }
        }
        updateAllData();
    }

    // inner class
    /*------------*/
    
    static class LegendRenderer extends JComponent implements ListCellRenderer {

        /**
         * Reused for every size query, so each caller receives the same Dimension instance.
         */
        private Dimension ps = new Dimension();
        private DrawSettings setts;
        private FontMetrics fontMetrics;

        public Component getListCellRendererComponent(
            JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
            setts = (value instanceof DataList) ? (((DataList)value).dataSourceSettings) : (DrawSettings)value;
            return this;
        }

        void updateFont(Font font) {
            setFont(font);
            fontMetrics = getFontMetrics(font);
        }

        public void paint(Graphics g) {
            g.setFont(getFont());
            g.setColor(getForeground());
            setts.paintForLegend((Graphics2D)g, fontMetrics);
        }

        public Dimension getPreferredSize() {
            // Width is 28 pixels plus the text width (text 50 wide gives 78); height is the font
            // height plus its leading.
            ps.setSize(28 + fontMetrics.stringWidth(setts.toString()), 
                fontMetrics.getHeight() + fontMetrics.getLeading());
            return ps;
        }
        
    }

}
