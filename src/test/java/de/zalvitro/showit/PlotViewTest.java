/*
 * Feeds the PlotView live data and checks what it selects, how it scales the axes, how it draws
 * and how often it redraws. Results are read from public fields, from private fields by
 * reflection, and from pixel counts of the draw area. Records go in through add(), which flushes
 * the event queue after each one, so assertions see the view after it has handled every notice.
 * User actions run on the event thread, and text fields are committed through leave(), which calls
 * their focus listeners.
 */
package de.zalvitro.showit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.util.Arrays;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JTextField;

import org.junit.Test;

/** Plotting live data: what is selected, drawn, shown and how often. */
public class PlotViewTest extends ShowItTestBase {

    @Test
    public void plotsRecordsAddedFromAnotherThread() throws Exception {
        // The feeder adds records off the event thread; checked exceptions are wrapped because a
        // Runnable cannot throw them.
        Thread feeder = new Thread(() -> {
            try {
                for (int i = 0; i < 20; i++) {
                    add("s1", i, 3 * i);
                    // s2 gets ten records, falling from 100 to 91, so it ends before s1.
                    if (i < 10) add("s2", i, 100 - i);
                }
            } catch (Exception ex) {
                throw new IllegalStateException(ex);
            }
        });
        feeder.start();
        feeder.join();
        flush();

        // The base setup selected s1, s2 and variable a; data arriving from another thread leaves
        // that selection as it was.
        assertEquals(Arrays.asList(list("s1"), list("s2")), view.selectedObjects);
        assertEquals(Arrays.asList(coll.dataClassStorageFor(Rec.class).variableSettings[1]), view.selectedVariables);
        AxisSettings x = axisSettings(PlotView.BOTTOM_AXIS), y = axisSettings(PlotView.LEFT_AXIS);
        // The axes cover at least the times 0 to 19 and the values 0 to 100; s2's first value,
        // 100, sets the top.
        assertTrue(x.lowerBound <= 0 && x.upperBound >= 19);
        assertTrue(y.lowerBound <= 0 && y.upperBound >= 100);
        // variable a is drawn in its automatic colour, red
        assertTrue(pixels(drawArea(), Color.red) > 100);
    }

    @Test
    public void selectsThroughTheListsAndBoxes() throws Exception {
        // objList is private and is read by reflection.
        JList<?> varList = view.varList, objList = field(view, "objList");
        JComboBox<?> xChoice = field(view, "xChoice");
        for (int i = 0; i < 5; i++) add("s1", i, 10 * i);
        flush();
        onEdt(() -> {
            // Variable indices 1 and 2 select a and b; x choice 3 is n, as the bottom axis label
            // then shows.
            varList.setSelectedIndices(new int[]{1, 2});
            xChoice.setSelectedIndex(3);
        });
        assertEquals(2, view.selectedVariables.size());
        assertEquals("n", axis(PlotView.BOTTOM_AXIS).label);
        // b is -a, so a reaching 40 makes b reach -40, and the left axis must start at or below
        // that.
        assertTrue(axisSettings(PlotView.LEFT_AXIS).lowerBound <= -40);

        // Autoselect is on: a new source is selected, and after unticking it, the next is not
        onEdt(() -> coll.initializeDataList("s3", Rec.class));
        flush();
        assertTrue(view.selectedObjects.contains(list("s3")));
        // This click unticks Autoselect, so s4 stays unselected until it is picked in the list.
        onEdt(() -> ((JCheckBox) button(view, "Autoselect")).doClick());
        onEdt(() -> coll.initializeDataList("s4", Rec.class));
        flush();
        assertFalse(view.selectedObjects.contains(list("s4")));
        // Index 3 is s4, the fourth source, and selecting only it replaces the earlier selection.
        onEdt(() -> objList.setSelectedIndices(new int[]{3}));
        assertEquals(Arrays.asList(list("s4")), view.selectedObjects);

        // another data class drops the selection and offers that class's variables
        JComboBox<?> classChoice = find(view, JComboBox.class, cb -> cb.getItemCount() == 2 && cb.getItemAt(1) instanceof DataClassStorage);
        onEdt(() -> classChoice.setSelectedIndex(1));
        assertTrue(view.selectedObjects.isEmpty() && view.selectedVariables.isEmpty());
        assertEquals("f", varList.getModel().getElementAt(0).toString());
        // After the class change, s4 has no observers left, so the view no longer listens to the
        // source it dropped.
        assertEquals(0, list("s4").countObservers());
    }

