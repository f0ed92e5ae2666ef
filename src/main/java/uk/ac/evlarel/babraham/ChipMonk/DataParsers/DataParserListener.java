package uk.ac.evlarel.babraham.ChipMonk.DataParsers;

/**
 * Told of the problems and the end of an import.
 */
public interface DataParserListener {

	/**
	 * A line was left out or changed; the import goes on.
	 */
	public void dataWarningReceived (Exception e);
	
	/**
	 * The import failed.
	 */
	public void dataExceptionReceived (Exception e);
	
	public void dataProcessingFinished (boolean cancelled);
}
