/*
 * Callback fired after each well click, once the cells are redrawn.
 */
package uk.ac.evlarel.babraham.Realyser.Displays;

public interface SingleFileListener {
	
	public void cellUpdated ();

}
