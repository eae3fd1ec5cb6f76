/*
 * Plots the records of the selected data lists as curves in a Swing panel. The x value of each
 * record comes from the variable chosen in xChoice and the y values from each selected variable;
 * the bottom and left Axis map both onto pixels in drawArea. createDataView places the title,
 * axes, drawing area and two legends through the nested Layout. Data hooks such as updateAllData
 * and updateNewSingleData rebuild the axis high/low values and repaint, and plotIt then draws the
 * grids followed by the lines and markers. The axes array, the coordinate buffers and the
 * drawLines/drawMarkers flags are shared between these paths, and xChoice must exist before
 * configureSelectedData or updateXAxis runs.
 */
package de.zalvitro.showit;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.geom.GeneralPath;
import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

//==============================================================================
// SubClass: PlotView
//==============================================================================
/**
 * Displays all data from a data collection (subset) as curves.
 */
public class PlotView extends View implements Serializable {
    // constants for use with configureAxis
    public static final int LEFT_AXIS = 0;
    /**
     * Axis identifiers also serve as indices into axes; createDataView creates only LEFT_AXIS and
     * BOTTOM_AXIS, so checkAxisParameter rejects RIGHT_AXIS and TOP_AXIS.
     */
    public static final int BOTTOM_AXIS = 1;
    public static final int RIGHT_AXIS = 2;
    public static final int TOP_AXIS = 3;

    /**
     * Tick label patterns in DecimalFormat syntax, running from fixed decimals to exponent forms;
     * the "##0" prefixes keep exponents at multiples of three.
     */
    static final String[] NUMBER_FORMATS = new String[]{"#0", "#0.0",
        "#0.00", "#0.000", "##0.0E0", "##0.00E0", "##0.000E0",
        "0.0E0", "0.00E0", "0.000E0"};

    /**
     * Tick label patterns in SimpleDateFormat syntax, for axes whose values are times.
     */
    static final String[] DATE_TIME_FORMATS = new String[]{
        "MM/dd/yyyy HH:mm", "yyyy", "MM/yyyy", "MM/dd/yyyy",
        "HH", "HH:mm", "HH:mm:ss", "HH:mm:ss.SSS"};

    /**
     * configureAxisSubsidiaryLines compares line types by reference, so callers must pass these
     * constants rather than strings built at run time.
     */
    public static final String NO_LINES = "None";
    public static final String BASELINE = "Baseline";
    public static final String MAJOR_GRID = "Major grid";
    public static final String MINOR_GRID = "Minor grid";

    /**
     * The display-mode listener compares the selected item by reference, which works because the
     * combo box model holds these same String objects.
     */
    static String LINES_AND_MARKERS = "Lines&Markers";
    static String LINES_ONLY = "Lines only";
    static String MARKERS_ONLY = "Markers only";

    //--------------------------------------------------------------------------
    // Instance
    //--------------------------------------------------------------------------

    private GeneralPath curve = new GeneralPath(GeneralPath.WIND_NON_ZERO, 100);
    /**
     * Scratch buffers that plotIt reuses on every paint: xCoords holds the pixel x of each point
     * of one data list, and yCoords holds the pixel y for one variable at a time; the curve path
     * is likewise reset and refilled per variable.
     */
    private float[] xCoords = new float[100];
    private float[] yCoords = new float[100];
    private JScrollPane scroller;
    /**
     * Four slots indexed by the axis constants; unused slots stay null, and AxesIterator skips
     * them.
     */
    private Axis[] axes;
    private JList varLegend;
    private JList objLegend;

    private LegendRenderer legendRenderer;

    private JComponent drawArea;

    private JComboBox xChoice;
    private JComboBox lineMarkerChoice;
    /**
     * Derived from lineMarkerChoice in its listener and read by plotIt; both start true to match
     * the first choice.
     */
    private boolean drawLines;
    private boolean drawMarkers;
    private JCheckBox antialiasingCB;

    //--------------------------------------------------------------------------
    // Instance Constructors
    //--------------------------------------------------------------------------

    /**
     * Constructs a PlotView for showing data from the given DataCollection.
     */
    public PlotView(DataCollection theData) {
        super(theData);
    }

    //--------------------------------------------------------------------------
    // View overrides
    //--------------------------------------------------------------------------

