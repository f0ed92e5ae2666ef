package uk.ac.evlarel.babraham.ChipMonk;

/**
 * A simple exception for the ChipMonk application
 */
public class ChipMonkException extends Exception {

	/**
	 * Carries a message meant to be shown to the user.
	 */
	public ChipMonkException (String message) {
		super(message);
	}
}
