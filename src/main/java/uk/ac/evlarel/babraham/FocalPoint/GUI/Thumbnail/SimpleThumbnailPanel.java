/*
 * Thumbnail panel for common single-image formats, opened through ImageJ's IJ.openImage and
 * wrapped in a one-element array. Files over 50 MB are marked for deferred loading.
 */
package uk.ac.evlarel.babraham.FocalPoint.GUI.Thumbnail;

import ij.IJ;
import ij.ImagePlus;

import java.io.File;
import java.io.IOException;

public class SimpleThumbnailPanel extends ThumbnailPanel {

	/**
	 * The suffixes carry no leading dot, so canReadFile matches any name ending in these letters.
	 */
	private static final String [] validExtensions = new String[] {
		"tiff",
		"tif",
		"png",
		"jpeg",
		"jpg",
		"bmp",
		"fts",
		"fits"
	};
	
	public SimpleThumbnailPanel(FileDetailsPanel fileDetails) throws IncompatibleFileTypeException {
		super(fileDetails);
	}

	@Override
	public ImagePlus [] loadImages (File file) throws IOException {

		return new ImagePlus [] {IJ.openImage(file.getAbsolutePath())};

	}

	boolean isImage () {
		return true;
	}

	boolean shouldDeferLoading (File file) {
		if (file.length() > 1024*1024*50) return true;
		return false;
	}

	long getFileSize (File file) {
		return file.length();
	}

	boolean canReadFile (File file) {
		// The name tested is that of the fileDetails file, lower-cased, so matching ignores case.
		String name = fileDetails.file().getName().toLowerCase();
		for (int i=0;i<validExtensions.length;i++) {
			if (name.endsWith(validExtensions[i])) return true;
		}
		return false;
	}

}
