/*
 * Each value of the group is the plain mean, over its data sets, of the same value. It is worked
 * out anew on each call through one mean helper given the getter to apply.
 */
package uk.ac.evlarel.babraham.ChipMonk.DataTypes;

import java.util.function.ToDoubleFunction;

/**
 * A named store over several data sets: each of its values is the mean of theirs.
 */
public class DataGroup extends DataStore {

	private DataSet [] dataSets;
	
	public DataGroup (String name, DataSet [] dataSets) {
		super(name);
		this.dataSets = dataSets;
	}
	
	private double mean (ToDoubleFunction<DataSet> value) {
		double total = 0;
		for (DataSet d : dataSets) total += value.applyAsDouble(d);
		// Example: sets giving 2 and 4 give 3; an empty array gives 0/0, which is NaN.
		return total/dataSets.length;
	}
	
	public double getRawSignalValueForProbe (Probe p) {
		return mean(d -> d.getRawSignalValueForProbe(p));
	}
	
	public double getRawControlValueForProbe (Probe p) {
		return mean(d -> d.getRawControlValueForProbe(p));
	}
	
	public double getSignalValueForProbe (Probe p) {
		return mean(d -> d.getSignalValueForProbe(p));
	}
	
	public double getControlValueForProbe (Probe p) {
		return mean(d -> d.getControlValueForProbe(p));
	}
}
