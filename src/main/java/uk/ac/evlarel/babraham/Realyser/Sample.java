/*
 * A named sample that can be marked as excluded. Samples sort by name in String order, and
 * compareTo throws ClassCastException for anything other than a Sample.
 */
package uk.ac.evlarel.babraham.Realyser;

public class Sample implements Comparable {
	
	private String name;
	private boolean excluded = false;
	
	public Sample (String name) {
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

	public int compareTo(Object o) {
		return(this.name.compareTo(((Sample)o).name()));
	}
}
