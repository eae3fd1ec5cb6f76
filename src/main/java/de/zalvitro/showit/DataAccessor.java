package de.zalvitro.showit;

import java.lang.reflect.Field;

/**
 * Contains a <code>java.lang.reflect.Field</code> object to access an instance variable of the class
 * <code>DataClassStorage.dataClass</code>.
 * For identification in the GUI it may also contain a custom name in <code>name</code>.
 */
 class DataAccessor {
	final static RuntimeException UNEXPECTED = new RuntimeException("Unexpected IllegalAccessException i zalvitro.showit!");
	final Field dataField;
	String name;
	
	/**
	 * Creates a <code>DataAccessor</code> for the data field to be accessed, named after the field.
	 */
	public DataAccessor(Field df) {
		dataField = df;
		// The display name starts as the field name; setName may change it while getOriginalName
		// keeps the field's own.
		name = df.getName();
	}
	
	public final String toString() { return name; }
	final String getOriginalName() { return dataField.getName(); }
	final void setName(String newName) { name = newName; }
	
	/**
	 * Accesses the value of the data field in a data object and returns that value as a <code>double</code>.
	 * @param dobj The data object to retrieve the data value from. The data object must be of the data class
	 * expected by this <code>DataAccessor</code>. The argument is not checked for the correct type!
	 */
	double getData(Object dobj) {
		try {
			// int, long and float fields are widened to double; long values above 2^53 lose
			// precision.
			return dataField.getDouble(dobj);
		}
		catch (IllegalAccessException ex) { throw UNEXPECTED; }
	}
}