    JPanel createDataView() {
        // Each add below passes a Layout constraint constant, which addLayoutComponent matches by
        // reference; the panel places its parts 6 pixels apart.
        dataView = new JPanel(new Layout(6), false);

        // a. add title
        dataView.add(Layout.HEADER, titleField);

        // b. create left axis
        axes = new Axis[4];
        // The array has room for all four axis positions, but only the left and bottom axes are
        // created here.
        axes[LEFT_AXIS] = new Axis(this, LEFT_AXIS);
        dataView.add(Layout.Y_AXIS, axes[LEFT_AXIS]);

        // c. create curve area
        drawArea = new JComponent() {
            // Overrides paint itself, so everything in the drawing area, grids and ticks included,
            // comes from plotIt.
            public void paint(Graphics g) {
                Graphics2D g2 = (Graphics2D) g;
                plotIt(g2);
            }
        };
        dataView.add(Layout.DRAW_AREA, drawArea);


        // d. create y legend
        legendRenderer = new LegendRenderer();

        // Lists the selected VariableSettings (filled in updateSelectedVariables). A click opens
        // the shared settings dialog for that entry, and the selection is then cleared so the same
        // entry can be clicked again.
        varLegend = new JList();
        // A null background lets the list take on its parent's background.
        varLegend.setBackground(null);
        varLegend.setBorder(BorderFactory.createLineBorder(Color.gray));
        varLegend.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        varLegend.setCellRenderer(legendRenderer);
        varLegend.setToolTipText("click to change look of variable");
        varLegend.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent ev) {
                int i = varLegend.getSelectedIndex();
                // Clearing the selection fires valueChanged again with index -1; this guard
                // ignores that second event.
                if (i >= 0) {
                    // The window ancestor is cast to Frame, so this view must sit inside a Frame
                    // when a legend entry is clicked.
                    DrawSettingsDialog.getSharedInstance((Frame) SwingUtilities.getWindowAncestor(PlotView.this)).show(
                            dataCollection, (DrawSettings) varLegend.getSelectedValue());
                    varLegend.getSelectionModel().clearSelection();
                }
            }
        });
        dataView.add(Layout.PRIMARY_LEGEND, varLegend);

        // e. create x legend
        objLegend = new JList();
        // Lists the selected DataList objects; a click edits that list's dataSourceSettings in the
        // same shared dialog.
        objLegend.setBackground(null);
        objLegend.setBorder(BorderFactory.createLineBorder(Color.gray));
        objLegend.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        objLegend.setCellRenderer(legendRenderer);
        objLegend.setToolTipText("click to change look of data source");
        objLegend.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent ev) {
                int i = objLegend.getSelectedIndex();
                if (i >= 0) {
                    DrawSettingsDialog.getSharedInstance((Frame) SwingUtilities.getWindowAncestor(PlotView.this)).show(
                            dataCollection, ((DataList) objLegend.getSelectedValue()).dataSourceSettings);
                    objLegend.getSelectionModel().clearSelection();
                }
            }
        });
        dataView.add(Layout.SECONDARY_LEGEND, objLegend);

        // f. create bottom axis
        axes[BOTTOM_AXIS] = new Axis(this, BOTTOM_AXIS);
        dataView.add(Layout.X_AXIS, axes[BOTTOM_AXIS]);

        return dataView;
    }

    JComponent createMoreDataSelectionControls() {
        // create X axis choice droplist
        xChoice = new JComboBox();
        // The X-Axis title border uses the small font, centred above the droplist.
        TitledBorder b = BorderFactory.createTitledBorder("X-Axis");
        b.setTitleFont(smallFont);
        b.setTitleJustification(TitledBorder.CENTER);
        xChoice.setBorder(b);
        xChoice.addItemListener(new ItemListener() {
            // JComboBox fires one event for the deselected item and one for the selected item, so
            // one change may run updateXAxis twice.
            public void itemStateChanged(ItemEvent ev) {
                updateXAxis();
            }
        });
        return xChoice;
    }

    void addMoreDisplayControls(JPanel p) {
        // select lines/markers
        lineMarkerChoice =
                new JComboBox(new String[]{LINES_AND_MARKERS, LINES_ONLY, MARKERS_ONLY});
        // The three labels are the objects compared by reference in the listener below.
        lineMarkerChoice.setToolTipText("display options");
        lineMarkerChoice.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent ev) {
                Object sel = lineMarkerChoice.getSelectedItem();
                // LINES_AND_MARKERS sets both flags, LINES_ONLY sets only drawLines, and
                // MARKERS_ONLY sets only drawMarkers.
                drawLines = sel == LINES_AND_MARKERS || sel == LINES_ONLY;
                drawMarkers = sel == LINES_AND_MARKERS || sel == MARKERS_ONLY;
                drawArea.repaint();
            }
        });
        p.add(lineMarkerChoice);
        // The box starts on LINES_AND_MARKERS without firing an event, so the flags are set here
        // to match it.
        drawLines = true;
        drawMarkers = true;

        // select antialiasing
        antialiasingCB = new JCheckBox("Smooth", true);
        antialiasingCB.setToolTipText("antialiasing on/off");
        // plotIt reads the check box state at paint time, so a repaint is all a toggle needs.
        antialiasingCB.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent ev) {
                drawArea.repaint();
            }
        });
        p.add(antialiasingCB);
    }

    //--------------------------------------------------------------------------
    // Methods
    //--------------------------------------------------------------------------

    public void configureSelectedData(Class dataClass,
            int[] yAxisVariablesIndices, int xAxisVariableIndex,
            int[] dataSourcesIndices, boolean autoSelect) throws IllegalArgumentException {
        super.configureSelectedData(dataClass, yAxisVariablesIndices,
                dataSourcesIndices, autoSelect);

        // An out-of-range x index, for example -1 or variables.size(), falls back to the first
        // variable. updateXAxis is also called directly because setSelectedIndex fires no event
        // when the index does not change.
        if (xAxisVariableIndex < 0 || xAxisVariableIndex >= selectedClass.variables.size()) {
            xAxisVariableIndex = 0;
        }
        xChoice.setSelectedIndex(xAxisVariableIndex);
        updateXAxis();
    }

    private void checkAxisParameter(int which)
            throws IllegalArgumentException {
        // Only the left and bottom axes can be configured, and only after createDataView has
        // filled their slots.
        if (which != LEFT_AXIS && which != BOTTOM_AXIS) {
            throw new IllegalArgumentException(
                    "whichAxis must be PlotView.LEFT_AXIS or PlotView.BOTTOM_AXIS!");
        }

        if (axes[which] == null) {
            throw new IllegalArgumentException(
                    "This PlotView does not contain the specified axis!");
        }
    }

    /**
     * Configures the title for one of the axes.
     * A null title or unit is replaced by an empty string.
     */
    public void configureAxisTitle(int whichAxis, String title, String unit)
            throws IllegalArgumentException {
        checkAxisParameter(whichAxis);
        // Null title or unit become empty strings before being passed to Axis.configureTitle.
        if (title == null) {
            title = "";
        }
        if (unit == null) {
            unit = "";
        }
        axes[whichAxis].configureTitle(title, unit);
    }

    public void configureAxisAdaptingBounds(int whichAxis, boolean mayShrink)
            throws IllegalArgumentException {
        checkAxisParameter(whichAxis);
        // When mayShrink is true the ADAPTING policy is used, otherwise GROWING; the 0.0 and 100.0
        // values are handed to Axis with that policy.
        axes[whichAxis].configureBounds((mayShrink ?
            AxisBoundsPolicy.ADAPTING : AxisBoundsPolicy.GROWING), 0.0, 100.0);
    }

    public void configureAxisFixedBounds(int whichAxis,
            double lowerBound, double upperBound)
            throws IllegalArgumentException {
        checkAxisParameter(whichAxis);
        // Equal bounds are rejected as well, for example 5.0 and 5.0, because the range must have
        // positive width.
        if (lowerBound >= upperBound) {
            throw new IllegalArgumentException(
                    "Lower bound must be smaller than upper bound!");
        }
        axes[whichAxis].configureBounds(AxisBoundsPolicy.FIXED, lowerBound, upperBound);
    }

    public void configureAxisLinearScale(int whichAxis, double unitSize,
            int pixelPerUnit, boolean reverse)
            throws IllegalArgumentException {
        checkAxisParameter(whichAxis);
        // Linear and logarithmic scales both go through Axis.configureScale and differ by the
        // first flag; the second argument is the unit size or the log base.
        axes[whichAxis].configureScale(false, unitSize, pixelPerUnit, reverse);
    }

    public void configureAxisLogarithmicScale(int whichAxis, double logBase,
            int pixelPerMagnitude, boolean reverse)
            throws IllegalArgumentException {
        checkAxisParameter(whichAxis);
        axes[whichAxis].configureScale(true, logBase, pixelPerMagnitude, reverse);
    }

    public void configureAxisTicks(int whichAxis, Format format, int angle,
            int minorIntervals, int majorTickDisplay, int minorTickDisplay)
            throws IllegalArgumentException {
        checkAxisParameter(whichAxis);
        // A null format is accepted and passed through; any non-null format must be a
        // DecimalFormat or SimpleDateFormat.
        if (format != null && !(format instanceof DecimalFormat)
                && !(format instanceof SimpleDateFormat)) {
            throw new IllegalArgumentException(
                    "Only instances of DecimalFormat or SimpleDateFormat are allowed formats!");
        }
        axes[whichAxis].configureTicks(format, angle, minorIntervals,
                majorTickDisplay, minorTickDisplay);
    }

    public void configureAxisSubsidiaryLines(int whichAxis, String lineType,
            Color baseLineColor, Color gridColor)
            throws IllegalArgumentException {
        checkAxisParameter(whichAxis);
        // Line types are compared by reference against the four constants.
        if (lineType != NO_LINES && lineType != BASELINE
                && lineType != MAJOR_GRID && lineType != MINOR_GRID) {
            throw new IllegalArgumentException(
                    "lineType must be PlotView" +
                    ".NO_LINES, PlotView.BASELINE, PlotView" +
                    ".MAJOR_GRID, or PlotView.MINOR_GRID!");
        }
        axes[whichAxis].configureSubsidiaryLines(lineType,
                baseLineColor, gridColor);
    }

    // View Methods

    void switchSelectionLists() {
        // After the base class swaps the selection lists, the Layout swaps which legend goes on
        // top. revalidate reruns layoutContainer, and the repaint is needed because plotIt picks
        // colours according to which list is primary.
        super.switchSelectionLists();
        ((Layout) dataView.getLayout()).switchLegend();
        dataView.revalidate();
        drawArea.repaint();
    }

    void applySettings() { // apply settings
        Font font = super.applyViewSettings();
        legendRenderer.updateFont(font);
        // Legend cell sizes depend on the new font, so both legends are resized after the renderer
        // font changes.
        updateLegendSize(varLegend);
        updateLegendSize(objLegend);
        Iterator axesIter = new AxesIterator();
        while (axesIter.hasNext()) {
            ((Axis) axesIter.next()).updateFont(font);
        }
        legendRenderer.setForeground(dataView.getForeground());
        // Layout.legendWidth counts only visible legends, so hiding them lets the drawing area
        // widen once revalidate runs.
        varLegend.setVisible(setts.isVariablesLegendVisible);
        objLegend.setVisible(setts.isDataSourcesLegendVisible);
        revalidate();
    }

    // DataView Methods

    private void updateXAxis() {
        // The bottom axis label is the settings entry of the chosen x variable. All data is then
        // rescanned because a different x variable gives a different x range.
        axes[BOTTOM_AXIS].label = selectedClass.variableSettings[xChoice.getSelectedIndex()].toString();
        axes[BOTTOM_AXIS].repaint();
        updateAllData();
    }

    void updateNewSingleData(DataList data) {
        int s = data.getSize();
        // Only every updateRate-th record triggers work; with updateRate 5, sizes 5, 10 and 15
        // update the view and the sizes in between do not.
        if (s % updateRate == 0) {
            // With shownData 0 every record is shown, so ranges can only grow and the new record
            // is folded in. A window of recent records can drop old extremes, so it needs a full
            // rescan.
            if (shownData == 0) {
                // incremental update
                double v = ((DataAccessor) xChoice.getSelectedItem()).getData(data.getLastRecord());
                // The return value tells whether the x high/low changed, and only then is the
                // bottom range rebuilt.
                boolean xChange = axes[BOTTOM_AXIS].adaptHighAndLowValue(v);
                boolean yChange = false;
                DataAccessor yAccs;
                int n = selectedVariables.size();
                for (int vi = 0; vi < n; vi++) {
                    yAccs = selectedVariables.get(vi).variable;
                    v = yAccs.getData(data.getLastRecord());
                    axes[LEFT_AXIS].adaptHighAndLowValue(v);      // no break - loop for all relevant values anyway
                    // yChange becomes true whenever at least one variable is selected, so the left
                    // range is rebuilt even if no bound moved.
                    yChange = true;
                }
                if (xChange) {
                    axes[BOTTOM_AXIS].updateRange();
                }
                if (yChange) {
                    axes[LEFT_AXIS].updateRange();
                }
                drawArea.repaint();
            } else {
                updateAllData();
            }
        }
    }

    /**
     * Works in three passes: each axis is asked to drop its stored high/low, the shown records of
     * every selected data list widen them again, and then each axis rebuilds its range before the
     * repaint.
     */
    void updateAllData() {
        // clear minimum and maximum values
        Iterator axesIter = new AxesIterator();
        while (axesIter.hasNext()) {
            ((Axis) axesIter.next()).mayResetHighAndLow();
        }

        // compute minimum and maximum values
        DataAccessor xAccs = (DataAccessor) xChoice.getSelectedItem();
        DataAccessor yAccs;

        int selObjN = selectedObjects.size();
        for (int oi = 0; oi < selObjN; oi++) {
            DataList data = selectedObjects.get(oi);
            // Keeps only the last shownData records. For example, size 250 with shownData 100
            // starts at 150, and size 40 starts at 0; plotIt uses the same window.
            int dataStart = shownData == 0 ? 0 : Math.max(0, data.getSize() - shownData);
            int dataN = data.getSize();

            for (int j = dataStart; j < dataN; j++) {
                axes[BOTTOM_AXIS].adaptHighAndLowValue(xAccs.getData(
                        data.getRecord(j)));
            }

            int selVarsN = selectedVariables.size();
            for (int vi = 0; vi < selVarsN; vi++) {
                yAccs = selectedVariables.get(vi).variable;
                for (int j = dataStart; j < dataN; j++) {
                    // All selected variables share the left axis, so its range spans every
                    // variable of every selected data list.
                    axes[LEFT_AXIS].adaptHighAndLowValue(
                            yAccs.getData(data.getRecord(j)));
                }
            }
        }

        // update axes' range from minimum and maximum values
        axesIter = new AxesIterator();
        while (axesIter.hasNext()) {
            ((Axis) axesIter.next()).updateRange();
        }

        drawArea.repaint();
    }

    void removeDataObject(DataList dataList, Object dataObj) {
        // The removed object may have set the current bounds, so everything is rescanned.
        updateAllData();
    }

    void clearData() {
        // Unlike updateAllData, this resets the high/low values outright through resetHighAndLow
        // rather than mayResetHighAndLow, and rescans no data.
        Iterator axesIter = new AxesIterator();
        while (axesIter.hasNext()) {
            Axis axis = (Axis) axesIter.next();
            axis.resetHighAndLow();
            axis.updateRange();
        }
        drawArea.repaint();
    }

    void updateDataClass() {
        super.updateDataClass();
        // The x choices are rebuilt from the new class's variables and the first one is selected;
        // updateXAxis then relabels the axis and rescans.
        xChoice.setModel(new DefaultComboBoxModel(
                selectedClass.variables.toArray()));
        xChoice.setSelectedItem(selectedClass.variables.get(0));
        updateXAxis();
    }

    void updateSelectedVariables() {
        super.updateSelectedVariables();
        varLegend.removeAll();
        // The variables legend shows the new selection list.
        varLegend.setListData(selectedVariables.toArray());
    }

    void updateSelectedObjects() {
        super.updateSelectedObjects();
        objLegend.removeAll();
        // The data sources legend shows the new selection list.
        objLegend.setListData(selectedObjects.toArray());
    }

    void updateRemovedDataSource() {
        super.updateRemovedDataSource();
    }

    void updateSettings(VariableSettings setts) {
        updateLegendSize(varLegend);
        // A changed variable setting may be the x variable's label, so updateXAxis refreshes the
        // label as well as the data and the repaint.
        updateXAxis();
    }

    void updateSettings(DataSourceSettings setts) {
        // Data source settings only affect legend entries and curve appearance, so no range rescan
        // is needed.
        updateLegendSize(objLegend);
        drawArea.repaint();
    }

    //------------------------------------------------------------------------------
    // Private & Protected Methods
    //------------------------------------------------------------------------------

    // helper for updateSettings
    private void updateLegendSize(JList legend) {
        // update font and scroller
        legend.setFixedCellWidth(10); // hack to force
        // Moving fixedCellWidth away from -1 and back makes the JList work out its cell width from
        // the renderer again, so a new font is picked up; setting -1 alone would change nothing.
        legend.setFixedCellWidth(-1); // cellWidth update
        // update size
        Dimension d = legend.getPreferredSize();
        Insets i = legend.getInsets();
        // The border insets are added to the preferred size; for example, 80x40 with 1-pixel
        // insets on every side becomes 82x42.
        d.setSize(d.width + i.left + i.right, d.height + i.top + i.bottom);
        legend.setSize(d);
    }

    // view kernel
    void plotIt(Graphics2D g) {
        // draw sub lines
        Iterator axesIter = new AxesIterator();
        // Axis decorations are drawn first so that curves paint over them. Each axis draws its
        // minor grid, major grid, ticks and baseline, in that order.
        while (axesIter.hasNext()) {
            Axis axis = (Axis) axesIter.next();
            axis.drawMinorGridOn(drawArea, g);
            axis.drawMajorGridOn(drawArea, g);
            axis.drawTicksOn(drawArea, g);
            axis.drawBaseLineOn(drawArea, g);
        }
        // draw all data
        if (antialiasingCB.isSelected()) {
            // Antialiasing is switched on only after the decorations, so it applies to curves and
            // markers; it is switched off again at the end of the method.
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        }

        // initialize axes & settings
        DataAccessor xAccs = (DataAccessor) xChoice.getSelectedItem();
        DataAccessor yAccs;
        int dataStart;
        int dataN;
        int selObjN = selectedObjects.size();
        for (int oi = 0; oi < selObjN; oi++) {
            DataList data = selectedObjects.get(oi);
            DataSourceSettings objSetts = data.dataSourceSettings;
            // Here dataN counts points rather than marking an end index: size 250 with shownData
            // 100 gives dataStart 150 and dataN 100.
            dataStart = shownData == 0 ? 0 : Math.max(0, data.getSize() - shownData);
            dataN = data.getSize() - dataStart;

            // read x coordinates for all data in iteration
            if (dataN > xCoords.length) {
                // Both buffers grow together to twice the needed length, since y values use the
                // same indices. For example, 150 points with 100-slot buffers allocates 300 slots,
                // so slow growth does not reallocate on every paint.
                xCoords = new float[2 * dataN];
                yCoords = new float[2 * dataN];
            }
            for (int j = 0; j < dataN; j++) {
                // X pixels are mapped once per data list and reused for every selected variable.
                xCoords[j] =
                        axes[BOTTOM_AXIS].map(xAccs.getData(data.getRecord(dataStart + j)));
            }

            // draw all selected variables
            VariableSettings varSetts;
            Color col;
            BasicStroke ls;
            Shape markerShape;
            boolean markerFilled;
            int selVarsN = selectedVariables.size();
            for (int vi = 0; vi < selVarsN; vi++) {
                varSetts = selectedVariables.get(vi);
                yAccs = varSetts.variable;

                // read y coordinates
                for (int j = 0; j < dataN; j++) {
                    yCoords[j] =
                            axes[LEFT_AXIS].map(yAccs.getData(data.getRecord(dataStart + j)));
                }

                // find settings
                if (isVarListPrimary) {
                    col = varSetts.getColor(objSetts);
                    ls = varSetts.getLineStroke(objSetts);
                    markerShape = varSetts.getMarkerShape(objSetts);
                    markerFilled = varSetts.getMarker(objSetts).markerFilled;
                } else {
                    col = objSetts.getColor(varSetts);
                    ls = objSetts.getLineStroke(varSetts);
                    markerShape = objSetts.getMarkerShape(varSetts);
                    markerFilled = objSetts.getMarker(varSetts).markerFilled;
                }

                g.setColor(col);

                // draw lines
                if (drawLines & ls != null) {
                    g.setStroke(ls);
                    curve.reset();
                    // A single point leaves the path empty, so no line is drawn and only a marker
                    // can show.
                    if (dataN > 1) {
                        curve.moveTo(xCoords[0], yCoords[0]);
                        for (int j = 1; j < dataN; j++) {
                            curve.lineTo(xCoords[j], yCoords[j]);
                        }
                    }
                    g.draw(curve);
                }

                // draw markers
                if (drawMarkers & markerShape != null) {
                    // Markers always use the basic stroke, so a wide line stroke does not thicken
                    // marker outlines.
                    g.setStroke(DrawSettings.BASIC_STROKE);
                    if (markerFilled) {
                        for (int j = 0; j < dataN; j++) {
                            float x = xCoords[j];
                            float y = yCoords[j];
                            // The one marker shape is placed at each point by translating the
                            // graphics and undoing the move afterwards, so no Shape is created per
                            // point.
                            g.translate(x, y);
                            g.fill(markerShape);
                            g.translate(-x, -y);
                        }
                    } else {
                        for (int j = 0; j < dataN; j++) {
                            float x = xCoords[j];
                            float y = yCoords[j];
                            g.translate(x, y);
                            g.draw(markerShape);
                            g.translate(-x, -y);
                        }
                    }
                }
            }
        }

        // Clearing the hint keeps it from carrying into later painting with the same Graphics.
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
    }

    //==============================================================================
    // SubClass: PlotView.Layout
    //==============================================================================
    private static class Layout implements LayoutManager {
        //----------------------------------------------------------------------------
        // Constants
        //----------------------------------------------------------------------------

        static final String HEADER = "Header";
        /**
         * Layout places the header across the top, the y axis on the left, the drawing area to its
         * right, the x axis below, and the legends stacked to the right of the drawing area.
         * Constraint names are matched by reference in addLayoutComponent.
         */
        static final String DRAW_AREA = "DrawArea";
        static final String X_AXIS = "XAxis";
        static final String Y_AXIS = "YAxis";
        static final String PRIMARY_LEGEND = "PrimaryLegend";
        static final String SECONDARY_LEGEND = "SecondaryLegend";

        //----------------------------------------------------------------------------
        // Instance
        //----------------------------------------------------------------------------

        private Component header;
        /**
         * Each part is held by role; the axes are cast to Axis when added, and both must be
         * present before layout because their sizes are read without a null check.
         */
        private Component drawArea;
        private Axis xAxis;
        private Axis yAxis;
        private Component primaryLegend;
        private Component secondaryLegend;

        /**
         * The gap in pixels between parts and around the drawing area.
         */
        private int gap;

        //----------------------------------------------------------------------------
        // Instance Construction
        //----------------------------------------------------------------------------

        // Creates a PlotView.Layout layout manager with a gap of g pixels.
        Layout(int g) {
            gap = g;
        }

        //--------------------------------------------------------------------------
        // Methods
        //--------------------------------------------------------------------------

        void switchLegend() {
            // Swapping the roles makes the other legend be laid out on top.
            Component x = primaryLegend;
            primaryLegend = secondaryLegend;
            secondaryLegend = x;
        }

        /**
         * Adds the component <code>c</code> to
         * the layout, associating
         * it with the string specified by <code>name</code>.
         * @param name the string to be associated with the component
         * @param c the component to be added
         */
        public void addLayoutComponent(String name, Component c) {
            // Names are compared by reference; any other name throws, including an equal string
            // built at run time.
            if (name == HEADER) {
                header = c;
            } else if (name == DRAW_AREA) {
                drawArea = c;
            } else if (name == X_AXIS) {
                xAxis = (Axis) c;
            } else if (name == Y_AXIS) {
                yAxis = (Axis) c;
            } else if (name == PRIMARY_LEGEND) {
                primaryLegend = c;
            } else if (name == SECONDARY_LEGEND) {
                secondaryLegend = c;
            } else {
                throw new IllegalArgumentException(
                        "Cannot add to layout - unknown constraint: " + name);
            }
        }

        /**
         * Removes the specified component from the layout.
         * @param c the component to be removed
         */
        public void removeLayoutComponent(Component c) {
            // The slot holding the component is cleared; a component that fills no slot is
            // ignored.
            if (c == header) {
                header = null;
            } else if (c == drawArea) {
                drawArea = null;
            } else if (c == xAxis) {
                xAxis = null;
            } else if (c == yAxis) {
                yAxis = null;
            } else if (c == primaryLegend) {
                primaryLegend = null;
            } else if (c == secondaryLegend) {
                secondaryLegend = null;
            }
        }

        /**
         * Returns the minimum width of the widest visible legend, or 0 when none is visible;
         * widths 80 and 120 give 120.
         */
        private int legendWidth() {
            int lw = 0;
            if (primaryLegend != null && primaryLegend.isVisible()) {
                lw = primaryLegend.getMinimumSize().width;
            }
            if (secondaryLegend != null && secondaryLegend.isVisible()) {
                lw = Math.max(lw, secondaryLegend.getMinimumSize().width);
            }
            return lw;
        }

        /**
         * Calculates the minimum size dimensions for the specified
         * panel given the components in the specified parent container.
         * @param target the component to be laid out
         *
         * @see #preferredLayoutSize
         */
        public Dimension minimumLayoutSize(Container target) {
            Dimension xAxisDim = xAxis.getMinimumSize();
            Dimension yAxisDim = yAxis.getMinimumSize();
            // The width adds the y axis, the x axis (at least 10), the gap, the legend and a
            // second gap. With a y axis of 40, an x axis of 200, a legend of 120 and a gap of 6,
            // that is 372.
            int w = yAxisDim.width + Math.max(xAxisDim.width, 10) + gap +
                    //  ... draw area x axis
                    legendWidth() + gap; //  ... legend with gap
            int h = gap;
            if (header != null && header.isVisible()) {
                h += header.getMinimumSize().height + gap;
            }
            // The height is gap + header + gap + max(y axis, 10) + x axis. With a header of 20, a
            // y axis of 150 and an x axis of 30, that is 6+26+150+30 = 212.
            h += Math.max(yAxisDim.height, 10) + //  ... draw area and y axis
                    xAxisDim.height; //  ... x axis
            Insets insets = target.getInsets();
            return new Dimension(insets.left + insets.right + w,
                    insets.top + insets.bottom + h);
        }

        /**
         * Calculates the preferred size dimensions for the specified
         * panel given the components in the specified parent container.
         * @param target the component to be laid out
         *
         * @see #minimumLayoutSize
         */
        public Dimension preferredLayoutSize(Container target) {
            // The preferred size equals the minimum size.
            return minimumLayoutSize(target);
        }

        /**
         * Lays out the container in the specified panel.
         * @param target the component which needs to be laid out
         */
        public void layoutContainer(Container target) {
            // Only one thread can execute in here at a time.
            synchronized (target.getTreeLock()) {
                Insets insets = target.getInsets();
                int top = insets.top;
                int bottom = target.getHeight() - insets.bottom;
                int left = insets.left;
                int right = target.getWidth() - insets.right;

                // fetch component sizes
                Dimension xAxisDim = xAxis.getMinimumSize();
                Dimension yAxisDim = yAxis.getMinimumSize();

                // calculate sizes and positions

                // a. layout header
                top += gap;
                // The header spans the full inner width and pushes everything below it down by its
                // height plus the gap.
                if (header != null && header.isVisible()) {
                    int h = header.getMinimumSize().height;
                    header.setBounds(left, top, right - left, h);
                    top += h + gap;
                }
                // b. layout y axis and drawArea
                int yAxisHeight =
                        yAxis.isAutoscaling() ?
                        bottom - top - xAxisDim.height : yAxisDim.height;
                // An autoscaling y axis fills the height that remains after the x axis. For
                // example, a height of 400 with top at 32 and an x axis of 30 gives 338; otherwise
                // the axis keeps its minimum height.
                yAxis.setBounds(left, top, yAxisDim.width, yAxisHeight);
                left += yAxisDim.width;
                // ... draw area:
                //     uses space left for other components if not autoscaled
                int xAxisWidth =
                        xAxis.isAutoscaling() ?
                        right - left - gap - legendWidth() - gap : xAxisDim.width;
                // An autoscaling x axis takes the width left after the legends. For example, a
                // width of 600 with left at 40, a gap of 6 and a legend of 120 gives 428; the
                // drawing area matches both axis lengths.
                drawArea.setBounds(left, top, xAxisWidth, yAxisHeight);
                // c. layout x axis
                top += yAxisHeight;
                xAxis.setBounds(left, top, xAxisWidth, xAxisDim.height);
                // d. layout legends (cuts the space left)
                left += xAxisWidth + gap;
                // The legends start level with the top of the drawing area, one gap to its right.
                top -= yAxisHeight;
                if (primaryLegend != null && primaryLegend.isVisible()) {
                    Dimension dim = primaryLegend.getPreferredSize();
                    primaryLegend.setBounds(left, top, dim.width, dim.height);
                    // The secondary legend is stacked below the primary one.
                    top += dim.height + gap;
                }
                if (secondaryLegend != null && secondaryLegend.isVisible()) {
                    Dimension dim = secondaryLegend.getPreferredSize();
                    secondaryLegend.setBounds(left, top, dim.width, dim.height);
                }
            }
            // Called after the axes receive their new bounds in this pass.
            xAxis.updateTransformation();
            yAxis.updateTransformation();
        }

    //--------------------------------------------------------------------------
    // =end Methods
    //--------------------------------------------------------------------------
    //==============================================================================
    // =end SubClass: PlotView.Layout
    //==============================================================================
    }

    /**
     * Walks the non-null axes slots in index order. hasNext advances past empty slots, so next()
     * must follow a hasNext() call; with only the left and bottom axes it yields axes[0] and then
     * axes[1]. remove is not supported.
     */
    private class AxesIterator implements java.util.Iterator {
        private int index = 0;

        public boolean hasNext() {
            while (index < 4 && axes[index] == null) {
                index++;
            }
            return index < 4;
        }

        public Object next() {
            return axes[index++];
        }

        public void remove() {
            throw new UnsupportedOperationException();
        }

    }

// =end SubClass: AxesIterator
}
