package de.zalvitro.showit;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.Format;
import java.text.SimpleDateFormat;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

@SuppressWarnings("serial")
class Axis
		extends JComponent
		implements Serializable
{
// Data

	private static final int GAP = 6;

// Attributes

static final Color DEFAULT_GRID_COLOR = new Color(150, 150, 255);
static final int MAX_NUMBER_TICKS = 1000;

	// The position of this axis relative to the view.
	private int position;
	// True for horizontal axes; decides about extension and thickness direction.
	boolean isX;
	private boolean isOpposite;
	private boolean isMirrored;

	/* `lowValue` and `highValue` track the range of the data values;
	 * they are reset only in ADAPTING mode.
	 */
	private double lowValue, highValue;

	// The minimum size is determined automatically on update of settings.
	private Dimension minimumSize;
	
	/* Pixels per unit. It is computed from setts.pixels and setts.unit
	 * (manual scaling) or from axis size and low-high range (autoscaling).
	 * It never includes the direction -- use setts.sign for that.
	 */
	private double scale;
	
	/* The axis lies from coordinate zero to extension.
	 */
	private int extension;
	
	/* The size of the component perpendicular to the axis.
	 */
	private int thickness;
	
	/* Maps the axis coordinate space (axis along x, ticks towards positive y)
	 * onto the component: rotated for vertical axes, flipped for opposite axes.
	 */
	private AffineTransform transform;

	/* Inclination of the value labels.
	 */
	private float valuesInclination; // in radians

	/* Rotation of the value labels, used to measure the extent of the
	 * rotated labels by transforming the four corners of their rectangle.
	 */
	private AffineTransform rotation;

	// These are allocated once, then reused for computations and drawing.
	private MajorTicksIterator majorTicks;
	private MinorTicksIterator minorTicks;

	/* Label that is used if the axis title is empty.
	 */
	String label;

	// An error message if scale can not be computed, or null if all is fine!
        private String errorMsg;

// Settings

	private FontMetrics fontMetrics; //cache (accessed rather often)
	private AxisSettings setts;

// --------------------------------------------------------------------------
// Organization

// Logarithm of x to the given base
private static double ln(double base, double x)
{
	return Math.log(x) / Math.log(base);
}

Axis(View view, int pos)
{
	setToolTipText("click here to edit axis settings");

	baseView = view;

	position = pos;
	// Bottom and top axes are horizontal, right and top are opposite, left and top are mirrored;
	// the top axis is all three.
	isX = (position == PlotView.BOTTOM_AXIS || position == PlotView.TOP_AXIS);
	isOpposite = (position == PlotView.RIGHT_AXIS || position == PlotView.TOP_AXIS);
	isMirrored = (position == PlotView.LEFT_AXIS || position == PlotView.TOP_AXIS);

	// isX must be set before this, because the settings constructor calls setReversed, which reads
	// isX.
	setts = new AxisSettings(this);
	
	majorTicks = new MajorTicksIterator();
	minorTicks = new MinorTicksIterator();

	label = "";
	
	rotation = new AffineTransform();
	// Needs setts for the angle; rotation must exist before updateFont measures rotated labels.
	updateRotation();
	transform = new AffineTransform();

	minimumSize = new Dimension();
	// Must come last: computing the minimum size uses fontMetrics, majorTicks, rotation and
	// minimumSize.
	updateFont(new Font("sansserif", Font.PLAIN, 10));

	addMouseListener(new MouseAdapter()
	{
		@Override
		public void mouseClicked(MouseEvent ev)
		{
			// pop up dialog
			AxisDialog.getSharedInstance( SwingUtilities.getWindowAncestor(Axis.this) )
			          .show(setts);
		}
	});
}

final boolean isAutoscaling()
{
	return setts.autoscaling;
}

//--- The minimum size

@Override public final Dimension getMinimumSize()
{
	return minimumSize;
}

private View baseView;

// --------------------------------------------------------------------------
// Configuration

void configureTitle(String title, String unitLabel)
{
	setts.axisTitle = title;
	setts.unitLabel = unitLabel;
	repaint();
}

/* The format may be null, but otherwise must be a DecimalFormat or a
 * SimpleDateFormat.
 */
void configureTicks(Format format, int angle,
                    int minorIntervals, int majorTickDisplay, int minorTickDisplay)
{
	if(format != null)
	{
		if(format instanceof DecimalFormat)
		{
			setts.numFormat = (DecimalFormat)format;
			setts.dateTimeAxis = false;
		}
		else
		{
			assert format instanceof SimpleDateFormat;
			setts.dateFormat = (SimpleDateFormat)format;
			setts.dateTimeAxis = true;
		}
	}

	// Keeps the angle invariant of AxisSettings. A minorIntervals of 0 or 1 yields no minor ticks,
	// since the minor iterator stops before minorIntervals - 1.
	setts.angle = Math.min(90, Math.max(-90, angle));
	setts.minorIntervals = Math.min(25, Math.max(0, minorIntervals));
	setts.majorTickDisplay = majorTickDisplay;
	setts.minorTickDisplay = minorTickDisplay;
	applySettings();
}

// Configure settings related to subsidiary lines from the main View dialogue.
void configureSubsidiaryLines(String lineType, Color baseLineColor, Color gridColor)
{
	setts.lineType = lineType;
	if(baseLineColor == null)
		baseLineColor = Color.black;
	setts.baseLineColor = baseLineColor;
	if(gridColor == null)
		gridColor = DEFAULT_GRID_COLOR;
	setts.gridColor = gridColor;
	// The minor grid color is always derived from the grid color, never set on its own.
	setts.minorGridColor = gridColor.brighter();
	baseView.repaint();
}

void configureBounds(AxisBoundsPolicy mode, double lowerBound, double upperBound)
{
	assert lowerBound < upperBound;

	setts.rangeMode = mode;
	setts.lowerBound = lowerBound;
	setts.upperBound = upperBound;
	// Runs after the bounds are stored, because the cap on the manual unit depends on their range.
	setts.checkManualUnit();
	applySettings();
}

/* `unitOrBase` is the logarithm base for a logarithmic scale, otherwise the
 * manual unit (a value <= 0 selects the automatic unit).
 * `pixels` <= 0 selects autoscaling.
 */
void configureScale(boolean isLog, double unitOrBase, int pixels, boolean reverse)
{
	setts.logarithmic = isLog;
	if(isLog)
	{
		// Clamped so the base is at least 2.
		setts.logBase = Math.max(2, unitOrBase);
	}
	else
	{
		setts.manualUnit = unitOrBase > 0.;
		if(unitOrBase > 0.)
		{
			setts.unit = unitOrBase;
			setts.checkManualUnit();
		}
	}
	setts.autoscaling = pixels <= 0;
	if(pixels > 0)
	{
		// Manual pixels per unit are clamped to 4..500; other values are ignored while
		// autoscaling.
		setts.pixels = Math.max(Math.min(pixels, 500), 4);
	}
	setts.setReversed(reverse);
	applySettings();
}

// --------------------------------------------------------------------------
// Transformation

//--- Tracking a range

final void resetHighAndLow()
{
	// Infinite start values let the first adaptHighAndLowValue call set both ends.
	lowValue = +Double.POSITIVE_INFINITY;
	highValue = -Double.POSITIVE_INFINITY;
}

final void mayResetHighAndLow()
{
	if(setts.rangeMode == AxisBoundsPolicy.ADAPTING)
		resetHighAndLow();
}

/**
 * Returns true only if val widened the tracked range; NaN compares false and never changes it.
 */
final boolean adaptHighAndLowValue(double val)
{
	boolean change = false;

	if(val > highValue)
	{
		highValue = val;
		change = true;
	}
	if(val < lowValue)
	{
		lowValue = val;
		change = true;
	}
	return change;
}

//--- Range and values policy

/**
 * @return If scale changed -- i.e. low bound, high bound or (main) unit.
 */
private boolean computeBoundsAndUnit()
{
	// Remember previous settings so if nothing changed we can skip visual update
	double oldLow = setts.lowerBound, oldHigh = setts.upperBound, oldUnit = setts.unit;

	errorMsg = null;  //optimistic assumption

	double low, high;

	// Set initial low, high in this variables
	if(setts.rangeMode == AxisBoundsPolicy.FIXED)
	{
		low = oldLow;
		high = oldHigh;
	}
	else
	{
		low = lowValue;
		high = highValue;
	}

	// Round the low and high values outward to the unit grid
	if(setts.logarithmic)
	{
		double x;

		// Rounds outward to whole powers of the base, e.g. base 10 with data 0.03..250 gives
		// 0.01..1000.
		x = Math.floor(ln(setts.logBase, low));
		low = Math.pow(setts.logBase, x);
		x = Math.ceil(ln(setts.logBase, high));
		high = Math.pow(setts.logBase, x);

		//NaN considered nonpositive
		if(low <= 0. || Double.isNaN(low))
		{
			errorMsg = "Cannot display non-positive values on logarithmic scale!";
			// A degenerate 1..1 range; drawAxisLabel then shows errorMsg in red instead of the
			// title.
			low = high = 1.;
		}
	}
	else if(setts.manualUnit)
	{
		// E.g. data 3..87 with unit 20 gives bounds 0..100.
		low = Math.floor(low / setts.unit) * setts.unit;
		high = Math.ceil(high / setts.unit) * setts.unit;
	}
	else
	{
		double range = high - low;
		// E.g. data 3..87: mag 10 gives 0..90 (unit 2), then 0..100 with norm 20 (unit 5), then
		// 0..100 with norm 50 (unit 10). This does not exceed 10*mag, so the result is unit 10 and
		// bounds 0..100.
		// Equal values give a range of 0, whose magnitude is taken as 1 so the bounds stay finite.
		double mag = Math.pow(10., Math.floor(Math.log10(range == 0. ? 1. : range)));
		this.setts.unit = 0.2 * mag;
		double norm = mag;
		low = Math.floor(low / norm) * norm;
		high = Math.ceil(high / norm) * norm;
		if(high - low > 2. * mag)
		{
//--- Range exceeds 2 magnitudes - trying a norm of 2
			this.setts.unit = 0.5 * mag;
			norm = 2. * mag;
			low = Math.floor(low / norm) * norm;
			high = Math.ceil(high / norm) * norm;
			if(high - low > 5. * mag)
			{
//--- Range exceeds 5 magnitudes - trying a norm of 5
				this.setts.unit = 1. * mag;
				norm = 5. * mag;
				low = Math.floor(low / norm) * norm;
				high = Math.ceil(high / norm) * norm;
				if(high - low > 10. * mag)
				{
//--- Range exceeds 10 magnitudes - using a norm of 10
					this.setts.unit = 2. * mag;
					norm = 10. * mag;
					low = Math.floor(low / norm) * norm;
					high = Math.ceil(high / norm) * norm;
				}
			}
		}
	}

	// Fixed bounds stay as configured; only the unit follows from them.
	if(setts.rangeMode == AxisBoundsPolicy.FIXED)
	{
		low = oldLow;
		high = oldHigh;
	}

	this.setts.lowerBound = low;
	this.setts.upperBound = high;
	// A manual unit is raised as the data widen the bounds, to at most MAX_NUMBER_TICKS intervals.
	if(!setts.logarithmic)
		setts.checkManualUnit();
	// Compared with the values on entry, so callers can skip relayout when nothing moved.
	return low != oldLow || high != oldHigh || setts.unit != oldUnit;
}

//--- Related geometry routines: minimum size and shape, scaling, mapping

private void computeMinimumSizeAndManualScale()
{
	Point2D.Float p = new Point2D.Float();

	float h = fontMetrics.getAscent();
	float valuesHeight = 0.f;

	// Compute the maximal extension of the rotated labels
	majorTicks.init();
	while(majorTicks.hasNext())
	{
		float w = fontMetrics.stringWidth(setts.formatValue(majorTicks.next()));
		p = inclinedRectExtension(h, w, p);
		valuesHeight = Math.max(valuesHeight, p.y);
	}

	// A negative tick display draws on the plot, so it adds no thickness here.
	int thk = Math.max(0, setts.majorTickDisplay) + Math.round(valuesHeight) + GAP
			+ Math.round(fontMetrics.getHeight() + fontMetrics.getLeading()) + GAP;

	// Defaults to 20
	int ext = 20;
	if(!isAutoscaling())  //manual
	{
		if(setts.logarithmic)
		{
			// Scale is pixels per power of the base, e.g. 0.01..1000 in base 10 at 50 pixels gives
			// 5*50+1 = 251.
			ext = (int)Math.round(ln(setts.logBase, setts.upperBound / setts.lowerBound)
			                      * setts.pixels) + 1;
			scale = setts.pixels;
		}
		else
		{
			// E.g. 0..100 with unit 10 at 50 pixels gives 501 pixels, with a scale of 5 pixels per
			// value unit.
			ext = (int)Math.round((setts.upperBound - setts.lowerBound) / setts.unit
			                      * setts.pixels) + 1;
			scale = setts.pixels / setts.unit;
		}
		ext = Math.max(ext, 20);
	}
	// (for autoscaling the scale is computed in updateTransformation())

	if(isX)
		minimumSize.setSize(ext, thk);
	else
		minimumSize.setSize(thk, ext);
}

/** Compute and update the scaling factor (when autoscaling) and the affine
    transformation of this axis.
    This method must be called every time the axis's dimensions change.
*/
final void updateTransformation()
{
	// Minus 1, so the last pixel index equals extension and map(upperBound) lands on it.
	extension = (isX ? getWidth() : getHeight()) - 1;
	thickness = (isX ? getHeight() : getWidth()) - 1;

	if(isAutoscaling())
	{
		if(setts.logarithmic)
		{
			scale = extension / ln(setts.logBase, setts.upperBound / setts.lowerBound);
		}
		else  //linear (manual cases don't reach here)
		{
			// Equal bounds would divide by zero; scale 1 is used instead.
			scale = setts.upperBound == setts.lowerBound
			        ? 1. : extension / (setts.upperBound - setts.lowerBound);
		}
	}

	transform.setToIdentity();  //reuse the object

	if (!isX)  //rotated coordinate space for y axis
	{
		// Axis x runs down the component; tick direction y points left from the right edge.
		transform.translate(thickness, 0.);
		transform.rotate(Math.PI / 2.);
	}

	if(isOpposite)  //turned upside down
	{
		// Mirrors y to thickness - y, so the base line sits on the far edge next to the plot.
		transform.translate(0., thickness);
		transform.scale(1., -1.);
	}
}

/** Maps a value to its pixel position on the axis, rounded to int.
*/
final int map(double v)
{
	//result is now the (positive) pixel index position
	int result = (int)Math.round(scale * (setts.logarithmic ? ln(setts.logBase, v / setts.lowerBound)
	                                     : v - setts.lowerBound));
	// a negative sign counts from the other end of the axis
	if(setts.sign < 0)
		result = extension - result;
	// E.g. bounds 0..100, scale 5, v 30 gives 150, or 350 on a 500 pixel axis with sign -1.
	return result;
}

//--- Delegates for FontMetrics/ Screen layout

private void updateRotation()
{
	// Degrees to radians. Vertical axes subtract 90 degrees to offset their rotated coordinate
	// space, so angle 0 still reads horizontally.
	valuesInclination = setts.angle / 180.f * (float)Math.PI;
	if(!isX)
		valuesInclination -= Math.PI / 2.;
	rotation = AffineTransform.getRotateInstance(valuesInclination);
}

void updateFont(Font font)
{
	setFont(font);
	fontMetrics = getFontMetrics(font);
	computeMinimumSizeAndManualScale();
}

void updateRange()
{
	// Relayout happens only when bounds or unit changed, to avoid needless revalidation.
	if(computeBoundsAndUnit())
	{
		computeMinimumSizeAndManualScale();
		revalidate();
		repaint();
	}
}

/* Applies modified settings to the axis: recomputes rotation, range and
 * minimum size, then lets the view update all data.
 */
void applySettings()
{
	// Rotation first, because the minimum size measures rotated labels. The view refills the range
	// last.
	updateRotation();
	mayResetHighAndLow();
	computeBoundsAndUnit();
	computeMinimumSizeAndManualScale();
	revalidate();
	repaint();

	baseView.updateAllData();  //to retrieve a range
}

// --------------------------------------------------------------------------
// Rendering

@Override public void paintComponent(Graphics g)
{
	super.paintComponent(g);
	Graphics2D g2 = (Graphics2D)g;

	drawTicks(g2);
	drawAxisLabel(g2);
}

private void drawTicks(Graphics2D g)
{
	g.setFont(getFont());
	g.setColor(getForeground());
// Install the new orientation/location:
	g.transform(transform);
	g.drawLine(map(setts.lowerBound), 0, map(setts.upperBound), 0);

// Turn on antialiasing for text that is not axis-aligned
	if(setts.angle % 90 != 0)
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
		                   RenderingHints.VALUE_TEXT_ANTIALIAS_ON);

	Point2D.Float p = new Point2D.Float();

// First tick and label
	majorTicks.init();
	// The lower bound always comes first, so minor ticks are drawn after their major tick.
	double v = majorTicks.next();
	drawMajorTick(g, v, p, true, false);

// Subsequent ticks and labels
	while(majorTicks.hasNext())
	{
// Scan minor division intervals
		if(setts.minorTickDisplay > 0)
		{
			minorTicks.init(v);
			while(minorTicks.hasNext())
			{
				int pos = map(minorTicks.next());
				g.drawLine(pos, 0, pos, setts.minorTickDisplay);
			}
		}

		v = majorTicks.next();
		drawMajorTick(g, v, p, false, !majorTicks.hasNext());
	}

// Turn off antialiasing
	g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
	                   RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
}

