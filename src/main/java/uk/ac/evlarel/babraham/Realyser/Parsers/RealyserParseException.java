package uk.ac.evlarel.babraham.Realyser.Parsers;

/**
 * Raised whenever there's a problem reading a data file
 * 
 */

public class RealyserParseException extends Exception {

	/**
	 * Carries only a message; no cause is chained.
	 */
	public RealyserParseException(String message) {
		super (message);
	}

}
