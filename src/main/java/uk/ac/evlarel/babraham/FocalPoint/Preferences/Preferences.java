/*
 * Keeps four settings in a singleton: whether only images are shown, whether large images load on
 * demand, the thumbnail width and the path to an external ImageJ. The constructor reads them once
 * from .focalpoint_prefs in the user's home folder. savePreferences writes all four back as Java
 * properties, so the setters change only memory until a save.
 */
package uk.ac.evlarel.babraham.FocalPoint.Preferences;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * Singleton holding the user's settings, kept in a plain properties file in the home folder and
 * read back at the next start.
 */
public class Preferences {

	private static final File prefsFile = new File(System.getProperty("user.home"),".focalpoint_prefs");
	
	private static final Preferences instance = new Preferences();
	
	private boolean showOnlyImages = false;
	private boolean deferLargeImages = true;
	private int iconWidth = 150;
	private File pathToImageJ = null;
	
	/**
	 * A missing or unreadable file leaves the defaults in place.
	 */
	private Preferences () {
		if (!prefsFile.exists()) return;
		Properties p = new Properties();
		try {
			InputStream in = new FileInputStream(prefsFile);
			p.load(in);
			in.close();
			// A missing key falls back to the current default, and any value other than "true" in
			// any case reads as false.
			showOnlyImages = Boolean.parseBoolean(p.getProperty("showOnlyImages",""+showOnlyImages));
			deferLargeImages = Boolean.parseBoolean(p.getProperty("deferLargeImages",""+deferLargeImages));
			// Values are read in order, so a bad width leaves both booleans already read but
			// pathToImageJ at null.
			iconWidth = Integer.parseInt(p.getProperty("iconWidth",""+iconWidth));
			String ij = p.getProperty("pathToImageJ","");
			if (ij.length() > 0) pathToImageJ = new File(ij);
		}
		catch (IOException e) {
			System.err.println("Couldn't read preferences from "+prefsFile+": "+e.getMessage());
		}
		catch (NumberFormatException e) {
			System.err.println("Bad icon width in "+prefsFile+": "+e.getMessage());
		}
	}
	
	public static Preferences getInstance () {
		return instance;
	}
	
	public boolean showOnlyImages () {
		return showOnlyImages;
	}
	
	public void setShowOnlyImages (boolean b) {
		showOnlyImages = b;
	}
	
	public boolean deferLargeImages () {
		return deferLargeImages;
	}
	
	public void setDeferLargeImages (boolean b) {
		deferLargeImages = b;
	}
	
	public int iconWidth () {
		return iconWidth;
	}
	
	public void setIconWidth (int width) {
		iconWidth = width;
	}
	
	/**
	 * Null means the ImageJ on the class path.
	 */
	public File pathToImageJ () {
		return pathToImageJ;
	}
	
	public void setPathToImageJ (File f) throws IOException {
		// Null clears the path, which means the ImageJ on the class path; a file that doesn't
		// exist is refused and the old path is kept.
		if (f != null && !f.exists()) {
			throw new IOException(f.getAbsolutePath()+" doesn't exist");
		}
		pathToImageJ = f;
	}
	
	public void savePreferences () throws IOException {
		Properties p = new Properties();
		p.setProperty("showOnlyImages",""+showOnlyImages);
		p.setProperty("deferLargeImages",""+deferLargeImages);
		p.setProperty("iconWidth",""+iconWidth);
		// Null is written as an empty string, which the constructor reads back as null.
		p.setProperty("pathToImageJ",pathToImageJ == null ? "" : pathToImageJ.getAbsolutePath());
		OutputStream out = new FileOutputStream(prefsFile);
		p.store(out,"FocalPoint preferences");
		out.close();
	}
}
