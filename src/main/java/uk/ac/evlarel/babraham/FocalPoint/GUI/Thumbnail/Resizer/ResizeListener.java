package uk.ac.evlarel.babraham.FocalPoint.GUI.Thumbnail.Resizer;

import ij.ImagePlus;

/**
 * Told by ImageResizer, on its own thread, when the images it was given have been shrunk.
 */
public interface ResizeListener {

	public void ImageResized (ImagePlus [] resized);
	
}
