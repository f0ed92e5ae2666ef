/*
 * Normalises each experiment gene's quantities against the control genes, sample by sample. For
 * each active sample, the geometric mean of the control genes' quantities becomes a normalisation
 * factor, and each experiment gene's quantity in that sample is divided by it. All the work is
 * done in the constructor, which throws if no samples, experiment genes or controls remain, or if
 * a factor comes out as zero.
 */
package uk.ac.evlarel.babraham.Realyser;

import java.util.Vector;

public class RealyserNormalisedData {

	private RealyserQuantities quantities;
	/**
	 * Experiment genes in getGenes name order; their positions index the first dimension of
	 * normalisedData, and the samples' positions index the second dimension and nfs.
	 */
	private Vector genes = new Vector();
	private Vector controls = new Vector();
	private Vector samples = new Vector();
	
	// Normalisation factors for each sample
	private float[] nfs;
	private float[][] normalisedData;
	
	public RealyserNormalisedData (RealyserData data) throws RealyserException {
		
		quantities = new RealyserQuantities(data);
		
		Gene[] g = data.getGenes();
		Sample[] s = data.getSamples();

		for (int i=0;i<g.length;i++) {
			// Excluded genes are skipped, experiment and control alike. "Unused Control" genes
			// are neither.
			if (!g[i].excluded() && g[i].type().equals("Experiment")) {
				genes.add(g[i]);
			}
			if (!g[i].excluded() && g[i].type().equals("Control")) {
				controls.add(g[i]);
			}
		}
		
		for (int i=0;i<s.length;i++) {
			if (!s[i].excluded()) {
				samples.add(s[i]);
			}
		}
		
		if (samples.size() == 0) {
			throw (new RealyserException("There are no active samples"));
		}
		
		if (genes.size() == 0) {
			throw (new RealyserException("There are no experimental genes to normalise"));
		}
		
		if (controls.size() == 0) {
			throw (new RealyserException("There are no control genes defined"));
		}

		// Now let's work through each sample and establish the geometric mean
		
		nfs = new float[samples.size()];
		
		// Example: two controls at 0.5 and 2.0 give a product of 1.0 and a factor of 1.0, so an
		// experiment quantity of 0.25 stays 0.25; with both controls at 0.5 the factor is 0.5, and
		// 0.25 becomes 0.5.
		for (int i=0;i<samples.size();i++) {
			
			float[] measures = new float[controls.size()];
			for (int j=0;j<controls.size();j++) {
				measures[j] = quantities.getQuantityForGroup((Gene)controls.elementAt(j), (Sample)samples.elementAt(i));
			}
			nfs[i] = geometricMean(measures);
			
			if (nfs[i] == 0) {
				throw (new RealyserException("Sample "+((Sample)samples.elementAt(i)).name()+" gave 0 as normalisation factor"));
			}
			
		}
		
		normalisedData = new float[genes.size()][samples.size()];
		
		for (int i = 0; i< genes.size(); i++) {
			for (int j= 0; j< samples.size(); j++) {
				normalisedData[i][j] = quantities.getQuantityForGroup((Gene)genes.elementAt(i), (Sample)samples.elementAt(j))/nfs[j];
			}
		}
		
	}
	
	/**
	 * Only genes and samples held here have a slot; indexOf returns -1 for excluded or unknown
	 * ones, and the array access then fails.
	 */
	public float getValueForGroup (Gene g, Sample s) {
		int gi = genes.indexOf(g);
		int si = samples.indexOf(s);
		return (normalisedData[gi][si]);
	}
	
	
	/**
	 * Multiplies all the values together in double, then takes the n-th root; an empty array gives
	 * 0, which the constructor treats as an error.
	 */
	private float geometricMean (float[] measures) {
		if (measures.length == 0) return(0);
		
		double mean = measures[0];
		
		for (int i=1; i<measures.length;i++) {
			mean *= measures[i];
		}
		
		mean = Math.pow(mean, 1.0/measures.length);

		return ((float)mean);
	}
	
	public Gene[] genes () {
		Gene[] g = new Gene[genes.size()];
		for (int i=0;i<genes.size();i++) {
			g[i] = (Gene)genes.elementAt(i);
		}
		return (g);
	}
	
	public Sample[] samples () {
		Sample[] s = new Sample[samples.size()];
		for (int i=0;i<samples.size();i++) {
			s[i] = (Sample)samples.elementAt(i);
		}
		return (s);
	}
}
