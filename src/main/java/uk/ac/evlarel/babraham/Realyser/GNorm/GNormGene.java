/*
 * Holds one gene's gNorm results, namely its M value, its variation and whether it is recommended,
 * and orders genes by M value.
 */
package uk.ac.evlarel.babraham.Realyser.GNorm;

import uk.ac.evlarel.babraham.Realyser.Gene;

public class GNormGene implements Comparable {

	Gene gene;
	float mValue = 0;
	float variation = 0;
	boolean recommended = false;
	
	public GNormGene (Gene g) {
		gene = g;
	}
	
	public int compareTo (Object o) {
		return new Float(this.mValue).compareTo(new Float(((GNormGene)o).mValue));
	}
}
