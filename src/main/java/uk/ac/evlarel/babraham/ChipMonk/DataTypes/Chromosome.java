/*
 * Holds a chromosome's name and length; toString returns the name, so a chooser listing
 * chromosomes shows their names.
 */
package uk.ac.evlarel.babraham.ChipMonk.DataTypes;

public class Chromosome {

	private String name;
	private int length;
	
	public Chromosome (String name, int length) {
		this.name = name;
		this.length = length;
	}
	
	public String name () {
		return name;
	}
	
	public int length () {
		return length;
	}
	
	public String toString () {
		return name;
	}
}
