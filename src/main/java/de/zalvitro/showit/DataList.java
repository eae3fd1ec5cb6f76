/*
 * Stores one source's data objects in insertion order and posts each change notice through the
 * event queue, so observers are called on the event dispatch thread.
 */
package de.zalvitro.showit;

import java.awt.EventQueue;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Observable;

/**
 * Holds the data objects of one data source and notifies its observers of changes
 * on the event dispatch thread.
 */
class DataList extends Observable implements Serializable {
	private ArrayList<Object> data;
	private int horizon;
	final DataSourceSettings dataSourceSettings;
	
	DataList(DataSourceSettings setts) {
		dataSourceSettings = setts;
		data = new ArrayList<Object>(20);
	}
	public String toString() { return dataSourceSettings.toString(); }
	
	void changed(final Object aspect) {
		// setChanged and notifyObservers run together in the queued task, so the mutating method
		// returns before observers are told.
		EventQueue.invokeLater (
			new Runnable() {
				public void run() {
					DataList.this.setChanged();
					DataList.this.notifyObservers(aspect);
				}
			}
		);
	}
	protected void setChanged() {
		super.setChanged();
	}

	void addData(Object dataObj) {
		data.add(dataObj);
		changed(ChangeAspect.NEW_SINGLE_DATA);
	}
	void updateAllData() { changed(ChangeAspect.UPDATE_ALL_DATA); }
	void removeDataObj(Object dataObj) {
		data.remove(dataObj);
		changed(new ChangeAspect(ChangeAspect.REMOVE_DATA_byte,dataObj));
	}
	
	/**
	 * Observers are not notified here.
	 */
	void clearData() { data.clear(); }
	
	final int getSize() { return data.size(); }
	final ArrayList<Object> getList() { return data; }
	final Object getRecord(int i) { return data.get(i); }
	/**
	 * Throws on an empty list, because the index would be -1.
	 */
	final Object getLastRecord() { return data.get(data.size()-1); }

}
