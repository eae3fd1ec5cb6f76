/*
 * Shared fixture and helpers for the Swing tests. Before each test it builds a DataCollection over
 * Rec and Other with sources s1 and s2, plus a PlotView on it in a visible 900×600 frame, all on
 * the event thread. Helpers run work on the event thread and rethrow its exceptions, drain the
 * queue, read private fields by reflection and search component trees. They also answer modal
 * dialogs from a polling thread and count painted pixels. Tests rely on the order add, flush,
 * assert, so that queued notices and repaints have run before anything is checked.
 */
package de.zalvitro.showit;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Graphics2D;
import java.awt.Window;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.function.Consumer;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.Before;

/** A PlotView in a JFrame over a collection of two classes, with sources s1 and s2 of Rec. */
public abstract class ShowItTestBase {

    /**
     * Record type fed to the collection; the constructor derives n and values from time and a, so
     * several fields change with each record.
     */
    public static class Rec implements Serializable {
        public long time;
        public double a;
        public double b;
        public int n;
        public final double[] values = new double[2];
        public static int ignoredStatic;
        public String ignoredText;

        public Rec() {}

        Rec(long time, double a, double b) {
            this.time = time;
            this.a = a;
            this.b = b;
            // The cast applies to time before the remainder, so time 7 gives n = 2.
            this.n = (int) time % 5;
            // Only values[1] is set; values[0] stays 0.
            values[1] = 2 * a;
        }
    }

    /**
     * Second data class; its variable list starts with f.
     */
    public static class Other {
        public float f;
    }

    protected DataCollection coll;
    protected PlotView view;
    protected JFrame frame;

    @Before
    public void open() throws Exception {
        // Rec comes first, so it is the class the view shows at first.
        coll = new DataCollection(new Class[]{Rec.class, Other.class});
        coll.initializeDataList("s1", Rec.class);
        coll.initializeDataList("s2", Rec.class);
        onEdt(() -> {
            view = new PlotView(coll);
            // Selects variable 1 (a) and sources 0 and 1 (s1, s2), which PlotViewTest expects as
            // the starting selection.
            view.configureSelectedData(Rec.class, new int[]{1}, 0, new int[]{0, 1}, true);
            frame = new JFrame("test");
            frame.getContentPane().add(view);
            frame.setSize(900, 600);
            frame.setVisible(true);
        });
        // The flush lets the first layout and paint finish before a test starts.
        flush();
    }

    @After
    public void close() throws Exception {
        onEdt(() -> frame.dispose());
    }

    /**
     * Unlike Runnable, this task may throw checked exceptions, which onEdt passes on.
     */
    interface EdtTask { void run() throws Exception; }

    static void onEdt(EdtTask task) throws Exception {
        // The array carries an exception out of the event-thread lambda so it is rethrown in the
        // test thread with its own type.
        Exception[] failure = new Exception[1];
        EventQueue.invokeAndWait(() -> {
            try {
                task.run();
            } catch (Exception ex) {
                failure[0] = ex;
            }
        });
        if (failure[0] != null) throw failure[0];
    }

    /** Lets the event queue run all that was queued so far (notices, layout, repaints). */
    static void flush() throws Exception {
        // Each invokeAndWait returns only after everything queued before it has run; three rounds
        // also give events queued by those events a turn.
        for (int i = 0; i < 3; i++) EventQueue.invokeAndWait(() -> {});
    }

    /** Adds a record as a live source does: the view has shown it before the next arrives. */
    void add(String source, long time, double a) throws Exception {
        // b is always -a, which lets tests find b by the sign of a.
        coll.addData(source, new Rec(time, a, -a));
        flush();
    }

    DataList list(String source) {
        return coll.dataClassStorageFor(Rec.class).dataListFor(source);
    }

