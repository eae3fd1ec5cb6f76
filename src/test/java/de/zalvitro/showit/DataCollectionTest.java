/*
 * Checks DataCollection: the variables it finds by reflection in the data classes, the arguments
 * it refuses, and the effect of deleting sources and clearing data on the view's selection, legend
 * and plot. It also checks that a Java-serialized collection reads back with its settings and the
 * very same enum constants, and that a released view stops observing the collection and its lists.
 * The tests use the data classes Rec and Other and the sources s1 and s2 that ShowItTestBase
 * provides.
 */
package de.zalvitro.showit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Color;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;

import javax.swing.JList;

import org.junit.Test;

/** The collection: its variables and refusals, removing, clearing, saving and releasing. */
public class DataCollectionTest extends ShowItTestBase {

    public static class OpenArray {
        public double x;
        public double[] open = new double[2];
    }

    /**
     * A String field and a static field give no variables, and a class with none is refused.
     */
    public static class NoVariables {
        public String text;
        public static double shared;
    }

    /**
     * Passes only if the call throws IllegalArgumentException.
     */
    private static void refused(Runnable r) {
        try {
            r.run();
            fail("accepted");
        } catch (IllegalArgumentException expected) {
            // refused
        }
    }

    @Test
    public void variablesByReflectionAndRefusals() {
        // Rec is listed twice but stored once, so there are two storages. Array elements become
        // variables numbered from #1.
        DataCollection c = new DataCollection(new Class[]{Rec.class, Other.class, Rec.class});
        assertEquals(2, c.dataClassStorages.length);
        assertEquals(Arrays.asList("time", "a", "b", "n", "values #1", "values #2"),
            Arrays.asList(Arrays.stream(c.dataClassStorages[0].variables.toArray()).map(Object::toString).toArray()));
        assertEquals("f", c.dataClassStorages[1].variables.get(0).toString());
        assertEquals(1, new DataCollection(new Class[]{OpenArray.class}).dataClassStorages[0].variables.size());

        refused(() -> new DataCollection(null));
        refused(() -> new DataCollection(new Class[0]));
        refused(() -> new DataCollection(new Class[]{NoVariables.class}));
        // In order: an unknown source, an object of no registered class, an Other record sent to
        // s1 (which holds Rec), and a Rec list asked for as Other.
        refused(() -> coll.addData("unknown", new Rec()));
        refused(() -> coll.addData("s1", new Object()));
        refused(() -> coll.addData("s1", new Other()));
        refused(() -> coll.getDataList("s1", Other.class));
        // Rec has six variables, indices 0 to 5, so 6 and -1 are out of range. String is not a
        // registered class.
        refused(() -> coll.configureVariableDrawing(Rec.class, 6, null, null, null, null, null, null));
        refused(() -> coll.configureVariableDrawing(Rec.class, -1, null, null, null, null, null, null));
        refused(() -> coll.configureVariableDrawing(String.class, 0, null, null, null, null, null, null));
        refused(() -> coll.configureDataSourceDrawing("unknown", null, null, null, null, null, null));
    }

    @Test
    public void deletedSourcesLeaveViewLegendAndPlot() throws Exception {
        coll.configureDataSourceDrawing("s2", null, ColorEnum.BLUE, null, null, null, null);
        coll.configureDataSourceDrawing("s1", null, ColorEnum.RED, null, null, null, null);
        onEdt(() -> view.configureView("A Plot", 10, null, Color.white, true, true, false, true, true));
        for (int i = 0; i < 5; i++) {
            add("s1", i, i);
            add("s2", 10 + i, 50 + i);
        }
        DataList s1 = list("s1"), s2 = list("s2");
        // s2 is drawn in blue, so blue pixels are present before it is deleted.
        assertTrue(pixels(drawArea(), Color.blue) > 0);

        // Deleting s2 has to remove it from the selection and the legend, detach its observers and
        // erase its blue points. The bounds then shrink to s1's values 0..4 on both axes.
        onEdt(() -> coll.deleteDataSource("s2"));
        flush();
        JList<?> objLegend = field(view, "objLegend");
        assertEquals(Arrays.asList(s1), view.selectedObjects);
        assertEquals(1, objLegend.getModel().getSize());
        assertSame(s1, objLegend.getModel().getElementAt(0));
        assertEquals(0, s2.countObservers());
        assertEquals(0, pixels(drawArea(), Color.blue));
        assertTrue(pixels(drawArea(), Color.red) > 0);
        assertEquals(0, axisSettings(PlotView.BOTTOM_AXIS).lowerBound, 0);
        assertEquals(4, axisSettings(PlotView.BOTTOM_AXIS).upperBound, 0);
        assertEquals(4, axisSettings(PlotView.LEFT_AXIS).upperBound, 0);

        onEdt(() -> coll.initializeDataList("s3", Rec.class));
        flush();
        // s3 was never selected and Other's sources are not among the selected Rec lists, so the
        // selection still holds only s1.
        onEdt(() -> {
            coll.deleteDataList("s3", Rec.class);
            coll.deleteDataSourcesForClass(Other.class);
        });
        flush();
        assertEquals(Arrays.asList(s1), view.selectedObjects);
        onEdt(() -> coll.deleteAllDataSources());
        flush();
        assertTrue(view.selectedObjects.isEmpty());
        assertEquals(0, objLegend.getModel().getSize());
        assertEquals(0, s1.countObservers());
        assertEquals(0, pixels(drawArea(), Color.red));
    }

