package de.zalvitro.showit;

import java.awt.BasicStroke;

public class LineEnum extends Enum {
  
    // Predefined instances and instances variables

     public static final LineEnum AS_IS = new LineEnum("- as is -", null);
     public static final LineEnum NONE = new LineEnum("- none -", null);
     public static final LineEnum SOLID = new LineEnum("solid", null);
     public static final LineEnum DASHED = new LineEnum("dashed", new float[]{10,7});
     public static final LineEnum PUNCTUATED = new LineEnum("punctuated", new float[]{3,3});
     static final LineEnum[] LINES = new LineEnum[] {AS_IS, NONE, SOLID, DASHED, PUNCTUATED};
  
     /**
      * Holds one cached stroke per sizeIndex, so sizeIndex must be below SIZES.length-1.
      * Transient, since strokes are not serializable; a symbol read back resolves to the constant.
      */
     final transient BasicStroke[] lineStrokes = new BasicStroke[ SizeEnum.SIZES.length-1];

     final float[] lineDash;
  
    // Constructor
    
     public LineEnum( String name, float[] dash) {
        super(name);
        lineDash = dash;
     }

    // Methods
  
    /*
     * Stroke for this line style.
     * @arg sizeSymbol decides the linewidth of the Stroke
     * @return the corresponding BasicStroke (the first time defined, then stored) 
     */
     BasicStroke getLineStroke( SizeEnum sizeSymbol) {
        // AS_IS must be resolved to a concrete line style before a stroke is requested.
        if (this==AS_IS) throw new IllegalArgumentException();
        if( this==NONE) return null;
        
        // Strokes are built on first use and then reused. Every plot with the same style and size
        // gets the same BasicStroke.
        BasicStroke result = lineStrokes[ sizeSymbol.sizeIndex];
        if( result==null) {
            if( this==AS_IS || this==NONE) result=null;
            else if( this==SOLID) 
                result = new BasicStroke(sizeSymbol.lineWidth, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL);
            else
                result = new BasicStroke(sizeSymbol.lineWidth, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 1f, lineDash, 0f);
            lineStrokes[ sizeSymbol.sizeIndex] = result;
        }
        return result;
    }
}
