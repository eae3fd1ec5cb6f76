/*
 * Reads one element of a numeric array field, so each array slot acts as its own variable,
 * labelled with a one-based number such as "values #1".
 */
package de.zalvitro.showit;

import java.lang.reflect.Array;
import java.lang.reflect.Field;

/**
 * Accesses elements of an array variable of numeric data.
 */
 class DataArrayAccessor extends DataAccessor {
	final int index;
	
	DataArrayAccessor(Field df, int i) {
		super(df);
		index = i;
		name = df.getName() + " #" + (i+1);
	}
	
	final double getData(Object dobj) {
		try {
			return Array.getDouble(dataField.get(dobj),index);
		}
		catch (IllegalAccessException ex) { throw UNEXPECTED; }
	}
}
