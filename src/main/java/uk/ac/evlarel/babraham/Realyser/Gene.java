/*
 * Holds a named gene's description, type, amplification efficiency and exclusion flag, with
 * setters that reject invalid type and efficiency values by throwing RealyserException; genes
 * order alphabetically by name.
 */
package uk.ac.evlarel.babraham.Realyser;

public class Gene implements Comparable {
	
	private String name;
	private String description = "No description";
	private String type = "Control";
	private float efficiency = 1;
	private boolean excluded = false;
	
	public Gene (String name) {
		this.name = name;
	}
	
	public boolean excluded () {
		return (excluded);
	}
	
	public void setExcluded (boolean status) {
		this.excluded = status;
	}

	public void setName (String name) {
		this.name = name;
	}
	
	public String name () {
		return (name);
	}
	
	public String toString () {
		return (name);
	}
	
	public void setDescription (String description) {
		this.description = description;
	}
	
	public String description () {
		return (description);
	}

	/**
	 * Only the three exact, case-sensitive strings are accepted; anything else throws and leaves
	 * the current type unchanged.
	 */
	public void setType (String type) throws RealyserException {
		if (type.equals("Experiment") || type.equals("Unused Control") || type.equals("Control")) {
			this.type = type;	
		}
		else {
			throw (new RealyserException("Gene type must be Experiment, Unused Control or Control, not '"+type+"'"));
		}
	}
	
	public String type() {
		return (type);
	}

	/**
	 * Zero is rejected but one is allowed, so a valid efficiency lies in (0, 1]; the default of 1
	 * already meets this.
	 */
	public void setEfficiency (float e) throws RealyserException {
		if (e <= 0 || e > 1) {
			throw (new RealyserException ("Efficiency values must be in the range 0 - 1"));
		}
		this.efficiency = e;		
	}
	
	public float efficiency () {
		return (efficiency);
	}

	public int compareTo(Object o) {
		return(this.name.compareTo(((Gene)o).name()));
	}
}
