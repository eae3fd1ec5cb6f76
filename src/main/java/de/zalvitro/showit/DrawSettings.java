package de.zalvitro.showit;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.io.Serializable;

/**
 * Manages general drawing settings.
 */
abstract class DrawSettings implements Serializable {
	final static BasicStroke BASIC_STROKE = new BasicStroke(1f);
	private int runningCount;
	String label;
	ColorEnum colorSymbol;
	Color color;
	MarkerEnum markerSymbol;
	LineEnum lineSymbol;
	SizeEnum sizeSymbol;

	/**
	 * @param count running number used to pick automatic colors and markers.
	 */
	DrawSettings(int count) {
		runningCount = count;
		// Called from the constructor, so a subclass's own fields are not yet assigned when
		// setToDefault runs.
		setToDefault();
	}
	void copySettingsFrom(DrawSettings other) {
		label = other.label;
		colorSymbol = other.colorSymbol;
		color = other.color;
		markerSymbol = other.markerSymbol;
		lineSymbol = other.lineSymbol;
		sizeSymbol = other.sizeSymbol;
	}
	
	abstract void setToDefault();
	abstract String dialogTitle();
	abstract String originalName();
	
	/**
	 * Sets the label and every non-null symbol.
	 * @param cldef the color used if <code>cs</code> is <code>ColorEnum.SPECIAL</code>.
	 */
	void setDrawSettings(final String pl,
		ColorEnum cs, Color cldef,
		MarkerEnum ms,
		LineEnum ls,
		SizeEnum ss
	) {
		assert(
			cs != ColorEnum.SPECIAL || cldef != null
		);
		// The label is replaced even when null, which makes toString fall back to originalName.
		label = pl;
		if (cs != null) setColor(cs,cldef);
		if (ms != null) markerSymbol = ms;
		if (ls != null) lineSymbol = ls;
		if (ss != null) sizeSymbol = ss;
	}
	
	public String toString() { return label!=null?label:originalName(); }

	/**
	 * COLORS has 14 entries, 11 of them real: runningCount 12 gives index 3 + 12 % 11 = 4, which
	 * is RED.
	 */
	void setColor(ColorEnum sym, Color specialColor) {
		colorSymbol = sym;
		// automatic colors skip the first three pseudo colors
		if (colorSymbol == ColorEnum.AUTOMATIC) color = ColorEnum.COLORS[3+(runningCount % (ColorEnum.COLORS.length-3))].color;
		else if (colorSymbol == ColorEnum.SPECIAL) color = specialColor;
		else color = colorSymbol.color;
	}

	Color getColor(DrawSettings secondary) {
		// Fallback order is this setting, then the secondary one, then black.
		if (colorSymbol == ColorEnum.AS_IS) return secondary.colorSymbol == ColorEnum.AS_IS ? Color.black : secondary.color;
		return color;
		
	}
	
	private MarkerEnum getMarker() {
		return markerSymbol == MarkerEnum.AUTOMATIC
			? MarkerEnum.MARKERS[3+(runningCount % (MarkerEnum.MARKERS.length-3))]
			: markerSymbol
		;
	}
	MarkerEnum getMarker(DrawSettings secondary) {
		// Same fallback as colors, ending in CIRCLE; an automatic marker is resolved with the
		// running count of the settings it belongs to.
		if (markerSymbol == MarkerEnum.AS_IS) return secondary.markerSymbol == MarkerEnum.AS_IS
			? MarkerEnum.CIRCLE : secondary.getMarker();
		return getMarker();
	}
	Shape getMarkerShape(DrawSettings secondary) {
		return getMarker(secondary).getMarkerShape(getSize(secondary));
	}

	LineEnum getLine(DrawSettings secondary) {
		if (lineSymbol == LineEnum.AS_IS) return secondary.lineSymbol == LineEnum.AS_IS
			? LineEnum.SOLID : secondary.lineSymbol;
		return lineSymbol;
	}
	BasicStroke getLineStroke(DrawSettings secondary) {
		return getLine(secondary).getLineStroke(getSize(secondary));
	}
	
	/** Returns the bar width according to this and the secondary settings' value of {@link #sizeSymbol}. */
	int getBarWidth(DrawSettings secondary) { return getSize(secondary).barWidth; }
	private SizeEnum getSize(DrawSettings secondary) {
		if (sizeSymbol == SizeEnum.AS_IS) return secondary.sizeSymbol == SizeEnum.AS_IS
			? SizeEnum.NORMAL : secondary.sizeSymbol;
		return sizeSymbol;
	}

	void paintForLegend(Graphics2D g, FontMetrics fm) {
		// tpos is the text baseline and spos roughly its vertical middle: ascent 12 and leading 2
		// give tpos 13 and spos 9.
		int tpos = fm.getAscent()+fm.getLeading()/2;
		int spos = tpos-fm.getAscent()/2+2;
		g.drawString(toString(),26,tpos);
		// can modulate AA for individual plot elements here, too:
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setColor(colorSymbol == ColorEnum.AS_IS ? Color.black : getColor(this));

		// draw a small segment as the line symbol
		if (lineSymbol != LineEnum.AS_IS && lineSymbol != LineEnum.NONE) {
			g.setStroke(getLineStroke(this));
			g.drawLine(2,spos-3,22,spos+2);
		}
		if (markerSymbol != MarkerEnum.AS_IS && markerSymbol != MarkerEnum.NONE) {
			g.setStroke(BASIC_STROKE);
			// Moves the origin so the marker shape is drawn around (12, spos); the translation is
			// undone afterwards.
			g.translate(12,spos);
			Shape shape = getMarkerShape(this);
			if (getMarker(this).markerFilled) g.fill(shape);
			else g.draw(shape);
			g.translate(-12,-spos);
		}
		// but draw a tilde if line symbol AND marker symbol are AS_IS
		if (lineSymbol == LineEnum.AS_IS && markerSymbol == MarkerEnum.AS_IS) g.drawString("~",7,tpos);
		// Switches antialiasing off rather than restoring the value it had before.
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
	}
}
