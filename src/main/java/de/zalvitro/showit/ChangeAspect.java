/*
 * Pairs a change code with an optional argument for observers; the shared constants carry none,
 * while removals and plot-setting changes build new instances holding the removed object or the
 * draw settings.
 */
package de.zalvitro.showit;

/**
 * Used as argument for <code>notifyObservers</code> to indicate in detail the state of the collection.
 */
 class ChangeAspect {
	final static byte
		NEW_SINGLE_DATA_byte = 0,
		UPDATE_ALL_DATA_byte = 1,
		CLEAR_DATA_byte = 2,
		GOING_TO_BE_DELETED_byte = 3,
		REMOVE_DATA_byte = 4,
		PLOT_SETTINGS_byte = 5
	;
	final static ChangeAspect
		NEW_SINGLE_DATA = new ChangeAspect(NEW_SINGLE_DATA_byte,null),
		UPDATE_ALL_DATA = new ChangeAspect(UPDATE_ALL_DATA_byte,null),
		CLEAR_DATA = new ChangeAspect(CLEAR_DATA_byte,null),
		GOING_TO_BE_DELETED = new ChangeAspect(GOING_TO_BE_DELETED_byte,null)
	;
	final byte aspect;
	/**
	 * Null for the shared constants; otherwise the removed data object or the changed draw
	 * settings.
	 */
	final Object argument;
	ChangeAspect (byte newAspect, Object newArgument) {
		aspect = newAspect;
		argument = newArgument;
	}
}
