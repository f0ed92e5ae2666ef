package uk.ac.evlarel.babraham.ChipMonk.DataParsers;

import uk.ac.evlarel.babraham.ChipMonk.ChipMonkApplication;

/**
 * Starts the import of probe positions from a text file whose columns the user chooses.
 */
public class GenericParser {

	private ChipMonkApplication application;
	
	public GenericParser (ChipMonkApplication application) {
		this.application = application;
	}
	
	public ChipMonkApplication application () {
		return application;
	}
	
	public void parseProbes () {
		GenericProbeParser probeParser = new GenericProbeParser(this);
		probeParser.addDataParserListener(application);
		probeParser.parseProbes();
	}
	
	public void probesImported () {
		application.dataChanged();
	}
}
