package uk.ac.evlarel.babraham.Realyser.Parsers;

import java.io.File;

import uk.ac.evlarel.babraham.Realyser.RealyserData;

/**
 * The blueprint which all parsers should follow
 * 
 */

public interface RealyserParser {

	/**
	 * Implementations add what they read into d rather than returning new data.
	 */
	public void parseFiles (RealyserData d, File [] files) throws RealyserParseException;

}