    @Test
    public void switcherTradesPrimaryAndSecondary() throws Exception {
        // Colours are set before any data arrives, so every drawing uses red for the variable and
        // blue for the source.
        coll.configureVariableDrawing(Rec.class, 1, null, ColorEnum.RED, null, null, null, null);
        coll.configureDataSourceDrawing("s1", null, ColorEnum.BLUE, null, null, null, null);
        for (int i = 0; i < 10; i++) add("s1", i, i * i);
        flush();
        // The layout's primaryLegend field shows which category currently leads.
        Object layout = view.dataView.getLayout();
        assertSame(field(view, "varLegend"), field(layout, "primaryLegend"));
        // With variables primary, the variable's red is drawn and the source's blue is not.
        assertTrue(pixels(drawArea(), Color.red) > 0);
        assertEquals(0, pixels(drawArea(), Color.blue));

        // The switcher button has no text and is found by its tool tip.
        onEdt(() -> find(view, javax.swing.JButton.class, b -> "toggle primary and secondary category".equals(b.getToolTipText())).doClick());
        assertFalse(view.isVarListPrimary);
        assertSame(field(view, "objLegend"), field(layout, "primaryLegend"));
        // After the switch, the source's blue replaces the variable's red.
        assertTrue(pixels(drawArea(), Color.blue) > 0);
        assertEquals(0, pixels(drawArea(), Color.red));

        // This configureView call puts the variable list back in front, and the layout follows.
        onEdt(() -> view.configureView("A Plot", 10, null, Color.white, true, true, true, true, true));
        assertTrue(view.isVarListPrimary);
        assertSame(field(view, "varLegend"), field(layout, "primaryLegend"));
    }

    @Test
    public void showAndUpdateFieldsWithFallbacks() throws Exception {
        // Ten records with a from 0 to 90.
        for (int i = 0; i < 10; i++) add("s1", i, 10 * i);
        flush();
        JTextField show = field(view, "shownDataTF"), update = field(view, "updateRateTF");
        // Showing 3 keeps the last three records, 70, 80 and 90, so the left axis starts at 70.
        leave(show, "3");
        assertEquals(70, axisSettings(PlotView.LEFT_AXIS).lowerBound, 0);
        // Text that is not a number empties the field and shows all data again, so the axis is
        // back at 0.
        leave(show, "many");
        assertEquals("", show.getText());
        assertEquals(0, axisSettings(PlotView.LEFT_AXIS).lowerBound, 0);

        // With update rate 3, the 11th record with value 500 leaves the bound at 100, and the 12th
        // brings it to 1000.
        leave(update, "3");
        add("s1", 10, 500); // 11 records: not redrawn
        flush();
        assertEquals(100, axisSettings(PlotView.LEFT_AXIS).upperBound, 0);
        add("s1", 11, 1000); // 12 records: redrawn
        flush();
        assertEquals(1000, axisSettings(PlotView.LEFT_AXIS).upperBound, 0);
        // An update rate of 0 is replaced by 1, both in the field and in the view.
        leave(update, "0");
        assertEquals("1", update.getText());
        assertEquals(1, view.updateRate);
    }

    @Test
    public void linesMarkersAndSmoothing() throws Exception {
        // Values cycle 0, 40, 80, so lines and markers land on different pixels.
        for (int i = 0; i < 10; i++) add("s1", i, (i % 3) * 40);
        flush();
        JComboBox<?> mode = field(view, "lineMarkerChoice");
        int[] count = new int[3];
        String[] modes = {PlotView.LINES_ONLY, PlotView.MARKERS_ONLY, PlotView.LINES_AND_MARKERS};
        for (int i = 0; i < 3; i++) {
            String m = modes[i];
            onEdt(() -> mode.setSelectedItem(m));
            // A null colour counts every non-white pixel, whatever its colour.
            count[i] = pixels(drawArea(), null);
        }
        assertTrue(count[0] > 0 && count[1] > 0);
        // Lines with markers cover more pixels than either alone, and the two single modes differ.
        assertTrue(count[2] > count[0] && count[2] > count[1]);
        assertTrue(count[0] != count[1]);

        // without smoothing every drawn pixel is pure red; with it, edges blend into the white
        onEdt(() -> ((JCheckBox) button(view, "Smooth")).doClick());
        assertEquals(pixels(drawArea(), null), pixels(drawArea(), Color.red));
        onEdt(() -> ((JCheckBox) button(view, "Smooth")).doClick());
        assertTrue(pixels(drawArea(), null) > pixels(drawArea(), Color.red));
    }
}
