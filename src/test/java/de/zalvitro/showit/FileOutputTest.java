/*
 * Checks the view's three outputs: the Image button saves the data pane as a JPEG of the pane's
 * size, and the Data button writes the selected variables as tab-separated columns.
 * PrintableComponent prints the pane on exactly one page. Each save goes through save(), which
 * starts a thread that answers the modal file chooser and records the file name it proposes. That
 * thread then replaces the file with one in a temporary folder. Error cases are checked the same
 * way, by answering the titled message dialog and reading its text.
 */
package de.zalvitro.showit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The data pane saved as JPEG, the data exported as text, and printing. */
public class FileOutputTest extends ShowItTestBase {

    /**
     * Each test gets a fresh folder, removed after the test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Clicks a button whose save dialog, proposing the given name, is answered with the given file. */
    private void save(String buttonText, String dialogTitle, String proposed, File file) throws Exception {
        // A one-element array lets the answering lambda pass the proposed name back; it is read
        // only after the join.
        String[] name = new String[1];
        Thread answering = answer(dialogTitle, d -> {
            JFileChooser chooser = find(d.getContentPane(), JFileChooser.class, c -> true);
            name[0] = chooser.getSelectedFile().getName();
            chooser.setSelectedFile(file);
            chooser.approveSelection();
        });
        onEdt(() -> button(view, buttonText).doClick());
        // Join ensures the chooser has been found and answered before the proposed name is
        // compared.
        answering.join();
        assertEquals(proposed, name[0]);
    }

    @Test
    public void imageButtonSavesTheDataPaneAsJpeg() throws Exception {
        for (int i = 0; i < 5; i++) add("s1", i, i);
        File file = new File(tmp.getRoot(), "pane.jpg");
        // The chooser proposes "showit.jpg" whatever file is finally chosen.
        save("Image", "Save data pane as JPEG image", "showit.jpg", file);
        BufferedImage img = ImageIO.read(file);
        // The image has exactly the pane's width and height, so the whole pane is saved unscaled.
        assertEquals(view.dataView.getWidth(), img.getWidth());
        assertEquals(view.dataView.getHeight(), img.getHeight());

        // a file that cannot be written is reported
        String[] message = new String[1];
        // This answerer is started before the save, so it is already polling when the failure
        // message appears for the path inside a folder that does not exist.
        Thread answering = answer("Message", d -> {
            message[0] = (String) find(d.getContentPane(), JOptionPane.class, p -> true).getMessage();
            d.dispose();
        });
        save("Image", "Save data pane as JPEG image", "showit.jpg", new File(tmp.getRoot(), "missing/pane.jpg"));
        answering.join();
        assertTrue(message[0].startsWith("Image not saved: "));
    }

    @Test
    public void dataButtonExportsSourcesOfDifferentLengths() throws Exception {
        // Indices 0 and 1 select time and a as the exported variables.
        onEdt(() -> view.varList.setSelectedIndices(new int[]{0, 1}));
        for (int i = 0; i < 5; i++) {
            add("s1", i, 10 * i);
            // s2 gets only three records, with times 100 to 102, so its columns run out before
            // those of s1.
            if (i < 3) add("s2", 100 + i, i);
        }
        File file = new File(tmp.getRoot(), "data.txt");
        save("Data", "Export data to ASCII text file", "showit.txt", file);
        List<String> lines = Files.readAllLines(file.toPath());
        // With variables primary, headers read variable/source, every cell ends with a tab, and
        // rows past s2's last record leave its cells empty.
        assertEquals(Arrays.asList(
            "time/s1\ttime/s2\ta/s1\ta/s2\t",
            "0.0\t100.0\t0.0\t0.0\t",
            "1.0\t101.0\t10.0\t1.0\t",
            "2.0\t102.0\t20.0\t2.0\t",
            "3.0\t\t30.0\t\t",
            "4.0\t\t40.0\t\t"), lines);

        // with sources as the primary category the columns nest the other way round
        onEdt(() -> view.configureView("A Plot", 10, null, null, true, true, false, true, true));
        // The same file is overwritten; now headers read source/variable and each source's columns
        // stand together.
        save("Data", "Export data to ASCII text file", "showit.txt", file);
        lines = Files.readAllLines(file.toPath());
        assertEquals("s1/time\ts1/a\ts2/time\ts2/a\t", lines.get(0));
        assertEquals("4.0\t40.0\t\t\t", lines.get(5));

        // With no variable selected, the Data button shows a message instead of a chooser.
        onEdt(() -> view.varList.clearSelection());
        String[] message = new String[1];
        Thread answering = answer("Message", d -> {
            message[0] = (String) find(d.getContentPane(), JOptionPane.class, p -> true).getMessage();
            d.dispose();
        });
        onEdt(() -> button(view, "Data").doClick());
        answering.join();
        assertEquals("No data selected for saving!", message[0]);
    }

    @Test
    public void printsTheDataPaneOnOnePage() throws Exception {
        for (int i = 0; i < 5; i++) add("s1", i, i);
        PrintableComponent printable = new PrintableComponent(view.dataView);
        PageFormat page = new PageFormat();
        // The target image has the page's full size; a new TYPE_INT_RGB image starts black.
        BufferedImage img = new BufferedImage((int) page.getWidth(), (int) page.getHeight(), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        int[] result = new int[2];
        onEdt(() -> {
            // Page 0 exists and page 1 does not, so the pane is printed on a single page.
            result[0] = printable.print(g, page, 0);
            result[1] = printable.print(g, page, 1);
        });
        assertEquals(Printable.PAGE_EXISTS, result[0]);
        assertEquals(Printable.NO_SUCH_PAGE, result[1]);
        // The point lies halfway across the pane's width from the imageable origin, two pixels
        // down, inside the pane.
        int x = (int) page.getImageableX() + view.dataView.getWidth() / 2, y = (int) page.getImageableY() + 2;
        assertEquals(0xffffff, img.getRGB(x, y) & 0xffffff); // the pane's white background, at its place
        // The pixel just left of the imageable area is still black, so the white pane starts at
        // the imageable X rather than further left.
        assertEquals(0, img.getRGB((int) page.getImageableX() - 1, y) & 0xffffff);
    }
}