private void drawMajorTick(Graphics2D g, double v, Point2D.Float p, boolean isFirst, boolean isLast)
{
// Draw a tick mark
	int pos = map(v);
	if(setts.majorTickDisplay > 0)
		g.drawLine(pos, 0, pos, setts.majorTickDisplay);

// Compute label string and its position
	String text = setts.formatValue(v);
	p.setLocation(pos, Math.max(0, setts.majorTickDisplay) + 2);

	float x = p.x, y = p.y;
	float h = fontMetrics.getAscent();
	float w = fontMetrics.stringWidth(text);
	p = inclinedRectExtension(h, w, p);

	// keep the first and last label inside the axis
	if(isFirst)
		x += setts.sign * p.x / 2.f;  // +1 or -1
	else if(isLast)
		x -= setts.sign * p.x / 2.f;  // --//--

	y += p.y / 2.f;

	// Undone in reverse order below, so the next tick starts in plain axis space again. On
	// opposite axes the flip keeps text from being mirrored.
	g.translate(x, y);
	if(isOpposite)
		g.scale(1., -1.);

	g.rotate(valuesInclination);
	g.drawString(text, -w/2.f, h/2.f - 2.f);
	g.rotate(-valuesInclination);

	if(isOpposite)
		g.scale(1., -1.);
	g.translate(-x, -y);
}

