/*
 * Checks the left and bottom axes of a PlotView three ways: through the configure methods, through
 * the AxisDialog opened by clicking an axis, and through data fed into source s1. Each test reads
 * the result back from the axis' AxisSettings or from Axis itself, so a change to how Axis clamps,
 * rounds or maps values shows up here. View changes run inside onEdt, and flush is called before
 * results that depend on a later redraw are read. Every test starts from the view, frame and
 * collection that ShowItTestBase sets up.
 */
package de.zalvitro.showit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Color;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;

import javax.swing.JTextField;

import org.junit.Test;

/** The two axes: configured by the API and by hand, and the rules they follow. */
public class AxisTest extends ShowItTestBase {

    /**
     * Short names for the only two axes these tests configure; configureMethodsRefuseBadArguments
     * shows the right and top axes are refused.
     */
    private static final int LEFT = PlotView.LEFT_AXIS, BOTTOM = PlotView.BOTTOM_AXIS;

    /**
     * Adds one record per value to s1, with the value's index as its first number, so feed(3, 87)
     * gives the points (0, 3) and (1, 87).
     */
    private void feed(double... values) throws Exception {
        for (int i = 0; i < values.length; i++) add("s1", i, values[i]);
    }

    /**
     * Besides storing the arguments, the configure methods clamp them. 600 pixels becomes 500,
     * angle 120 becomes 90 and 30 minor intervals become 25. A SimpleDateFormat turns the axis
     * into a date/time axis, and a null unit label is stored as "".
     */
    @Test
    public void configureMethodsChangeTheAxes() throws Exception {
        feed(3, 87);
        AxisSettings left = axisSettings(LEFT), bottom = axisSettings(BOTTOM);
        onEdt(() -> {
            view.configureAxisTitle(LEFT, "Speed", null);
            view.configureAxisFixedBounds(LEFT, 0, 50);
            view.configureAxisLinearScale(BOTTOM, 0.5, 600, true);
            view.configureAxisTicks(BOTTOM, new SimpleDateFormat("HH:mm"), 120, 30, 4, -3);
            view.configureAxisSubsidiaryLines(LEFT, PlotView.MAJOR_GRID, null, Color.red);
        });
        assertEquals("Speed", left.axisTitle);
        assertEquals("", left.unitLabel);
        assertEquals(AxisBoundsPolicy.FIXED, left.rangeMode);
        assertEquals(0, left.lowerBound, 0);
        assertEquals(50, left.upperBound, 0);
        assertTrue(bottom.manualUnit && !bottom.autoscaling && bottom.isReversed());
        assertEquals(0.5, bottom.unit, 0);
        assertEquals(500, bottom.pixels);
        assertTrue(bottom.dateTimeAxis);
        assertEquals(90, bottom.angle);
        assertEquals(25, bottom.minorIntervals);
        assertEquals(-3, bottom.minorTickDisplay);
        assertSame(PlotView.MAJOR_GRID, left.lineType);
        // A null base line color keeps black, and the minor grid color is derived from the grid
        // color by brighter(), the same rule AxisDialog uses.
        assertEquals(Color.black, left.baseLineColor);
        assertEquals(Color.red.brighter(), left.minorGridColor);

        // A base below 2 is raised to 2, and with 0 pixels the axis autoscales.
        onEdt(() -> view.configureAxisLogarithmicScale(LEFT, 1, 0, false));
        assertTrue(left.logarithmic && left.autoscaling);
        assertEquals(2, left.logBase, 0);
        onEdt(() -> view.configureAxisAdaptingBounds(LEFT, true));
        assertEquals(AxisBoundsPolicy.ADAPTING, left.rangeMode);
        // With base 2, the data 3 and 87 lie between 2^1 = 2 and 2^7 = 128, so adapting bounds
        // snap to those powers.
        assertEquals(2, left.lowerBound, 0); // 3..87 to the powers of 2 around them
        assertEquals(128, left.upperBound, 0);
    }

