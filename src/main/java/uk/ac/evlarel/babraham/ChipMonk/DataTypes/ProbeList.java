package uk.ac.evlarel.babraham.ChipMonk.DataTypes;

import java.util.LinkedHashMap;

/**
 * A named selection of the probes of one probe set, each with the value that put it there.
 */
public class ProbeList {

	private ProbeSet probeSet;
	private String name;
	private String valueName;
	private LinkedHashMap<Probe,Double> values = new LinkedHashMap<Probe,Double>();
	
	/**
	 * valueName says what the probes' values are (a difference, a ratio...).
	 */
	public ProbeList (ProbeSet probeSet, String name, String valueName) {
		this.probeSet = probeSet;
		this.name = name;
		this.valueName = valueName;
	}
	
	/**
	 * A probe added again is held once, with the newest value.
	 */
	public void addProbe (Probe p, Double value) {
		values.put(p, value);
	}
	
	public Probe [] getAllProbes () {
		return values.keySet().toArray(new Probe[0]);
	}
	
	public ProbeSet probeSet () {
		return probeSet;
	}
	
	public void setName (String name) {
		this.name = name;
	}
	
	public String name () {
		return name;
	}
	
	public String toString () {
		return name+" ("+values.size()+" probes, "+valueName+")";
	}
}