// --- Extent of a rotated value label

/* Transforms the four corners of the unrotated label rectangle and returns
 * the width and height of the rectangle enclosing the rotated label.
 */
private Point2D.Float inclinedRectExtension(float h, float w, Point2D.Float p)
{
	// Reuses p and returns it, so the caller's previous result is overwritten. E.g. w 40, h 10 at
	// 90 degrees gives 10 by 40.
	p.setLocation(0.f, 0.f);
	rotation.transform(p, p);
	float minX = (float)p.getX(), maxX = minX;
	float minY = (float)p.getY(), maxY = minY;

	p.setLocation(0.f, h);
	rotation.transform(p, p);
	minX = Math.min(minX, p.x);
	maxX = Math.max(maxX, p.x);
	minY = Math.min(minY, p.y);
	maxY = Math.max(maxY, p.y);

	p.setLocation(w, 0.f);
	rotation.transform(p, p);
	minX = Math.min(minX, p.x);
	maxX = Math.max(maxX, p.x);
	minY = Math.min(minY, p.y);
	maxY = Math.max(maxY, p.y);

	p.setLocation(w, h);
	rotation.transform(p, p);
	minX = Math.min(minX, p.x);
	maxX = Math.max(maxX, p.x);
	minY = Math.min(minY, p.y);
	maxY = Math.max(maxY, p.y);

	p.setLocation(maxX - minX, maxY - minY);
	return p;
}

