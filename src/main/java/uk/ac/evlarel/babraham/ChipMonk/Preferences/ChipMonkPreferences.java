package uk.ac.evlarel.babraham.ChipMonk.Preferences;

import java.io.File;

/**
 * Where the file choosers open: the folder the program was started in.
 */
public class ChipMonkPreferences {

	private static final ChipMonkPreferences instance = new ChipMonkPreferences();
	
	private File location = new File(System.getProperty("user.dir"));
	
	private ChipMonkPreferences () {}
	
	public static ChipMonkPreferences getInstance () {
		return instance;
	}
	
	public File getDataLocation () {
		return location;
	}
	
	public File getSaveLocation () {
		return location;
	}
}
