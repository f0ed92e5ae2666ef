/*
 * Thumbnail panel for files named .lsm. LSMReader reads them from the file's parent directory and
 * name into an ImagePlus array. Files over 50 MB are marked for deferred loading.
 */
package uk.ac.evlarel.babraham.FocalPoint.GUI.Thumbnail;

import gov.nih.info.rsb.imagej.LSMReader;

import ij.ImagePlus;

import java.io.File;
import java.io.IOException;

public class LSMThumbnailPanel extends ThumbnailPanel {

	/**
	 * A single static reader is shared by every instance of this panel.
	 */
	private static final LSMReader lsmReader = new LSMReader();
	
	public LSMThumbnailPanel(FileDetailsPanel fileDetails) throws IncompatibleFileTypeException {
		super(fileDetails);
	}

	
	@Override
	public ImagePlus[] loadImages(File file) throws IOException {
		
		return lsmReader.open(file.getParent(), file.getName(), false, false);		
			
	}

	@Override
	boolean isImage() {
		return true;
	}

	@Override
	long getFileSize(File file) {
		return file.length();
	}

	@Override
	boolean shouldDeferLoading(File file) {
		// 1024*1024*50 is 52,428,800 bytes.
		if (file.length() > 1024*1024*50) return true;
		return false;
	}

	@Override
	boolean canReadFile(File file) {
		
		if (fileDetails.file().getName().toLowerCase().endsWith(".lsm")) {
			return true;
		}
		return false;
	}

}
