package de.zalvitro.showit;

/** How the bounds of an axis follow the data:
    ADAPTING adjusts the bounds to the range of the data,
    GROWING only extends the bounds to cover new data, never shrinks them,
    FIXED keeps the configured bounds.
 */
enum AxisBoundsPolicy
{
	/**
	 * Only ADAPTING makes mayResetHighAndLow clear the tracked data range.
	 */
	ADAPTING, GROWING, FIXED;
}
