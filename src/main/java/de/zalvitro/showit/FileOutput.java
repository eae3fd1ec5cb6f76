package de.zalvitro.showit;

import com.sun.image.codec.jpeg.JPEGCodec;
import com.sun.image.codec.jpeg.JPEGEncodeParam;
import com.sun.image.codec.jpeg.JPEGImageEncoder;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

/** FileOutput is an object wrapper to the JFileChooser file selection dialog,
  * using its inherited showSaveDialog() or showOpenDialog() to display. 
  * There is only one instance of FileOutput per Virtual Machine - 
  * use FileOutput.<br><code>sharedDialog(fileFilter, dialogTitle, defaultFileName)</code><br> 
  * to access this instance.
  * In addition to inheriting JFileChooser methods, this class provides 
  * a method to make a hardcopy as .jpg. 
  */
public class FileOutput extends JFileChooser {
  
    /**
     * Icons are loaded at class initialization from paths relative to this class's package.
     */
    public static ImageIcon OPEN16 = new ImageIcon(FileOutput.class.getResource("gifs/open16.gif"));
    public static ImageIcon SAVE16 = new ImageIcon(FileOutput.class.getResource("gifs/save16.gif"));
    public static ImageIcon SAVE24 = new ImageIcon(FileOutput.class.getResource("gifs/save24.gif"));
    public static ImageIcon SAVEAS16 = new ImageIcon(FileOutput.class.getResource("gifs/saveAs16.gif"));
  
    private static FileOutput FD = null;

    public static MyFileFilter JPG_FILTER = new MyFileFilter("Images", ".jpg");
    public static MyFileFilter TXT_FILTER = new MyFileFilter("Text files", ".txt");
    public static MyFileFilter HTML_FILTER = new MyFileFilter("HTML files", new String[]{".htm", ".html"});
    public static MyFileFilter VSE_FILTER = new MyFileFilter("ZalviTro simulation runs", ".vse");

    /** Sets the shared FileOutput instance's title, file name and filter, then returns it.
      */
    public static FileOutput sharedDialog(MyFileFilter filter, String dialogTitle, String proposedFileName) {
        if (FD==null) {
            FD=new FileOutput();
            FD.setFileSelectionMode(JFileChooser.FILES_ONLY);
        }
        FD.setDialogTitle(dialogTitle);
        // Filters are cleared first, so filters from earlier calls do not pile up in the chooser.
        FD.resetChoosableFileFilters();
        FD.setFileFilter(filter);
        // The filter's first suffix is appended, for example "run" with JPG_FILTER gives
        // "run.jpg". An empty name keeps the previously selected file.
        if (proposedFileName.length()>0) FD.setSelectedFile(new File(proposedFileName+filter.defaultSuffix()));
        return FD;
    }

    /** Private constructor, don't call explicitly - use <code>sharedDialog(MyFileFilter, String, String)</code> to access this object
      * @see #sharedDialog(MyFileFilter, String, String)
      */
    private FileOutput() {}

     /** Creates a jpg hardcopy of <code>comp</code> and writes it to the selected file.
       */
    public void hardcopyComponent(Component comp) {
        try (BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(getSelectedFile().getPath()))) {
            // TYPE_INT_RGB has no alpha channel. The background is cleared to white so unpainted
            // areas do not come out black. A zero width or height makes this constructor throw
            // IllegalArgumentException.
            BufferedImage img = new BufferedImage(comp.getWidth(), comp.getHeight(), BufferedImage.TYPE_INT_RGB);
            Graphics2D g2 = img.createGraphics();
            g2.setBackground(Color.white);
            g2.clearRect(0, 0, img.getWidth(), img.getHeight());
            comp.paint(g2);
            JPEGImageEncoder encoder = JPEGCodec.createJPEGEncoder(out);
            JPEGEncodeParam param = encoder.getDefaultJPEGEncodeParam(img);
            // Quality 1.0 is the highest JPEG quality. true forces baseline quantization tables.
            param.setQuality(1.0f, true);
            encoder.encode(img, param);
        }
        catch(IOException ex) {
            JOptionPane.showMessageDialog(comp, "Image not saved: " + ex.getMessage());
        }
    }
    
    /////////////// Containing FileFilter class ////////////////////////////////
    
    /**
    * The class FileOutput.MyFileFilter represents file suffices that will be accepted for the 
    * file selection dialog used by FileOutput.
    * @see FileOutput#JPG_FILTER
    */
    public static class MyFileFilter extends FileFilter {
        
        private String[] suffices;
        private String description;
            
        private MyFileFilter(String description, String suffix) {
            this(description, new String[]{suffix});
        }
    
        private MyFileFilter(String descr, String[] suff) {
            description = descr;
            suffices = suff;
            // The suffixes are appended to the description, for example "HTML files *.htm *.html".
            for( int i=0; i<suffices.length; i++) description += " *"+suffices[i];
        }
  
        public boolean accept( File f ) {
            // Directories must be accepted so the user can navigate into them.
            if ( f.isDirectory() ) return true;
            // The name is lowercased before matching, so suffixes must be given in lowercase.
            // "A.JPG" then matches ".jpg".
            String n = f.getName().toLowerCase();
            for( int i=0; i<suffices.length; i++) if (n.endsWith(suffices[i])) return true;
            return false;
        }
  
        public String getDescription() { return description; }

        /* Returns the first known suffix. */
        private String defaultSuffix() { 
            return suffices[0];
        }
    }
}