    @SuppressWarnings("unchecked")
    static <T> T field(Object o, String name) {
        // getDeclaredField sees only one class's own fields, so the loop climbs through
        // superclasses until it finds the name.
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return (T) f.get(o);
            } catch (NoSuchFieldException ex) {
                // look in the superclass
            } catch (IllegalAccessException ex) {
                throw new AssertionError(ex);
            }
        }
        // Failing with the field name makes a renamed field easy to spot.
        throw new AssertionError("no field " + name);
    }

    Axis axis(int which) {
        return ((Axis[]) field(view, "axes"))[which];
    }

    AxisSettings axisSettings(int which) {
        return field(axis(which), "setts");
    }

    @SuppressWarnings("unchecked")
    static <T extends Component> T find(Container root, Class<T> type, Predicate<T> test) {
        for (Component c : root.getComponents()) {
            // Depth-first, the first match in component order wins; null if nothing matches.
            if (type.isInstance(c) && test.test((T) c)) return (T) c;
            if (c instanceof Container) {
                T found = find((Container) c, type, test);
                if (found != null) return found;
            }
        }
        return null;
    }

    static AbstractButton button(Container root, String text) {
        // Matches the button text exactly, so labels must be written as shown.
        return find(root, AbstractButton.class, b -> text.equals(b.getText()));
    }

    static void click(Component c) throws Exception {
        // A single left click at (3,3), dispatched straight to the component rather than through
        // the event queue.
        onEdt(() -> c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_CLICKED,
                System.currentTimeMillis(), 0, 3, 3, 1, false, MouseEvent.BUTTON1)));
    }

    /** Leaves a field as the user does, through the field's own focus listeners of ShowIt. */
    static void leave(JTextField tf, String text) throws Exception {
        onEdt(() -> {
            tf.setText(text);
            for (FocusListener l : tf.getFocusListeners()) {
                // Only ShowIt's own listeners get the synthetic focus-lost event; Swing's
                // listeners on the field are skipped.
                if (l.getClass().getName().startsWith("de.zalvitro")) l.focusLost(new FocusEvent(tf, FocusEvent.FOCUS_LOST));
            }
        });
    }

    /** Answers, from another thread, the next modal dialog with this title. */
    static Thread answer(String title, Consumer<JDialog> action) {
        Thread t = new Thread(() -> {
            // Polls every 50 ms for up to 200 rounds, about ten seconds; if no dialog appears the
            // thread ends and the action never runs.
            for (int i = 0; i < 200; i++) {
                for (Window w : Window.getWindows()) {
                    if (w instanceof JDialog && w.isShowing() && title.equals(((JDialog) w).getTitle())) {
                        // The action runs on the event thread; the poller returns right after
                        // posting it, so a join waits for the find, not for the action.
                        EventQueue.invokeLater(() -> action.accept((JDialog) w));
                        return;
                    }
                }
                try {
                    Thread.sleep(50);
                } catch (InterruptedException ex) {
                    return;
                }
            }
        });
        t.start();
        return t;
    }

    /** Paints a component onto white and counts the pixels near the given colour. */
    static int pixels(JComponent c, Color col) throws Exception {
        // The component must already have a non-zero size, or the image cannot be created.
        BufferedImage img = new BufferedImage(c.getWidth(), c.getHeight(), BufferedImage.TYPE_INT_RGB);
        onEdt(() -> {
            Graphics2D g = img.createGraphics();
            g.setColor(Color.white);
            g.fillRect(0, 0, img.getWidth(), img.getHeight());
            c.paint(g);
            g.dispose();
        });
        int count = 0;
        for (int x = 0; x < img.getWidth(); x++) {
            for (int y = 0; y < img.getHeight(); y++) {
                Color p = new Color(img.getRGB(x, y));
                // With a null colour every non-white pixel counts; otherwise the channel
                // differences must add up to less than 60, so (250,10,10) counts as red with
                // 5+10+10 = 25.
                if (col == null ? !p.equals(Color.white)
                        : Math.abs(p.getRed() - col.getRed()) + Math.abs(p.getGreen() - col.getGreen())
                          + Math.abs(p.getBlue() - col.getBlue()) < 60) count++;
            }
        }
        return count;
    }

    JComponent drawArea() {
        return field(view, "drawArea");
    }
}
