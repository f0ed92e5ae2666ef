/*
 * Chooses the most stable control genes for normalisation by ranking every non-excluded,
 * non-"Experiment" gene over the non-excluded samples. The constructor filters genes and samples,
 * then runs three steps that must stay in order: calculateRanks fills gNormGenes,
 * calculateVariances reads that ranked order, and flagControlsToUse reads the variations. Ranking
 * repeatedly drops the least stable gene, so index 0 ends up most stable. The variation at index n
 * measures how far normalisation factors move when gene n+1 joins the first n+1 genes.
 */
package uk.ac.evlarel.babraham.Realyser.GNorm;

import java.util.Vector;

import uk.ac.evlarel.babraham.Realyser.Gene;
import uk.ac.evlarel.babraham.Realyser.RealyserException;
import uk.ac.evlarel.babraham.Realyser.RealyserQuantities;
import uk.ac.evlarel.babraham.Realyser.Sample;

public class GNormData {

	private Gene [] genes;
	private Sample [] samples;
	
	private GNormGene [] gNormGenes;
	
	private RealyserQuantities quantities;
	
	public GNormData (RealyserQuantities quantities) throws RealyserException {
		
		this.quantities = quantities;
		
		Vector genes = new Vector();
		Vector samples = new Vector();
		
		Gene [] g = quantities.genes();
		for (int i=0;i<g.length;i++) {
			// Genes of type "Experiment" are never candidates for control ranking.
			if (g[i].excluded()) continue;
			if (g[i].type().equals("Experiment")) continue;
			genes.add(g[i]);
		}
		
		Sample [] s = quantities.samples();
		for (int i=0;i<s.length;i++) {
			if (s[i].excluded()) continue;
			samples.add(s[i]);
		}
		
		this.genes = new Gene[genes.size()];
		for (int i=0;i<genes.size();i++) {
			this.genes[i] = (Gene)genes.elementAt(i);
		}
		this.samples = new Sample[samples.size()];
		for (int i=0;i<samples.size();i++) {
			this.samples[i] = (Sample)samples.elementAt(i);
		}
		
		gNormGenes = new GNormGene[this.genes.length];
		
		// gNormGenes has one slot per kept gene, so this checks the filtered gene count, not the
		// raw one.
		if (gNormGenes.length < 3) {
			throw new RealyserException("At least 3 available controls are needed to create a gNorm dataset");
		}
		if (this.samples.length < 2) {
			throw new RealyserException("At least 2 available samples are needed to create a gNorm dataset");
		}
		
		calculateRanks();
		calculateVariances();
		
		flagControlsToUse();
		
	}
	
	private void calculateRanks () {
		// Construct a vector of genes so we can strip them out of the list
		Vector remainingGenes = new Vector();
		for (int i=0;i<genes.length;i++) {
			remainingGenes.add(genes[i]);			
		}
		
		// Each pass removes one gene until two remain; those last two cannot be told apart by
		// pairwise variation.
		while (remainingGenes.size() > 2) {

			// Need to get all the values and ST Devs so we can figure out which to strip out
			float [] mValues = new float[remainingGenes.size()];
			
			for (int g1 = 0; g1 < remainingGenes.size(); g1++) {
				
				// One entry per other gene, since the gene's pairing with itself is skipped.
				float [] stDevs = new float[remainingGenes.size()-1];
				int stdevCount = 0;
				
				for (int g2 = 0; g2 < remainingGenes.size(); g2++) {
										
					if (g1 != g2) {
						
						float [] ratios = new float[samples.length];
						
						for (int s = 0; s < samples.length; s++) {
							ratios[s] = quantities.getLogCtRatioForGroup((Gene)remainingGenes.elementAt(g1), (Gene)remainingGenes.elementAt(g2), samples[s]);							
						}
						
						stDevs[stdevCount] = stdev(ratios);
						stdevCount++;
						
					} 
				}
				
				// M value is the mean of this gene's pairwise standard deviations across samples.
				mValues[g1] = mValue(stDevs);
				
			}
			
			// Now choose the element with the highest M value
			
			int highestInt = 0;
			for (int i=1;i<mValues.length;i++) {
				if (mValues[i] > mValues[highestInt]) {
					highestInt = i;
				}
			}
			
			// The removed gene fills the last free slot: with 5 genes, successive passes fill
			// slots 4, 3 and 2.
			gNormGenes[remainingGenes.size()-1] = new GNormGene((Gene)remainingGenes.elementAt(highestInt));
			gNormGenes[remainingGenes.size()-1].mValue = mValues[highestInt];
 	
			remainingGenes.removeElementAt(highestInt);

			
		} 
		
		// The final two genes keep the default M value of 0.
		gNormGenes[0] = new GNormGene((Gene)remainingGenes.elementAt(0));
		gNormGenes[1] = new GNormGene((Gene)remainingGenes.elementAt(1));
		
		
	}
	