    @Test
    public void configureMethodsRefuseBadArguments() {
        // Each call has to throw IllegalArgumentException. The NO_LINES case passes an equal
        // string that is a different object, and it is refused because line types are matched by
        // identity.
        Runnable[] bad = {
            () -> view.configureAxisTitle(PlotView.RIGHT_AXIS, "x", "y"),
            () -> view.configureAxisAdaptingBounds(PlotView.TOP_AXIS, true),
            () -> view.configureAxisFixedBounds(LEFT, 5, 5),
            () -> view.configureAxisTicks(LEFT, new MessageFormat("{0}"), 0, 2, 5, 2),
            () -> view.configureAxisSubsidiaryLines(LEFT, new String(PlotView.NO_LINES), null, null),
        };
        for (Runnable r : bad) {
            try {
                r.run();
                fail("accepted");
            } catch (IllegalArgumentException expected) {
                // refused
            }
        }
        // The refused calls leave the line type at BASELINE, which shows a refusal changes
        // nothing.
        assertSame(PlotView.BASELINE, axisSettings(LEFT).lineType);
    }

    @Test
    public void axisDialogEditsTheAxis() throws Exception {
        feed(100, 900);
        AxisSettings left = axisSettings(LEFT);
        // 100 and 900 give an upper bound rounded up to 1000.
        assertEquals(1000, left.upperBound, 0);
        click(axis(LEFT));
        // There is one dialog per owner window, so this returns the dialog that the click opened.
        AxisDialog dialog = AxisDialog.getSharedInstance(frame);
        assertTrue(dialog.isVisible());

        JTextField title = field(dialog, "titleTF"), lower = field(dialog, "lowerTF"), upper = field(dialog, "upperTF");
        // The range mode has to be set first. Selecting FIXED runs applySettings, whose updateGUI
        // rewrites the bound fields; the texts set afterwards are then applied by the action
        // event.
        onEdt(() -> {
            ((javax.swing.JComboBox<?>) field(dialog, "rangeModeCB")).setSelectedItem(AxisBoundsPolicy.FIXED);
            title.setText("Height");
            lower.setText("0");
            upper.setText("50");
            upper.postActionEvent();
        });
        assertEquals("Height", left.axisTitle);
        assertEquals(AxisBoundsPolicy.FIXED, left.rangeMode);
        assertEquals(0, left.lowerBound, 0);
        assertEquals(50, left.upperBound, 0);

        // 60 is not below the upper bound 50, so the pair is refused and the field shows the
        // stored 0 again.
        onEdt(() -> {
            lower.setText("60");
            lower.postActionEvent();
        });
        assertEquals(0, left.lowerBound, 0);
        assertEquals("0", lower.getText());
        // Text that does not parse is refused in the same way.
        onEdt(() -> {
            lower.setText("ten");
            lower.postActionEvent();
        });
        assertEquals("0", lower.getText());

        // the pattern edited here is put back by Reset too, although the formats are shared
        onEdt(() -> ((javax.swing.JComboBox<?>) field(dialog, "formatCB")).setSelectedItem("#0.00"));
        // The pattern #0.00 formats 0 as "0.00". Reset has to restore the "0" pattern from the
        // patterns the dialog snapshotted when it opened.
        assertEquals("0.00", left.formatValue(0));
        onEdt(() -> button(dialog.getContentPane(), "Reset").doClick());
        assertEquals("", left.axisTitle);
        // After Reset the axis is adapting again, so its bounds are recomputed from the data,
        // giving 1000.
        assertEquals(AxisBoundsPolicy.ADAPTING, left.rangeMode);
        assertEquals(1000, left.upperBound, 0);
        assertEquals("0", left.formatValue(0));
        onEdt(() -> button(dialog.getContentPane(), "Done").doClick());
        assertFalse(dialog.isVisible());
    }

