package de.zalvitro.showit;

import java.awt.Color;
import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/* The bundle of settings of an Axis.
 * It is exchanged between the `Axis` and `AxisDialog` instances.
 */
@SuppressWarnings("serial")
class AxisSettings
	implements Serializable
{
	/**
	 * drawAxisLabel builds on axisTitle and reads unitLabel.length(), so null is not allowed.
	 */
	String axisTitle;	/* must be non-null... */
	String unitLabel;	/* --//-- */
	/* false: numFormat is used; true: dateFormat is used.
	 */
	boolean dateTimeAxis;
	AxisBoundsPolicy rangeMode;
	/* Configured or computed boundaries, depending on `rangeMode`.
	 */
	double lowerBound, upperBound;
	boolean autoscaling;
	int pixels;	  	//pixels per unit for manual scaling
	boolean manualUnit;
	double unit;
	boolean logarithmic;
	double logBase;
	/* sign = -1 iff. reversed == isX, otherwise 1
	 */
	int sign;

	/* Based on `dateTimeAxis`, one of those formats is used.
	 */
	// used for drawing the numbers and parsing input
	DecimalFormat numFormat;

	// used for drawing the labels and parsing input
	SimpleDateFormat dateFormat;

	int angle; // INVARIANT: -90 <= angle <= 90

	int minorIntervals;
	/* >0 => tick length outside the plot, <0 => ticks drawn onto the plot.
	 */
	int majorTickDisplay;
	int minorTickDisplay;

	// Subsidiary Lines
	String lineType;
	Color baseLineColor;
	// Color of the major grid lines
	Color gridColor;
	// Color of minor lines - a brightened version of gridColor.
	Color minorGridColor;

/**
 * Null after the no-arg constructor; setReversed, isReversed and apply must not be used then.
 */
private Axis axis;

// --------------------------------------------------------------------------

AxisSettings() {}

AxisSettings(Axis owner)
{
	axis = owner;
	// The owner's isX must already be set, because setToDefault calls setReversed.
	setToDefault();
}

// --------------------------------------------------------------------------

void setToDefault()
{
	axisTitle = "";
	unitLabel = "";

	dateTimeAxis = false;

	rangeMode = AxisBoundsPolicy.ADAPTING;
	lowerBound = 0.;
	upperBound = 100.;

	autoscaling = true;
	pixels = 50;
	manualUnit = false;
	unit = 10.;

	logarithmic = false;
	logBase = 10.;

	setReversed(false);

	numFormat = (DecimalFormat)NumberFormat.getInstance(Locale.US);
	numFormat.applyPattern(PlotView.NUMBER_FORMATS[0]);
	dateFormat = new SimpleDateFormat(PlotView.DATE_TIME_FORMATS[0], Locale.US);

	angle = 0;

	lineType = PlotView.BASELINE;
	minorIntervals = 2;
	majorTickDisplay = 5;
	minorTickDisplay = 2;

	baseLineColor = Color.black;
	gridColor = Axis.DEFAULT_GRID_COLOR;
	minorGridColor = gridColor.brighter();
}

// --------------------------------------------------------------------------

/* Combined access to the pattern of the format in effect.
 */
String formatToPattern()
{
	return dateTimeAxis ? dateFormat.toPattern() : numFormat.toPattern();
}
void formatApplyPattern(String pattern)
{
	if(dateTimeAxis)
		dateFormat.applyPattern(pattern);
	else
		numFormat.applyPattern(pattern);
}

// --- Support methods

// Reused date instance for formatting
private static final Date DATE_INSTANCE = new Date();
//used for drawing the labels
String formatValue(double v)
{
	if(dateTimeAxis)
	{
		//NB: not thread-safe (don't access simultaneously)
		DATE_INSTANCE.setTime((long)v);
		return dateFormat.format(DATE_INSTANCE);
	}
	else
		return numFormat.format(v);
}

/** This is the inverse function of formatValue. */
//used for parsing input
double parse(String text)
	throws ParseException
{
	// Date input yields epoch milliseconds, matching formatValue.
	return dateTimeAxis ? dateFormat.parse(text).getTime()
					: numFormat.parse(text).doubleValue();
}

// --------------------------------------------------------------------------

void setReversed(boolean reversed)
{
	// Unreversed vertical axes get -1, so values grow upward; unreversed horizontal axes get +1.
	sign = (reversed == axis.isX) ? -1 : 1;
}

boolean isReversed()
{
	return (sign < 0) == axis.isX;
}

// Limits a manual unit to at most MAX_NUMBER_TICKS intervals
void checkManualUnit()
{
	double r = upperBound - lowerBound;
	// E.g. bounds 0..1e6 with unit 1 is raised to unit 1000.
	if(manualUnit && (r / unit > Axis.MAX_NUMBER_TICKS))
		unit = r / Axis.MAX_NUMBER_TICKS;
}

void copySettingsFrom(AxisSettings other)
{
	axisTitle = other.axisTitle;
	unitLabel = other.unitLabel;

	dateTimeAxis = other.dateTimeAxis;

	rangeMode = other.rangeMode;
	lowerBound = other.lowerBound;
	upperBound = other.upperBound;

	autoscaling = other.autoscaling;
	pixels = other.pixels;
	manualUnit = other.manualUnit;
	unit = other.unit;

	logarithmic = other.logarithmic;
	logBase = other.logBase;

	sign = other.sign;

	// Format objects are shared by reference, so applyPattern on either settings object affects
	// both.
	numFormat = other.numFormat;
	dateFormat = other.dateFormat;

	angle = other.angle;

	lineType = other.lineType;
	minorIntervals = other.minorIntervals;
	majorTickDisplay = other.majorTickDisplay;
	minorTickDisplay = other.minorTickDisplay;

	baseLineColor = other.baseLineColor;
	gridColor = other.gridColor;
	minorGridColor = other.minorGridColor;
}

/* Applies these settings to the owning axis.
 */
void apply()
{
	axis.applySettings();
}

// --------------------------------------------------------------------------

Axis getAxis()
{
	return axis;
}

// --------------------------------------------------------------------------
}
