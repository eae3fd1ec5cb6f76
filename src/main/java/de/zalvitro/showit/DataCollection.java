package de.zalvitro.showit;

import java.awt.Color;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Observable;

/**
 * The data collection collects data from possibly many sources. Data objects are grouped by their data class
 * and by the data source they were added for, so that each data source may be configured separately,
 * e.g. regarding colors, markers, lines and sizes.
 */
public class DataCollection extends Observable implements Serializable {
	DataClassStorage[] dataClassStorages;
	private HashMap<Class,DataClassStorage> dataClassStorageMap;
	/**
	 * Running number for each new data source's settings, picking its automatic color and marker;
	 * it only grows, so deleted sources do not free a number.
	 */
	private int dataSourcesCounter;
	/**
	 * A <code>DataCollection</code> must be initialized with the data classes it can hold.
	 * @param dataClasses The data classes to hold; a data class appearing more than once is used only once.
	 * @see #addData(Object,Object) addData
	 */
	public DataCollection(Class[] dataClasses) throws IllegalArgumentException {
		if (dataClasses == null || dataClasses.length == 0) throw new IllegalArgumentException(
			"No data classes specified for new data collection!"
		);
		ArrayList<Class> classesList = new ArrayList<Class>();
		// Duplicates are dropped, keeping first-occurrence order: {A, B, A} becomes {A, B}.
		for (Class dc : dataClasses) if (!classesList.contains(dc)) classesList.add(dc);
		int n = classesList.size();
		dataClassStorages = new DataClassStorage[n];
		// Load factor 0.5 keeps the map below its resize threshold: for n = 3 the capacity is 8
		// and resizing starts above 4 entries.
		dataClassStorageMap = new HashMap<Class,DataClassStorage>(2*n+2,0.5f);
		for (int i = 0; i<n; i++) {
			Class cl = classesList.get(i);
			dataClassStorages[i] = new DataClassStorage(cl);
			dataClassStorageMap.put(cl,dataClassStorages[i]);
		}
		dataSourcesCounter = 0;
	}
	/**
	 * Initialize data storage for a new data source. Data can only be added for data sources initialized
	 * this way. If the data list already exists, its data is cleared.
	 */
	public void initializeDataList(Object dataSource, Class dataClass) throws IllegalArgumentException {
		DataClassStorage dcs = dataClassStorageFor(dataClass);
		// A source already known under another class reuses that settings object, so it is drawn
		// alike in every class.
		DataSourceSettings setts = settingsFor(dataSource);
		if (setts == null) setts = new DataSourceSettings(dataSource,dataSourcesCounter++);
		dcs.initializeDataList(dataSource,setts);
	}
	/**
	 * Delete this data source from the collection.
	 */
	public void deleteDataList(Object dataSource, Class dataClass) throws IllegalArgumentException {
		DataClassStorage dcs = dataClassStorageFor(dataClass);
		dcs.deleteDataList(dataSource);
	}
	/**
	 * Delete this data source from all classes in the collection.
	 */
	public void deleteDataSource(Object dataSource) {
		for (int i = 0; i<dataClassStorages.length; i++) dataClassStorages[i].deleteDataList(dataSource);
	}
	/**
	 * Delete all data sources from <code>dataClass</code> in the collection.
	 */
	public void deleteDataSourcesForClass(Class dataClass) throws IllegalArgumentException {
		DataClassStorage dcs = dataClassStorageFor(dataClass);
		dcs.deleteDataLists();
	}
	/**
	 * Delete all data sources from this collection.
	 * Each deleted <code>DataList</code> notifies its observers with <code>ChangeAspect.GOING_TO_BE_DELETED</code>.
	 */
	public void deleteAllDataSources() {
		for (int i = 0; i<dataClassStorages.length; i++) dataClassStorages[i].deleteDataLists();
	}
	/**
	 * Delete all data from this collection and notify the observers of this collection with
	 * <code>ChangeAspect.CLEAR_DATA</code>.
	 */
	public void clearData() {
		for (int i = 0; i<dataClassStorages.length; i++) dataClassStorages[i].clearData();
		setChanged();
		// Notifies this collection's observers directly on the calling thread; the data lists
		// themselves send nothing on clearing.
		notifyObservers(ChangeAspect.CLEAR_DATA);
	}
	/**
	 * Add an individual data object.
	 * @param dataSource The data source the data object belongs to; its data list must have been initialized
	 * with {@link #initializeDataList initializeDataList}.
	 * @param dataObject The actual data object, must be of a class contained in the data collection.
	 * @see #initializeDataList initializeDataList
	 * @see #updateAllData updateAllData
	 */
	public void addData(Object dataSource, Object dataObject) throws IllegalArgumentException {
		// The object's exact class is looked up, so an instance of a subclass of a registered
		// class is rejected.
		dataClassStorageFor(dataObject.getClass()).storageForAndChecking(dataSource).addData(dataObject);
	}
	/**
	 * Retrieve the records of the given data source and data class. The returned list is not a copy.
	 */
	public ArrayList getDataList(Object dataSource, Class dataClass) {
		return dataClassStorageFor(dataClass).storageForAndChecking(dataSource).getList();
	}
	/**
	 * Notify the observers of all data lists of this collection to update all data.
	 */
	public void updateAllData() {
		// Only the data lists' observers are told, later on the event dispatch thread; this
		// collection's observers are not.
		for (int i = 0; i<dataClassStorages.length; i++) dataClassStorages[i].updateAllData();
	}
	DataClassStorage dataClassStorageFor(Class dataClass) throws IllegalArgumentException {
		DataClassStorage dcs = dataClassStorageMap.get(dataClass);
		if (dcs == null) throw new IllegalArgumentException(
			"The data collection of this view does not contain a data class named "+dataClass.getName()+"!"
		);
		return dcs;
	}
	DataSourceSettings settingsFor(Object dataSource) {
		for (int i = 0; i<dataClassStorages.length; i++) {
			DataList dl = dataClassStorages[i].dataListFor(dataSource);
			// The first match is enough: all lists of one source share the settings object created
			// in initializeDataList.
			if (dl != null) return dl.dataSourceSettings;
		}
		return null;
	}

