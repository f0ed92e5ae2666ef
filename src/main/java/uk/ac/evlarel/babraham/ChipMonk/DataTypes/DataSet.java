package uk.ac.evlarel.babraham.ChipMonk.DataTypes;

import java.util.Hashtable;

/**
 * One sample's raw signal and control value for each probe. Each normalised channel is the raw
 * value divided by that channel's mean over the set's probes. A probe with no values gives 0.
 */
public class DataSet extends DataStore {

	private Hashtable<Probe,double[]> values = new Hashtable<Probe,double[]>();
	private double signalTotal = 0;
	private double controlTotal = 0;
	
	public DataSet (String name) {
		super(name);
	}
	
	public void setValuesForProbe (Probe p, double signal, double control) {
		double [] old = values.put(p, new double [] {signal, control});
		if (old != null) {
			signalTotal -= old[0];
			controlTotal -= old[1];
		}
		signalTotal += signal;
		controlTotal += control;
	}
	
	public double getRawSignalValueForProbe (Probe p) {
		return values.containsKey(p) ? values.get(p)[0] : 0;
	}
	
	public double getRawControlValueForProbe (Probe p) {
		return values.containsKey(p) ? values.get(p)[1] : 0;
	}
	
	public double getSignalValueForProbe (Probe p) {
		return getRawSignalValueForProbe(p)/(signalTotal/values.size());
	}
	
	public double getControlValueForProbe (Probe p) {
		return getRawControlValueForProbe(p)/(controlTotal/values.size());
	}
}
