/*
 * Marker symbols for plots, each pairing a name with a base Shape and a filled flag, and handing
 * out that shape scaled to a SizeEnum. The static block builds the base outlines centered on the
 * origin, then creates the constants; each filled variant shares the very same Shape object as its
 * outline variant. getMarkerShape scales the base shape on the first request for each size and
 * caches the result in markerShapes. NONE yields null, while AS_IS and AUTOMATIC are rejected with
 * an exception.
 */
package de.zalvitro.showit;

import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;

public class MarkerEnum extends Enum {
  
    // Predefined instances and instance variables

     public static final MarkerEnum AS_IS = new MarkerEnum("- as is -", null, false);
     public static final MarkerEnum AUTOMATIC = new MarkerEnum("- automatic -", null, false);
      public static final MarkerEnum NONE = new MarkerEnum("- none -", null, false);
     public static final MarkerEnum CIRCLE;
     public static final MarkerEnum SQUARE;
     public static final MarkerEnum DIAMOND;
     public static final MarkerEnum TRIANGLE;
     public static final MarkerEnum RECTANGLE;
     public static final MarkerEnum CROSS;
     public static final MarkerEnum ASTERIX;
     public static final MarkerEnum PLUS;

     public static final MarkerEnum FILLED_CIRCLE;
     public static final MarkerEnum FILLED_SQUARE;
     public static final MarkerEnum FILLED_DIAMOND;
     public static final MarkerEnum FILLED_TRIANGLE;
     public static final MarkerEnum FILLED_RECTANGLE;

     /**
      * This order fills the settings dialog's marker combo box: the three special entries first,
      * then the outlines, then the filled shapes.
      */
     static MarkerEnum[] MARKERS;

    final Shape[] markerShapes;
    final boolean markerFilled;

     static {
        // Every shape is centered on the origin, so scaling about the origin keeps it centered on
        // the point where it is drawn.
        Shape circle = new Ellipse2D.Float(-4.0f, -4.0f, 8.0f, 8.0f);
        Shape square = new Rectangle( -4, -4, 8, 8);
        GeneralPath diamond = new GeneralPath();
        diamond.moveTo(-5, 0);
        diamond.lineTo(0, -5);
        diamond.lineTo(5, 0);
        diamond.lineTo(0, 5);
        diamond.lineTo(-5, 0);
        GeneralPath triangle = new GeneralPath();
        triangle.moveTo(5, 5);
        triangle.lineTo(-5, 5);
        triangle.lineTo(0, -5);
        triangle.lineTo(5, 5);
        Shape rectangle = new Rectangle( -5, -3, 10, 5);
        GeneralPath cross = new GeneralPath();
        // Cross, asterix and plus are pairs of open lines started by moveTo; they are created
        // unfilled and make sense only when stroked.
        cross.moveTo(-4, -4);
        cross.lineTo(4, 4);
        cross.moveTo(-4, 4);
        cross.lineTo(4, -4);
        GeneralPath asterix = new GeneralPath();
        asterix.moveTo(-4, -3);
        asterix.lineTo(4, 3);
        asterix.moveTo(-4, 3);
        asterix.lineTo(4, -3);
        asterix.moveTo(0, -5);
        asterix.lineTo(0, 5);
        GeneralPath plus = new GeneralPath();
        plus.moveTo(-5, 0);
        plus.lineTo(5, 0);
        plus.moveTo(0, -5);
        plus.lineTo(0, 5);
        CIRCLE = new MarkerEnum("circle", circle, false);
        SQUARE = new MarkerEnum("square", square, false);
        DIAMOND = new MarkerEnum("diamond", diamond, false);
        TRIANGLE = new MarkerEnum("triangle", triangle, false);
        RECTANGLE = new MarkerEnum("rectangle", rectangle, false);
        CROSS = new MarkerEnum("cross", cross, false);
        ASTERIX = new MarkerEnum("asterix", asterix, false);
        PLUS = new MarkerEnum("plus", plus, false);
        FILLED_CIRCLE = new MarkerEnum("filled circle", circle, true);
        FILLED_SQUARE = new MarkerEnum("filled square", square, true);
        FILLED_DIAMOND = new MarkerEnum("filled diamond", diamond, true);
        FILLED_TRIANGLE = new MarkerEnum("filled triangle", triangle, true);
        FILLED_RECTANGLE = new MarkerEnum("filled rectangle", rectangle, true);
        MARKERS = new MarkerEnum[] {AS_IS, AUTOMATIC, NONE, CIRCLE, SQUARE, 
            DIAMOND, TRIANGLE, RECTANGLE, CROSS, ASTERIX, PLUS,
            FILLED_CIRCLE, FILLED_SQUARE, FILLED_DIAMOND, FILLED_TRIANGLE, FILLED_RECTANGLE};
    }

    // Constructor

     private MarkerEnum( String name, Shape shape, boolean filled) {
        super(name);
        // One cache slot per size index, so each sizeIndex passed in must stay below
        // SIZES.length-1.
        markerShapes = new Shape[ SizeEnum.SIZES.length-1];
        // Slot 2 holds the unscaled shape, so a size whose sizeIndex is 2 gets it back directly,
        // without a transform.
        markerShapes[ 2] = shape;     /* unscaled base shape */
        markerFilled = filled;
    }

    // Methods

    /*
     * Shape of this marker symbol.
     * @arg sizeSymbol decides the size of the Shape
     * @return the corresponding Shape (the first time defined, then stored) 
     */
     Shape getMarkerShape( SizeEnum sizeSymbol) {
        // Callers must map AS_IS and AUTOMATIC to a concrete marker before asking for a shape.
        if (this==AS_IS || this==AUTOMATIC) throw new IllegalArgumentException();
        if( this==NONE) return null;
        
        Shape result = markerShapes[ sizeSymbol.sizeIndex];
        if( result==null) {
            double s = sizeSymbol.markerSize;
            // Scales around the origin: for example, markerSize 1.5 turns the 8 by 8 circle into a
            // 12 by 12 one, still centered at 0,0, while the base in slot 2 stays untouched.
            result = AffineTransform.getScaleInstance(s, s).createTransformedShape( markerShapes[ 2]);
            // Later calls with the same size return this cached instance rather than building a
            // new one.
            markerShapes[ sizeSymbol.sizeIndex] = result;
        }
        return result;
    }
 }
