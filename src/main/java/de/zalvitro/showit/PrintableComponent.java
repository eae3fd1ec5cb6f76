/*
 * Prints a Swing component as a single page. The no-argument print asks for page setup and then
 * shows a print dialog, with this object registered as the job's Printable. The job then calls the
 * three-argument print, which paints the component once at the page's printable origin.
 */
package de.zalvitro.showit;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

import javax.swing.ImageIcon;
import javax.swing.JComponent;

public class PrintableComponent implements Printable { // printing JComponent
  public static ImageIcon PRINT16 = new ImageIcon(
      PrintableComponent.class.getResource("gifs/print16.gif"));
  public static ImageIcon PRINT24 = new ImageIcon(
      PrintableComponent.class.getResource("gifs/print24.gif"));

  private JComponent comp;

  public PrintableComponent(JComponent c) {
    comp = c;
  }

  public void print() throws PrinterException {
    PrinterJob job = PrinterJob.getPrinterJob();
    PageFormat format = job.pageDialog(job.defaultPage());
    job.setPrintable(this, format);
    if (job.printDialog()) job.print();
  }

  public int print(Graphics g, PageFormat f, int pagenum) {
    // Only page index 0 exists, so the job stops after one page.
    if (pagenum > 0) return Printable.NO_SUCH_PAGE;

    Graphics2D g2 = (Graphics2D) g;
    g2.translate(f.getImageableX(), f.getImageableY());
    // Paints at the component's own size, with no scaling to fit the page.
    comp.paint(g2);
    return Printable.PAGE_EXISTS;
  }
}