//--- Drawing the Axis Label

private void drawAxisLabel(Graphics2D g)
{
	String s;

	//some error occurred? display it
	if(errorMsg != null)
	{
		s = errorMsg;
		g.setColor(Color.red);
	}
	else
	{
		// An empty title falls back to label; a non-empty unit is appended in brackets, e.g. "Time
		// [s]".
		StringBuilder sb = new StringBuilder(setts.axisTitle);
		if(sb.length() == 0)
			sb.append(label);
		if(setts.unitLabel.length() != 0)
		{
			sb.append(' ');
			sb.append('[');
			sb.append(setts.unitLabel);
			sb.append(']');
		}
		s = sb.toString();
	}

	g.setFont(getFont().deriveFont(Font.BOLD));
	if(isOpposite)
	{
		g.translate(extension/2 - fontMetrics.stringWidth(s)/2,
			thickness - fontMetrics.getAscent() - GAP);
		// Undoes the opposite-axis flip of transform so the title is not mirrored.
		g.scale(1., -1.);
		g.drawString(s, 0, 0);
	}
	else
	{
		g.drawString(s,
			extension/2 - fontMetrics.stringWidth(s)/2,
			thickness - fontMetrics.getDescent() - fontMetrics.getLeading() - GAP);
	}
	// Restore font
	g.setFont(getFont());
}