	/**
	 * Manually configure how data of a given data class and variable index will be drawn.
	 * @param variableIndex the index of the variable to be plotted.
	 */
	public void configureVariableDrawing(Class dataClass, int variableIndex,
		String label,
		ColorEnum colorSymbol, Color color,
		MarkerEnum markerSymbol,
		LineEnum lineSymbol,
		SizeEnum sizeSymbol
	) throws IllegalArgumentException {
		DataClassStorage dcs = dataClassStorageFor(dataClass);
		DrawSettings settings = dcs.variableSettingsAndChecking(variableIndex);
		settings.setDrawSettings(label,colorSymbol,color,markerSymbol,lineSymbol,sizeSymbol);
		updatePlotSettings(settings);
	}
	/**
	 * Manually configure how records of a given data source will be drawn.
	 */
	public void configureDataSourceDrawing(Object dataSource,
		String label,
		ColorEnum colorSymbol, Color color,
		MarkerEnum markerSymbol,
		LineEnum lineSymbol,
		SizeEnum sizeSymbol
	) throws IllegalArgumentException {
		DataSourceSettings settings = settingsFor(dataSource);
		// Only sources with a list initialized in some data class have settings.
		if (settings == null) throw new IllegalArgumentException(
			"Data source "+dataSource+" does not exist in the data collection!"
		);
		settings.setDrawSettings(label,colorSymbol,color,markerSymbol,lineSymbol,sizeSymbol);
		updatePlotSettings(settings);
	}

	void updatePlotSettings(DrawSettings setts) {
		setChanged();
		// Sent synchronously on the calling thread, unlike data list notifications; the argument
		// is the changed settings object.
		notifyObservers(new ChangeAspect(ChangeAspect.PLOT_SETTINGS_byte,setts));
	}
}
