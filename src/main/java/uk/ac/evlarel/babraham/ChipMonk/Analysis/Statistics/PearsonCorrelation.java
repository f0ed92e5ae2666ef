/*
 * Computes Pearson's r in two passes: one for the means, one for the summed deviation products and
 * squares.
 */
package uk.ac.evlarel.babraham.ChipMonk.Analysis.Statistics;

import uk.ac.evlarel.babraham.ChipMonk.ChipMonkException;

public class PearsonCorrelation {

	/**
	 * The Pearson correlation coefficient r of two series of paired values, from -1 to 1.
	 */
	public static double calculateCorrelation (double [] x, double [] y) throws ChipMonkException {
		// Pairs are matched by index, so the lengths must agree.
		if (x.length != y.length) throw new ChipMonkException("Can't correlate "+x.length+" values with "+y.length);
		if (x.length < 2) throw new ChipMonkException("At least two pairs of values are needed for a correlation");
		
		double meanX = 0;
		double meanY = 0;
		for (int i=0;i<x.length;i++) {
			meanX += x[i];
			meanY += y[i];
		}
		meanX /= x.length;
		meanY /= y.length;
		
		double sumXY = 0;
		double sumXX = 0;
		double sumYY = 0;
		for (int i=0;i<x.length;i++) {
			sumXY += (x[i]-meanX)*(y[i]-meanY);
			sumXX += (x[i]-meanX)*(x[i]-meanX);
			sumYY += (y[i]-meanY)*(y[i]-meanY);
		}
		// Example: x = {1,2,3} and y = {2,4,6} give sumXY 4, sumXX 2 and sumYY 8, so r = 4/√16 =
		// 1.
		return sumXY/Math.sqrt(sumXX*sumYY);
	}
}
