package uk.ac.evlarel.babraham.ChipMonk.DataTypes;

/**
 * A named store over several data sets: each of its values is the mean of theirs.
 */
public class DataGroup extends DataStore {

	private DataSet [] dataSets;
	
	public DataGroup (String name, DataSet [] dataSets) {
		super(name);
		this.dataSets = dataSets;
	}
	
	public double getRawSignalValueForProbe (Probe p) {
		double total = 0;
		for (DataSet d : dataSets) total += d.getRawSignalValueForProbe(p);
		return total/dataSets.length;
	}
	
	public double getRawControlValueForProbe (Probe p) {
		double total = 0;
		for (DataSet d : dataSets) total += d.getRawControlValueForProbe(p);
		return total/dataSets.length;
	}
	
	public double getSignalValueForProbe (Probe p) {
		double total = 0;
		for (DataSet d : dataSets) total += d.getSignalValueForProbe(p);
		return total/dataSets.length;
	}
	
	public double getControlValueForProbe (Probe p) {
		double total = 0;
		for (DataSet d : dataSets) total += d.getControlValueForProbe(p);
		return total/dataSets.length;
	}
}