	private void calculateVariances () {
		
		// Stops one short of the end because the last gene has no larger set to compare with, so
		// its variation stays 0.
		for (int n = 0; n < gNormGenes.length-1; n++) {
			
			Gene [] nGenes = new Gene[n+1];
			for (int m=0;m<=n;m++) {
				nGenes[m] = gNormGenes[m].gene;
			}
			
			Gene [] nGenesPlus = new Gene[n+2];
			for (int m=0;m<=n+1;m++) {
				nGenesPlus[m] = gNormGenes[m].gene;
			}

			float [] nfsN = new float [samples.length];
			float [] nfsNPlus = new float [samples.length];
			for (int i=0;i<samples.length;i++) {
				nfsN[i] = calculateNormalisationFactor(nGenes, samples[i]);
				nfsNPlus[i] = calculateNormalisationFactor(nGenesPlus, samples[i]);
			}
			
			float [] nfsDiffs = new float [samples.length];
			for (int i=0;i<nfsDiffs.length;i++) {
				// A ratio of 1 in every sample means adding the extra gene leaves the factors
				// unchanged, giving a variation of 0.
				nfsDiffs[i] = nfsN[i]/nfsNPlus[i];
			}
			
			// Find mean and stdev
			float mean = 0;
			for (int i=0;i<nfsDiffs.length;i++) {
				mean += nfsDiffs[i];
			}
			mean /= nfsDiffs.length;
			
			float var = 0;
			for (int i=0;i<nfsDiffs.length;i++) {
				var += Math.pow(nfsDiffs[i]-mean, 2);
			}
			var /= nfsDiffs.length;
			
			gNormGenes[n].variation = (float)Math.sqrt(var);
		} 

		
		
		
	}
	
	private void flagControlsToUse() {

		// Genes 0 to 2 are always recommended. Gene i after that is recommended only while the
		// variation at i-1 is above 0.15. For example, variations of 0.2 at index 2 and 0.1 at
		// index 3 recommend gene 3 but stop before gene 4, leaving the rest false.
		for (int i=0;i<gNormGenes.length;i++) {
			
			// The first 3 are still safe to use, the rest will need to depend on the variation
			if (i<=2) {
				gNormGenes[i].recommended = true;
			}
			else {
				if (gNormGenes[i-1].variation > 0.15) {
					gNormGenes[i].recommended = true;
				}
				else {
					break;
				}
			}
		}
	
		
	}
	
	/**
	 * Returns the geometric mean of the controls' quantities in one sample; for quantities 2 and
	 * 8, that is sqrt(16) = 4. controls must be non-empty.
	 */
	public float calculateNormalisationFactor (Gene [] controls, Sample sample) {
		
		double total = quantities.getQuantityForGroup(controls[0], sample);
		// The product is kept in a double to limit overflow before the root is taken.
		for (int i=1;i<controls.length;i++) {
			total *= quantities.getQuantityForGroup(controls[i], sample);
		}
		return ((float)Math.pow(total, 1.0/controls.length));
	}
	
	
	private float mValue (float [] in) {
		float mean = 0;
		for (int i=0;i<in.length;i++) {
			mean += in[i];
		}
		mean /= in.length;
		return mean;
	}
	
	/**
	 * Population standard deviation, dividing by the count rather than count minus one.
	 */
	private float stdev (float [] in) {
		float mean = 0;
		for (int i=0;i<in.length;i++) {
			mean += in[i];
		}
		mean /= in.length;
		
		float var = 0;
		for (int i=0;i<in.length;i++) {
			var += Math.pow(in[i]-mean, 2);
		}
		var /= in.length;
		
		return ((float)Math.sqrt(var));
	}

	
	public GNormGene [] getGNormGenes () {
		return gNormGenes;
	}
	
}