// --------------------------------------------------------------------------
// Painting routines for drawing onto the plot component

final void drawMinorGridOn(JComponent d, Graphics g)
{
	if(setts.lineType != PlotView.MINOR_GRID)
		return;

	int ext = isX ? d.getHeight() : d.getWidth();
	majorTicks.init();
	double v = setts.lowerBound;
	while(majorTicks.hasNext())
	{
		minorTicks.init(v);
		while(minorTicks.hasNext())
			drawGrid(g, minorTicks.next(), ext, false);
		v = majorTicks.next();
	}
}

final void drawMajorGridOn(JComponent d, Graphics g)
{
	if(setts.lineType != PlotView.MINOR_GRID && setts.lineType != PlotView.MAJOR_GRID)
		return;

	int ext = isX ? d.getHeight() : d.getWidth();
	majorTicks.init();
	// Do-while draws at least the lower-bound line.
	do
	{
		drawGrid(g, majorTicks.next(), ext, true);
	} while(majorTicks.hasNext());
}

// Ticks are drawn onto the plot only if a tick display is negative
final void drawTicksOn(JComponent d, Graphics g)
{
	// Returns unless some tick display is negative.
	if(setts.majorTickDisplay >= 0 && setts.minorTickDisplay >= 0)
		return;

	int ext = isX ? d.getHeight() : d.getWidth();

	majorTicks.init();
	double v = setts.lowerBound;
	drawTick(g, v, ext, true);
	while(majorTicks.hasNext())
	{
		minorTicks.init(v);
		while(minorTicks.hasNext())
			drawTick(g, minorTicks.next(), ext, false);
		v = majorTicks.next();
		drawTick(g, v, ext, true);
	}
}