    @Test
    public void clearAndUpdateAllData() throws Exception {
        for (int i = 0; i < 5; i++) add("s1", i, 10 * i);
        // The record is changed in place. updateAllData is what makes the plot pick up the new
        // value 400 for its bounds.
        Rec last = (Rec) coll.getDataList("s1", Rec.class).get(4);
        last.a = 400;
        coll.updateAllData();
        flush();
        assertEquals(400, axisSettings(PlotView.LEFT_AXIS).upperBound, 0);

        onEdt(() -> coll.clearData());
        assertTrue(coll.getDataList("s1", Rec.class).isEmpty());
        // After clearData the lists are empty and the plot draws no pixels.
        assertEquals(0, pixels(drawArea(), null));
    }

    @Test
    public void savedCollectionReadsBackWithTheVeryConstants() throws Exception {
        coll.configureVariableDrawing(Rec.class, 1, "alpha", ColorEnum.RED, null, MarkerEnum.SQUARE, LineEnum.DASHED, null);
        // s2 gets a custom color next to the SPECIAL color constant; the test checks that both
        // survive serialization.
        coll.configureDataSourceDrawing("s2", "second", ColorEnum.SPECIAL, new Color(1, 2, 3), null, null, SizeEnum.BIG);
        for (int i = 0; i < 5; i++) {
            add("s1", i, i);
            add("s2", i, 2 * i);
        }
        assertTrue(pixels(drawArea(), Color.red) > 0); // the strokes are cached now

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new ObjectOutputStream(bytes).writeObject(coll);
        // A round trip through Java serialization, with no view attached to the copy.
        DataCollection copy = (DataCollection) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();

        DataClassStorage dcs = copy.dataClassStorageFor(Rec.class);
        // Source order, the records (s2's last a is 2 * 4 = 8) and variable names survive.
        assertEquals(Arrays.asList("s1", "s2"), Arrays.asList(dcs.dataSources.toArray()));
        assertEquals(5, copy.getDataList("s2", Rec.class).size());
        assertEquals(8, ((Rec) copy.getDataList("s2", Rec.class).get(4)).a, 0);
        assertEquals("values #2", dcs.variables.get(5).toString());
        VariableSettings a = dcs.variableSettings[1];
        assertEquals("alpha", a.toString());
        // Renaming the variable to "alpha" keeps its original field name "a".
        assertEquals("a", a.originalName());
        // assertSame, not assertEquals: reading back has to yield the same constant objects, not
        // copies of them.
        assertSame(ColorEnum.RED, a.colorSymbol);
        assertSame(MarkerEnum.SQUARE, a.markerSymbol);
        assertSame(LineEnum.DASHED, a.lineSymbol);
        DataSourceSettings s2 = copy.settingsFor("s2");
        assertEquals("second", s2.toString());
        assertSame(ColorEnum.SPECIAL, s2.colorSymbol);
        assertEquals(new Color(1, 2, 3), s2.color);
        assertSame(SizeEnum.BIG, s2.sizeSymbol);
        // Lookup by class and the storage array have to agree in the copy.
        assertSame(copy.dataClassStorageFor(Other.class), copy.dataClassStorages[1]);

        onEdt(() -> {
            PlotView again = new PlotView(copy);
            // A new view on the copy selects variable 1 (a) over variable 0 and both sources. s2's
            // largest a, 8, gives an upper bound of 10.
            again.configureSelectedData(Rec.class, new int[]{1}, 0, new int[]{0, 1}, false);
            frame.getContentPane().removeAll();
            frame.getContentPane().add(again);
            frame.validate();
            view = again;
        });
        flush();
        assertEquals(10, axisSettings(PlotView.LEFT_AXIS).upperBound, 0);
        assertTrue(pixels(drawArea(), Color.red) > 0);
    }

    @Test
    public void releasedViewNoLongerObserves() throws Exception {
        // The view is the only observer of the collection and of each list.
        assertEquals(1, coll.countObservers());
        assertEquals(1, list("s1").countObservers());
        onEdt(() -> view.release());
        assertEquals(0, coll.countObservers());
        assertEquals(0, list("s1").countObservers());
        assertEquals(0, list("s2").countObservers());
        // Autoselect no longer reaches the view either
        onEdt(() -> coll.initializeDataList("s3", Rec.class));
        flush();
        assertFalse(((JList<?>) field(view, "objList")).isSelectedIndex(2));
    }
}
