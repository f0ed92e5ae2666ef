/*
 * Holds a named probe at one position on one chromosome; toString shows the name.
 */
package uk.ac.evlarel.babraham.ChipMonk.DataTypes;

public class Probe {

	private String name;
	private Chromosome chromosome;
	/**
	 * ProbeSet sorts a chromosome's active probes by comparing this value.
	 */
	private int position;
	
	/**
	 * A null chromosome marks an unmapped probe.
	 */
	public Probe (String name, Chromosome chromosome, int position) {
		this.name = name;
		this.chromosome = chromosome;
		this.position = position;
	}
	
	public String name () {
		return name;
	}
	
	public Chromosome chromosome () {
		return chromosome;
	}
	
	public int position () {
		return position;
	}
	
	public String toString () {
		return name;
	}
}
