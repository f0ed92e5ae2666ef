package uk.ac.evlarel.babraham.ChipMonk.DataTypes;

/**
 * An annotated region of a chromosome (a gene, a CpG island...), drawn by the chromosome viewer.
 */
public class Feature {

	private String type;
	private Chromosome chromosome;
	private int start;
	private int end;
	private String name;
	
	public Feature (String type, Chromosome chromosome, int start, int end, String name) {
		this.type = type;
		this.chromosome = chromosome;
		this.start = start;
		this.end = end;
		this.name = name;
	}
	
	public String type () {
		return type;
	}
	
	public Chromosome chromosome () {
		return chromosome;
	}
	
	public int start () {
		return start;
	}
	
	public int end () {
		return end;
	}
	
	public String name () {
		return name;
	}
}
