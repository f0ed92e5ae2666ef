package uk.ac.evlarel.babraham.ChipMonk.DataTypes;

/**
 * Anything that gives a signal and a control value for each probe: a data set, or a group of
 * them.
 */
public abstract class DataStore {

	private String name;
	
	public DataStore (String name) {
		this.name = name;
	}
	
	public String name () {
		return name;
	}
	
	public String toString () {
		return name;
	}
	
	public abstract double getRawSignalValueForProbe (Probe p);
	
	public abstract double getRawControlValueForProbe (Probe p);
	
	public abstract double getSignalValueForProbe (Probe p);
	
	public abstract double getControlValueForProbe (Probe p);
	
	/**
	 * Normalised signal over normalised control.
	 */
	public double getRatioForProbe (Probe p) {
		return getSignalValueForProbe(p)/getControlValueForProbe(p);
	}
}
