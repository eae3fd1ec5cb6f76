/*
 * Keeps, for one data class, a data list per source plus the numeric variables found by reflection
 * and one VariableSettings per variable, in the same order. Deserialization rebuilds the transient
 * source and variable models and reattaches the accessors to the restored settings by position.
 * The dataSources model and dataListsMap change together on every add or delete; the bulk methods
 * walk the model and look each list up in the map.
 */
package de.zalvitro.showit;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.DefaultListModel;

/**
 * Contains all data objects of one data class that were added to a {@link DataCollection}
 * including their logical identification: data objects with the same source object are contained
 * in the same {@link DataList}.
 * In addition, all relevant data drawing and variable settings for this data class and its data sources are
 * managed.
 */
class DataClassStorage implements Serializable {
	final Class dataClass;
	/**
	 * Holds the sources in insertion order; because it is transient, writeObject stores it
	 * separately as an array.
	 */
	transient DefaultListModel dataSources;
	private HashMap<Object,DataList> dataListsMap;
	transient DefaultListModel variables;
	final VariableSettings[] variableSettings;
	
	DataClassStorage(Class dataClass) {
		this.dataClass = dataClass;
		dataSources = new DefaultListModel();
		dataListsMap = new HashMap<Object,DataList>(10);
		initializeVariables();
		int n = variables.size();
		variableSettings = new VariableSettings[n];
		for (int i = 0; i<n; i++) {
			variableSettings[i] = new VariableSettings((DataAccessor)variables.get(i),i);
		}
	}
	private void initializeVariables() {

		// create a dummy object of the data class in order to test if final arrays are instantiated
		Object dummyObject = null;
		try {
			// Created only to read the lengths of final array fields; if it cannot be created,
			// dummyObject stays null.
			dummyObject = dataClass.newInstance();
		}
		catch (InstantiationException e) { }
		catch (IllegalAccessException e) { }

		Field[] fields = dataClass.getFields();
		ArrayList<DataAccessor> localAccs = new ArrayList<DataAccessor>();
		for (int fieldIndex = 0; fieldIndex<fields.length; fieldIndex++) {
			Field f = fields[fieldIndex];
			Class c = f.getType();
			int m = f.getModifiers();
			// Only public, non-static int, long, float or double fields and arrays of these become
			// variables.
			if (Modifier.isPublic(m) && !Modifier.isStatic(m) && (c == Integer.TYPE
					|| c == int[].class
					|| c == Long.TYPE
					|| c == long[].class
   				|| c == Float.TYPE
					|| c == float[].class
   				|| c == Double.TYPE
					|| c == double[].class
			)) {
				// A final array gives one accessor per element, using the dummy object's array
				// length; a non-final array gives none.
				if (c.isArray() && Modifier.isFinal(m)) {
					int l = 0;
					try {
						l = Array.getLength(f.get(dummyObject));
					}
					catch (NullPointerException e) {
						System.out.println("ShowIt cannot access array '"+f.getName()+"' of data '"+dataClass
							+ "' since no public no-argument-constructor is provided!"
						);
						// With a null dummy object the length cannot be read, so one accessor for
						// index 0 is still created.
						l = 1;
					}
					catch (IllegalAccessException e) { }
					// A zero-length array, such as a final double[0], adds no accessors.
					if (l == 0) System.out.println("ShowIt cannot access array '"+f.getName()+"' of data '"+dataClass
						+ "' since it was not instantiated in the declaration!"
					);
					for (int i = 0; i<l; i++) localAccs.add(new DataArrayAccessor(f,i));
				}
				else if (!c.isArray()) localAccs.add(new DataAccessor(f));
			}
		}
		int s = localAccs.size();
		// Every storage therefore has at least one variable.
		if (s == 0) throw new IllegalArgumentException("No public instance variable of type int, long, float, double, "
			+ "int[], long[], float[], double[], declared in data " + dataClass + "!"
		);
		variables = new DefaultListModel();
		for (int i = 0; i<s; i++) {
			variables.addElement(localAccs.get(i));
		}
	}
	
	private void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
		// Writes the sources as an array, which readObject reads back in the same order.
		out.writeObject(dataSources.toArray());
	}
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		Object[] sources = (Object[])in.readObject();
		dataSources = new DefaultListModel();
		for (int i = 0; i<sources.length; i++) {
			dataSources.addElement(sources[i]);
		}
		// Variables are rebuilt by reflection and matched to the deserialized settings by index.
		initializeVariables();
		int n = variables.size();
		for (int i = 0; i<n; i++) {
			variableSettings[i].variable = (DataAccessor)variables.get(i);
		}
	}
	
	public String toString() {
		String n = dataClass.getName();
		// Strips the package, so a.b.Point becomes Point; without a dot, lastIndexOf gives -1 and
		// the whole name is kept.
		return n.substring(n.lastIndexOf(".")+1);
	}

	void initializeDataList(Object dataSource, DataSourceSettings setts) {
		DataList ds = dataListFor(dataSource);
		// A known source keeps its list and settings but loses its data.
		if (ds == null) {
			dataListsMap.put(dataSource,new DataList(setts));
			dataSources.addElement(dataSource);
		}
		else ds.clearData();
	}
	void deleteDataList(Object dataSource) {
		DataList ds = dataListFor(dataSource);
		if (ds != null) {
			// The notice is queued for the event thread, but the list leaves the map and model at
			// once.
			ds.changed(ChangeAspect.GOING_TO_BE_DELETED);
			dataListsMap.remove(dataSource);
			dataSources.removeElement(dataSource);
		}
	}
	void deleteDataLists() {
		int n = dataSources.size();
		// Every list is notified through the model before the map and model are emptied.
		for (int i = 0; i<n; i++) dataListFor(dataSources.get(i)).changed(ChangeAspect.GOING_TO_BE_DELETED);
		dataListsMap.clear();
		dataSources.clear();
	}
	void updateAllData() {
		int n = dataSources.size();
		for (int i = 0; i<n; i++) dataListFor(dataSources.get(i)).updateAllData();
	}
	void clearData() {
		int n = dataSources.size();
		for (int i = 0; i<n; i++) dataListFor(dataSources.get(i)).clearData();
	}
	DataList dataListFor(Object dataSource) { return dataListsMap.get(dataSource); }

	DataList storageForAndChecking(Object dataSource) throws IllegalArgumentException {
		DataList ds = dataListFor(dataSource);
		if (ds == null) throw new IllegalArgumentException("No data list for data source "+dataSource
			+" and data class "+dataClass.getName()
		);
		return ds;
	}
	VariableSettings variableSettingsAndChecking(int index) {
		if (index >= 0 && index < variableSettings.length) return variableSettings[index];
		throw new IllegalArgumentException("Variable index out of bounds!");
	}
}
