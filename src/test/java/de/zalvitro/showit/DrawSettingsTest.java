/*
 * Checks how drawing settings for a variable and for a data source reach the legends, the painted
 * curves and the settings objects. The settings are set first through the collection's configure
 * calls, then through the shared dialog opened from the legend. The dialog part starts a polling
 * thread that answers the modal colour chooser before the combo box opens it. The second test uses
 * VariableSettings and DataSourceSettings alone to fix the order of precedence: the variable's own
 * value, else the source's, else a fixed default.
 */
package de.zalvitro.showit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Color;

import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JTextField;

import org.junit.Test;

/** How variables and sources are drawn, by the API, by the dialog and by fallback. */
public class DrawSettingsTest extends ShowItTestBase {

    @Test
    public void configureDrawingChangesLegendAndCurves() throws Exception {
        for (int i = 0; i < 10; i++) add("s1", i, i * i);
        // Index 1 is the variable the base setup selects; its dialog title later reads "Variable:
        // a".
        VariableSettings a = coll.dataClassStorageFor(Rec.class).variableSettings[1];
        onEdt(() -> {
            // Both calls run on the event thread, so the legend models have been updated when the
            // assertions below read them.
            coll.configureVariableDrawing(Rec.class, 1, "alpha", ColorEnum.GREEN, null,
                MarkerEnum.SQUARE, LineEnum.DASHED, SizeEnum.BIG);
            // The source gets a label and a special colour, yet the curve shows the variable's
            // green and none of the automatic red.
            coll.configureDataSourceDrawing("s1", "first", ColorEnum.SPECIAL, Color.magenta, null, null, null);
        });
        JList<?> varLegend = field(view, "varLegend"), objLegend = field(view, "objLegend");
        assertEquals("alpha", varLegend.getModel().getElementAt(0).toString());
        assertEquals("first", objLegend.getModel().getElementAt(0).toString());
        // More than 100 near-green pixels means a drawn curve, not a stray pixel.
        assertTrue(pixels(drawArea(), Color.green) > 100);
        assertEquals(0, pixels(drawArea(), Color.red));
        assertSame(MarkerEnum.SQUARE, a.getMarker(list("s1").dataSourceSettings));
        // SizeEnum.BIG, set on the variable, gives a bar width of 9.
        assertEquals(9, a.getBarWidth(list("s1").dataSourceSettings));

        // a click on the legend entry opens the dialog; a special colour comes from the chooser
        onEdt(() -> varLegend.setSelectedIndex(0));
        DrawSettingsDialog dialog = DrawSettingsDialog.getSharedInstance(frame);
        assertTrue(dialog.isVisible());
        assertEquals("Variable: a", dialog.getTitle());
        JComboBox<?> colorCB = field(dialog, "colorCB");
        // The answerer is started first so it is already polling when selecting SPECIAL shows the
        // titled chooser; it sets a colour and clicks OK.
        Thread chooser = answer("Choose special color", d -> {
            find(d.getContentPane(), JColorChooser.class, c -> true).setColor(new Color(10, 200, 220));
            button(d.getContentPane(), "OK").doClick();
        });
        onEdt(() -> colorCB.setSelectedItem(ColorEnum.SPECIAL));
        // Join waits until the chooser has been found, and flush lets the resulting notices and
        // repaint run before the colour is checked.
        chooser.join();
        flush();
        assertSame(ColorEnum.SPECIAL, a.colorSymbol);
        assertEquals(new Color(10, 200, 220), a.color);
        assertTrue(pixels(drawArea(), new Color(10, 200, 220)) > 100);

        JTextField label = field(dialog, "labelTF");
        // The label, line, marker and size are set in one batch; the legend shows the new label
        // without any button being pressed.
        onEdt(() -> {
            label.setText("beta");
            ((JComboBox<?>) field(dialog, "lineCB")).setSelectedItem(LineEnum.NONE);
            ((JComboBox<?>) field(dialog, "markerCB")).setSelectedItem(MarkerEnum.PLUS);
            ((JComboBox<?>) field(dialog, "sizeCB")).setSelectedItem(SizeEnum.TINY);
        });
        assertEquals("beta", varLegend.getModel().getElementAt(0).toString());
        assertSame(LineEnum.NONE, a.lineSymbol);
        assertSame(MarkerEnum.PLUS, a.markerSymbol);
        assertSame(SizeEnum.TINY, a.sizeSymbol);

        // Reset goes back to the values the dialog opened with, undoing both the chooser colour
        // and the edits; Default then clears the label and returns to AUTOMATIC, whose colour here
        // is red.
        onEdt(() -> button(dialog.getContentPane(), "Reset").doClick());
        assertEquals("alpha", a.label);
        assertSame(ColorEnum.GREEN, a.colorSymbol);
        assertSame(LineEnum.DASHED, a.lineSymbol);
        onEdt(() -> button(dialog.getContentPane(), "Default").doClick());
        assertNull(a.label);
        assertSame(ColorEnum.AUTOMATIC, a.colorSymbol);
        assertEquals(Color.red, a.color);
        onEdt(() -> button(dialog.getContentPane(), "Done").doClick());
        assertFalse(dialog.isVisible());
    }

    @Test
    public void fallbacksFromThisToTheOtherToTheDefault() {
        // Variable with running number 12 and a source with running number 1, neither attached to
        // a collection.
        VariableSettings v = new VariableSettings(null, 12);
        DataSourceSettings s = new DataSourceSettings("s", 1);
        assertEquals(Color.red, v.color); // automatic colour of running number 12
        // With AS_IS on both sides neither decides, so colour, marker, line and bar width fall to
        // black, circle, solid and normal size.
        s.setDrawSettings(null, ColorEnum.AS_IS, null, MarkerEnum.AS_IS, LineEnum.AS_IS, SizeEnum.AS_IS);
        v.setDrawSettings(null, ColorEnum.AS_IS, null, MarkerEnum.AS_IS, LineEnum.AS_IS, SizeEnum.AS_IS);
        assertEquals(Color.black, v.getColor(s));
        assertSame(MarkerEnum.CIRCLE, v.getMarker(s));
        assertSame(LineEnum.SOLID, v.getLine(s));
        assertEquals(SizeEnum.NORMAL.barWidth, v.getBarWidth(s));

        // The variable is still AS_IS, so every attribute now comes from the source.
        s.setDrawSettings(null, ColorEnum.ORANGE, null, MarkerEnum.AUTOMATIC, LineEnum.DASHED, SizeEnum.HUGE);
        assertEquals(Color.orange, v.getColor(s));
        assertSame(MarkerEnum.SQUARE, v.getMarker(s)); // automatic marker of running number 1
        assertSame(LineEnum.DASHED, v.getLine(s));
        assertEquals(SizeEnum.HUGE.barWidth, v.getBarWidth(s));

        // Values set on the variable override the source's; MarkerEnum.NONE yields no marker shape
        // at all.
        v.setDrawSettings(null, ColorEnum.SPECIAL, Color.pink, MarkerEnum.NONE, LineEnum.PUNCTUATED, SizeEnum.TINY);
        assertEquals(Color.pink, v.getColor(s));
        assertNull(v.getMarkerShape(s));
        assertSame(LineEnum.PUNCTUATED, v.getLine(s));
        assertEquals(SizeEnum.TINY.barWidth, v.getBarWidth(s));
    }
}
