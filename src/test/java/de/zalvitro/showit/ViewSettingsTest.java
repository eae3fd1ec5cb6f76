/*
 * Checks the view-wide settings set by configureView and by the shared ViewDialog: title, font
 * size, colours, and whether the legends and controls are visible. It also checks that Reset
 * returns to the values the dialog opened with and that Default returns to the built-in ones. The
 * dialog is opened by a click on the data pane, and the foreground chooser is answered from a
 * polling thread. The second test shows that a title typed into the field outlives later changes
 * and is what Reset goes back to.
 */
package de.zalvitro.showit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;

import org.junit.Test;

/** The view's own settings: title, font, colours, legends and controls. */
public class ViewSettingsTest extends ShowItTestBase {

    /**
     * A click on the data pane opens the dialog; the shared instance is the one that click showed.
     */
    private ViewDialog openDialog() throws Exception {
        click(view.dataView);
        ViewDialog dialog = ViewDialog.getSharedInstance(frame);
        assertTrue(dialog.isVisible());
        return dialog;
    }

    private void pickFontSize(ViewDialog dialog, String size) throws Exception {
        // The first combo box in the dialog is taken as the font size box.
        JComboBox<?> box = find(dialog.getContentPane(), JComboBox.class, cb -> true);
        onEdt(() -> box.setSelectedItem(size));
    }

    @Test
    public void configureViewAndTheDialog() throws Exception {
        // A size of 40 ends up as 36, and 2 later ends up as 6; the default is 10.
        onEdt(() -> view.configureView("Run", 40, Color.blue, Color.yellow, false, false, true, false, false));
        assertEquals("Run", view.titleField.getText());
        assertTrue(view.titleField.isVisible());
        assertEquals(36, view.setts.fontSize);
        assertEquals(Color.yellow, view.dataView.getBackground());
        assertEquals(Color.blue, view.dataView.getForeground());
        assertFalse(((JComponent) field(view, "varLegend")).isVisible());
        assertFalse(((JComponent) field(view, "objLegend")).isVisible());
        assertFalse(((JComponent) field(view, "dataSelectionControls")).isVisible());
        assertFalse(((JComponent) field(view, "displayControls")).isVisible());

        // the foreground chooser starts from the foreground, so OK keeps it
        ViewDialog dialog = openDialog();
        // Pressing OK without a change keeps blue, so the chooser starts from the current
        // foreground.
        Thread chooser = answer("Choose foreground color", d -> button(d.getContentPane(), "OK").doClick());
        onEdt(() -> ((JButton) field(dialog, "foregroundButton")).doClick());
        chooser.join();
        assertEquals(Color.blue, view.setts.foregroundColor);

        // A null title hides the title field.
        onEdt(() -> view.configureView(null, 2, null, null, true, true, true, true, true));
        assertFalse(view.titleField.isVisible());
        assertEquals(6, view.setts.fontSize);
        assertTrue(((JComponent) field(view, "varLegend")).isVisible());
        assertTrue(((JComponent) field(view, "dataSelectionControls")).isVisible());

        // The dialog opens again on the same shared instance, so Reset now returns to 6, the size
        // at this opening.
        openDialog();
        pickFontSize(dialog, "14");
        assertEquals(14, view.setts.fontSize);
        onEdt(() -> button(dialog.getContentPane(), "Reset").doClick());
        assertEquals(6, view.setts.fontSize);
        onEdt(() -> button(dialog.getContentPane(), "Default").doClick());
        // Default brings back size 10 and the visible title "A Plot".
        assertEquals(10, view.setts.fontSize);
        assertTrue(view.titleField.isVisible());
        assertEquals("A Plot", view.titleField.getText());
        onEdt(() -> button(dialog.getContentPane(), "Done").doClick());
        assertFalse(dialog.isVisible());
    }

    @Test
    public void typedTitleSurvivesSettingsChanges() throws Exception {
        onEdt(() -> {
            view.titleField.setText("Run 7");
            // Posting an action event commits the text as pressing Enter would.
            view.titleField.postActionEvent();
        });
        ViewDialog dialog = openDialog();
        pickFontSize(dialog, "12");
        assertEquals(12, view.setts.fontSize);
        assertEquals("Run 7", view.titleField.getText());

        onEdt(() -> {
            view.titleField.setText("Run 8");
            view.titleField.postActionEvent();
        });
        onEdt(() -> button(dialog.getContentPane(), "Reset").doClick());
        // Reset restores the title the dialog opened with, dropping "Run 8".
        assertEquals("Run 7", view.titleField.getText());
        onEdt(() -> button(dialog.getContentPane(), "Default").doClick());
        assertEquals("A Plot", view.titleField.getText());
    }
}
