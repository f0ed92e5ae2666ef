/*
 * Records one well's Ct reading with the gene, sample and data file it belongs to; gene and sample
 * stay null until they are assigned.
 */
package uk.ac.evlarel.babraham.Realyser;

public class Measure {
	
	private int well;
	private float ct;
	private DataFile dataFile = null;
	private Gene gene = null;
	private Sample sample = null;

	/**
	 * One placeholder shared by every measure, so a new measure's file is not null unless
	 * setDataFile is later given null.
	 */
	private final static DataFile blankData = new DataFile("[no file]");
	
	public Measure (int well, float ct) {
		this.well = well;
		this.ct = ct;
		dataFile = blankData;
	}
	
	public void setDataFile (DataFile dataFile) {
		this.dataFile = dataFile;
	}
	
	public void setGene (Gene gene) {
		this.gene = gene;
	}
	
	public void setSample (Sample sample) {
		this.sample = sample;
	}
	
	public DataFile dataFile () {
		return (dataFile);
	}
	
	public Gene gene () {
		return (gene);
	}
	
	public Sample sample () {
		return (sample);
	}

	public int well () {
		return (well);
	}
	
	public float ct () {
		return (ct);
	}
}
