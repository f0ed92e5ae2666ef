/*
 * Thumbnail panel for AVI movies. The whole movie is read through AVI_Reader into a single
 * ImagePlus. Files over 50 MB are marked for deferred loading, and a file is accepted only by its
 * .avi name.
 */
package uk.ac.evlarel.babraham.FocalPoint.GUI.Thumbnail;

import at.ac.tuwien.iap.imagej.AVI_Reader;

import ij.ImagePlus;

import java.io.File;
import java.io.IOException;

public class AVIThumbnailPanel extends ThumbnailPanel {

	public AVIThumbnailPanel(FileDetailsPanel fileDetails) throws IncompatibleFileTypeException {
		super(fileDetails);
	}

	@Override
	public ImagePlus [] loadImages (File file) throws IOException {
		AVI_Reader ar = new AVI_Reader();
		try {
			return new ImagePlus [] {ar.loadAVI(file.getAbsolutePath())};
		}
		catch (Exception e) {
			// Any reader failure becomes an IOException that carries only the message, so the
			// original stack trace is dropped.
			throw new IOException(e.getLocalizedMessage());
		}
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
		// The name tested is that of the file held by fileDetails, not the file argument.
		if (fileDetails.file().getName().toLowerCase().endsWith(".avi")) {
			return true;
		}
		return false;
	}

}
