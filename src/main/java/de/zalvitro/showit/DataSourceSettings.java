/*
 * Draw settings for one data source: by default color, line and size defer to the other settings,
 * markers are chosen automatically, and the name comes from the source's toString.
 */
package de.zalvitro.showit;

 class DataSourceSettings extends DrawSettings {
	Object dataSource;
	
	DataSourceSettings(Object ds, int index) {
		super(index);
		dataSource = ds;
	}
	
	void setToDefault() {
		label = null;
		setColor(ColorEnum.AS_IS,null);
		markerSymbol = MarkerEnum.AUTOMATIC;
		lineSymbol = LineEnum.AS_IS;
		sizeSymbol = SizeEnum.AS_IS;
	}
	String dialogTitle() { return "Data Source: "+originalName(); }
	String originalName() { return dataSource.toString(); }
}
