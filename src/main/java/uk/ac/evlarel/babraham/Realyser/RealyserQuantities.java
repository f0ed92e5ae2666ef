/*
 * Turns each gene and sample's mean Ct into a relative quantity: (1 + efficiency) raised to the
 * power of the gene's lowest Ct minus that Ct, so the sample with the lowest Ct gets 1. The
 * constructor needs a mean Ct for every gene in every sample and throws otherwise.
 */
package uk.ac.evlarel.babraham.Realyser;

import java.util.Vector;

public class RealyserQuantities {

	private Vector genes = new Vector();
	private Vector samples = new Vector();
	private float[][] quantities;
	private RealyserData data;
	
	public RealyserQuantities (RealyserData data) throws RealyserException {
		
		this.data = data;
		
		Gene[] g = data.getGenes();
		Sample[] s = data.getSamples();

		// Index the samples and genes
		for (int i=0;i<g.length;i++){
			genes.add(g[i]);
		}
		for (int i=0;i<s.length;i++){
			samples.add(s[i]);
		}
		
		quantities = new float[g.length][s.length];
		
		// Work out the quantities for each combination of gene/sample
		
		for (int i=0;i<g.length;i++) {
			
			float[] measures = new float[s.length];
			for (int j=0;j<s.length;j++) {
				measures[j] = data.getCtForGroup(g[i], s[j]);
			}
			
			// Find the lowest Ct. With no samples there is none, and the table stays empty.
			float smallest = measures.length > 0 ? measures[0] : 0;
			for (int j=1;j<measures.length;j++) {
				if (measures[j] < smallest) {
					smallest = measures[j];
				}
			}
			
			float efficiency = g[i].efficiency();
			
			// Example: with efficiency 1 and Cts of 20 and 22, the quantities are 2^0 = 1 and 2^-2
			// = 0.25.
			for (int j=0;j<measures.length;j++) {
				quantities[i][j] = (float)Math.pow((1+efficiency),(smallest-measures[j]));
			}
			
		}
	}
	
	public float getQuantityForGroup(Gene g, Sample s) {
		int gi = genes.indexOf(g);
		int si = samples.indexOf(s);
		return (quantities[gi][si]);
	}
	
	/**
	 * Log2 of g1's quantity divided by g2's quantity in the same sample; for example, 1 over 0.25
	 * gives 2.
	 */
	public float getLogCtRatioForGroup (Gene g1, Gene g2, Sample s) {
		return (log2 (getQuantityForGroup(g1, s)/getQuantityForGroup(g2, s)));
	}
	
	private float log2 (float x) {
		return((float)(Math.log(x)/Math.log(2)));
	}
	
	public Gene[] genes () {
		return (data.getGenes());
	}
	
	public Sample[] samples () {
		return (data.getSamples());
	}
	
}