    @Test
    public void automaticManualAndLogarithmicUnits() throws Exception {
        // A single value gives a range of zero. Adding 87 widens the bounds to 0..100 with an
        // automatic unit of 10.
        feed(3);
        AxisSettings left = axisSettings(LEFT);
        assertEquals(3, left.lowerBound, 0); // a single value: a range of zero
        assertEquals(3, left.upperBound, 0);
        add("s1", 1, 87);
        assertEquals(0, left.lowerBound, 0);
        assertEquals(100, left.upperBound, 0);
        assertEquals(10, left.unit, 0);

        onEdt(() -> {
            view.configureAxisFixedBounds(LEFT, 0, 1e6);
            view.configureAxisLinearScale(LEFT, 1, 0, false);
        });
        // Over fixed bounds 0..1e6, a manual unit of 1 would give a million intervals, so the unit
        // grows until there are only MAX_NUMBER_TICKS of them.
        assertEquals(1e6 / Axis.MAX_NUMBER_TICKS, left.unit, 0);

        onEdt(() -> {
            view.configureAxisAdaptingBounds(LEFT, true);
            view.configureAxisLogarithmicScale(LEFT, 10, 0, false);
        });
        // With base 10 and adapting bounds, 0.03 and 250 snap to the decades 0.01 and 1000,
        // compared with tolerances because powers of ten are inexact in floating point.
        feed(0.03, 250);
        assertEquals(0.01, left.lowerBound, 1e-12);
        assertEquals(1000, left.upperBound, 1e-9);
        assertNull(field(axis(LEFT), "errorMsg"));
        // A value of 0 cannot be shown on a logarithmic scale. The axis keeps the message in
        // errorMsg, which is read after flush.
        add("s2", 0, 0);
        flush();
        assertEquals("Cannot display non-positive values on logarithmic scale!", field(axis(LEFT), "errorMsg"));

        // a manual unit grows with the data to at most MAX_NUMBER_TICKS intervals
        onEdt(() -> view.configureAxisLinearScale(LEFT, 1, 0, false));
        add("s2", 1, 5000);
        // The range now reaches 5000, so the manual unit 1 is raised to 5.
        assertEquals(5, left.unit, 0);
    }

    @Test
    public void adaptingGrowingAndFixedBounds() throws Exception {
        feed(0, 10, 20, 30, 40, 50, 60, 70, 80, 90);
        JTextField show = field(view, "shownDataTF");
        AxisSettings left = axisSettings(LEFT);
        // shownDataTF limits the view to the newest records. With 3, only 70, 80 and 90 are shown,
        // and the adapting lower bound follows them up to 70.
        leave(show, "3");
        assertEquals(70, left.lowerBound, 0); // adapting shrinks to the newest records

        // Empty text shows all records again before the policy is switched to growing.
        leave(show, "");
        onEdt(() -> view.configureAxisAdaptingBounds(LEFT, false));
        leave(show, "3");
        assertEquals(0, left.lowerBound, 0); // growing keeps what it had
        assertEquals(100, left.upperBound, 0);

        onEdt(() -> view.configureAxisFixedBounds(LEFT, 20, 30));
        // Fixed bounds ignore the new value 500.
        add("s1", 10, 500);
        flush();
        assertEquals(20, left.lowerBound, 0);
        assertEquals(30, left.upperBound, 0);
    }

    @Test
    public void mapWithAndWithoutReverse() throws Exception {
        onEdt(() -> view.configureAxisFixedBounds(BOTTOM, 0, 100));
        flush();
        Axis bottom = axis(BOTTOM), left = axis(LEFT);
        // Positions run from 0 to width - 1, so 30 on a 0..100 axis maps to round(ext * 0.3).
        int ext = bottom.getWidth() - 1;
        assertEquals(0, bottom.map(0));
        assertEquals(ext, bottom.map(100));
        assertEquals(Math.round(ext * 0.3), bottom.map(30));
        // Passing true reverses the axis, which mirrors every position as ext minus the unreversed
        // one.
        onEdt(() -> view.configureAxisLinearScale(BOTTOM, 0, 0, true));
        flush();
        assertEquals(ext - Math.round(ext * 0.3), bottom.map(30));

        // a vertical axis grows upward unless reversed
        onEdt(() -> view.configureAxisFixedBounds(LEFT, 0, 100));
        flush();
        assertEquals(left.getHeight() - 1, left.map(0));
        assertEquals(0, left.map(100));
    }
}
