/*
 * Holds one probe set and the data sets and groups added to it, handing each out as a new array in
 * the order added.
 */
package uk.ac.evlarel.babraham.ChipMonk.DataTypes;

import java.util.Vector;

/**
 * The probe set and the data sets and groups measured on it.
 */
public class DataCollection {

	/**
	 * Created with the collection, so a new collection starts with an empty probe set.
	 */
	private ProbeSet probeSet = new ProbeSet();
	private Vector<DataSet> dataSets = new Vector<DataSet>();
	private Vector<DataGroup> dataGroups = new Vector<DataGroup>();
	
	public ProbeSet probeSet () {
		return probeSet;
	}
	
	public void addDataSet (DataSet d) {
		dataSets.add(d);
	}
	
	public DataSet [] getAllDataSets () {
		return dataSets.toArray(new DataSet[0]);
	}
	
	public void addDataGroup (DataGroup g) {
		dataGroups.add(g);
	}
	
	public DataGroup [] getAllDataGroups () {
		return dataGroups.toArray(new DataGroup[0]);
	}
}