final void drawBaseLineOn(JComponent d, Graphics g)
{
	// condition whether to draw or not
	int z = setts.logarithmic ? 1 : 0; // Cannot draw at zero on logarithmic scale..
	
	if(setts.lowerBound < z && setts.upperBound > z && setts.lineType != PlotView.NO_LINES)
	{
		int ext = isX ? d.getHeight() : d.getWidth();
		int pos = map(z);
		g.setColor(setts.baseLineColor);
		flexibleDrawLine(g, pos, 0, ext);
	}
}

// --------------------------------------------------------------------------
// Internal painting delegates

private void drawGrid(Graphics g, double v, int ext, boolean isMajor)
{
	int pos = map(v);
	if(isMajor)
	{
		g.setColor(setts.gridColor);  //is force-restored each time because used by whole plot
		flexibleDrawLine(g, pos, 0, ext);
	}

	else
	{
		g.setColor(setts.minorGridColor);
		flexibleDrawLine(g, pos, 0, ext);
	}
}

private void drawTick(Graphics g, double v, int ext, boolean isMajor)
{
	g.setColor(getForeground());  //is force-restored each time because used by whole plot
	int pos = map(v);
	if(isMajor)
	{
		// Negative displays point into the plot: mirrored axes start at edge 0, others at the far
		// edge ext.
		if(isMirrored)
			flexibleDrawLine(g, pos, 0, -setts.majorTickDisplay);
		else
			flexibleDrawLine(g, pos, ext, ext + setts.majorTickDisplay);
	}
	else
	{
		if(isMirrored)
			flexibleDrawLine(g, pos, 0, -setts.minorTickDisplay);
		else
			flexibleDrawLine(g, pos, ext, ext + setts.minorTickDisplay);
	}
}

