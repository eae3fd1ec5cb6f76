import java.awt.EventQueue;

import javax.swing.JFrame;

import de.zalvitro.showit.DataCollection;
import de.zalvitro.showit.PlotView;

/**
 * Shows two data sources growing live in a PlotView. After the build, start it with
 * java -cp target/classes example/ShowItExample.java
 */
public class ShowItExample {

    /** The data class: ShowIt plots its public numeric fields and the elements of final arrays. */
    public static class Measurement {
        public long time;
        public double temperature;
        public double pressure;
        public int count;
        public final double[] values = new double[3];
    }

    public static void main(String[] args) throws Exception {
        final DataCollection collection = new DataCollection(new Class[]{Measurement.class});
        collection.initializeDataList("sensor A", Measurement.class);
        collection.initializeDataList("sensor B", Measurement.class);

        final PlotView view = new PlotView(collection);
        EventQueue.invokeAndWait(() -> {
            // variables: 0 time, 1 temperature, 2 pressure, 3 count, 4..6 values #1..#3
            view.configureSelectedData(Measurement.class, new int[]{1, 2}, 0, new int[]{0, 1}, true);
            view.configureAxisTitle(PlotView.BOTTOM_AXIS, "Time", "s");
            view.configureAxisTitle(PlotView.LEFT_AXIS, "Reading", null);
            JFrame frame = new JFrame("ShowIt example");
            frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
            frame.getContentPane().add(view);
            frame.setSize(900, 600);
            frame.setVisible(true);
        });

        for (int i = 0; i < 600; i++) {
            for (int s = 0; s < 2; s++) {
                Measurement m = new Measurement();
                m.time = i;
                m.temperature = 20 + 5 * Math.sin(i / 20.0 + s);
                m.pressure = 10 + i / 30.0 + 3 * s;
                m.count = i % 10;
                for (int k = 0; k < m.values.length; k++) m.values[k] = k * s + Math.cos(i / 15.0);
                collection.addData(s == 0 ? "sensor A" : "sensor B", m);
            }
            Thread.sleep(100);
        }
    }
}
