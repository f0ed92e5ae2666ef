/*
 * Fallback panel for files that no image panel takes. It accepts every file, shows a centred "[Not
 * an Image]" label, loads nothing and never defers.
 */
package uk.ac.evlarel.babraham.FocalPoint.GUI.Thumbnail;

import ij.ImagePlus;

import java.awt.Dimension;
import java.io.File;
import java.io.IOException;

import javax.swing.JLabel;
import javax.swing.SwingConstants;

public class NotAnImageThumbnailPanel extends ThumbnailPanel {

	public NotAnImageThumbnailPanel(FileDetailsPanel fileDetails) throws IncompatibleFileTypeException {
		super(fileDetails);
		add(new JLabel("[Not an Image]",SwingConstants.CENTER));
		deferLoading=false;
		setOpaque(false);
	}

	public void updateThumbnail () {
		
		// Keeps the thumbnail width but asks for a height of 1, so this panel does not add to the
		// row's height.
		setPreferredSize(new Dimension(thumbnailWidth,1));
		revalidate();		

	}
	
	@Override
	ImagePlus[] loadImages(File file) throws IOException {
		// A non-image file has no images, so callers get null rather than an empty array.
		return null;
	}

	@Override
	boolean isImage() {
		return false;
	}

	@Override
	long getFileSize(File file) {
		return file.length();
	}

	@Override
	boolean shouldDeferLoading(File file) {
		return false;
	}

	@Override
	boolean canReadFile(File file) {
		return true;
	}

}
