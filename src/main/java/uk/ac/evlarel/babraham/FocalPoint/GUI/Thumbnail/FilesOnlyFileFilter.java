/*
 * Shared singleton FileFilter that accepts only existing, non-hidden regular files, so directories
 * and hidden entries are left out of listings.
 */
package uk.ac.evlarel.babraham.FocalPoint.GUI.Thumbnail;

import java.io.File;
import java.io.FileFilter;

public class FilesOnlyFileFilter implements FileFilter {

	private static FilesOnlyFileFilter instance = new FilesOnlyFileFilter();
	
	private FilesOnlyFileFilter () {}
	
	public static FilesOnlyFileFilter getInstance () {
		return instance ;
	}
	
	@Override
	public boolean accept(File f) {
		if (f.isFile() && f.exists() && !f.isHidden()) return true;
		return false;
	}

}