/**
 * x is the position along this axis and y1..y2 run across it; the coordinates are swapped for
 * vertical axes.
 */
private void flexibleDrawLine(Graphics g, int x, int y1, int y2)
{
	if(isX)
		g.drawLine(x, y1, x, y2);
	else
		g.drawLine(y1, x, y2, x);
}

// --------------------------------------------------------------------------
// Tick iterators

/* Iterates the major tick values from the lower to the upper bound,
 * adding the unit (linear) or multiplying by the base (logarithmic).
 */
private class MajorTicksIterator
{
	int index;
	int count;
	double cursor;

	private void init()
	{
		// Rounded to absorb floating error. E.g. 0..100 with unit 10 gives count 10, i.e. 11
		// ticks; 0.01..1000 in base 10 gives 6 ticks.
		count = (int)Math.round(
			setts.logarithmic ? ln(setts.logBase, setts.upperBound / setts.lowerBound)
			            : (setts.upperBound - setts.lowerBound) / setts.unit
			);
		index = 0;
		cursor = setts.lowerBound;
	}

	private boolean hasNext()
	{
		return index <= count;
	}

	private double next()
	{
		double result = cursor;
		cursor = setts.logarithmic ? cursor * setts.logBase : cursor + setts.unit;
		index++;
		return result;
	}
}

/* Iterates the minor tick values following a major tick.
 */
private class MinorTicksIterator
{
	int index;
	double start;
	double cursor;
	double minorUnit;  //can be computed from another axis attribute, but this speeds up hasNext()

	private void init(double v)
	{
		index = 0;
		start = v;
		cursor = setts.logarithmic ? 0. : start;
		// Log minors step from 0, so values not above the major tick are skipped. E.g. start 10,
		// base 10, 10 intervals gives step 10, skips 10, and yields 20..90.
		minorUnit = (setts.logarithmic ? start * setts.logBase : setts.unit) / setts.minorIntervals;
	}

	private boolean hasNext()
	{
		// Advances the cursor itself; call it once before each next().
		boolean nextOK = false;
		while(index < setts.minorIntervals - 1  //because highest minor tick is a major tick
				&& !nextOK)
		{
			cursor += minorUnit;
			index++;
			nextOK = cursor > start;  //only ticks beyond the major tick
		}
		return nextOK;
	}

	private double next()
	{
		return cursor;
	}
}

// --------------------------------------------------------------------------
}
