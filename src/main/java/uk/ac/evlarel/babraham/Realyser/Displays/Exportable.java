package uk.ac.evlarel.babraham.Realyser.Displays;

import java.io.File;
import java.io.IOException;

/**
 * This is just an interface which all of the displays should 
 * implement in order to allow the data they display to be 
 * exported to file
 */
public interface Exportable {

	/**
	 * Writes the data currently shown by the display to the given file; write failures propagate
	 * as IOException.
	 */
	public void export(File file) throws IOException;
	
}
