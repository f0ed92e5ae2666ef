package loci.plugins.util;

import ij.ImagePlus;
import ij.ImageStack;
import ij.io.Opener;
import ij.process.ByteProcessor;
import ij.process.ColorProcessor;
import ij.process.ImageProcessor;

import java.io.IOException;

/**
 * Stand-in for the Bio-Formats reader, which no reachable registry serves: only the members that
 * BioFormatsThumbnailPanel calls, reading the file with ImageJ's Opener. An RGB plane gives one
 * processor for each of its three samples; planes are counted in ImageJ's channel, slice, frame
 * order.
 */
public class ImageProcessorReader {

	private ImagePlus imp = null;
	
	/**
	 * True for any file ImageJ's Opener recognises as an image.
	 */
	public boolean isThisType (String path) {
		int type = new Opener().getFileType(path);
		return type != Opener.UNKNOWN && type != Opener.TEXT && type != Opener.JAVA_OR_TEXT
			&& type != Opener.ROI && type != Opener.TABLE && type != Opener.LUT;
	}
	
	public void setId (String path) throws IOException {
		imp = new Opener().openImage(path);
		if (imp == null) throw new IOException("Couldn't read "+path);
	}
	
	public int getSizeX () {
		return imp.getWidth();
	}
	
	public int getSizeY () {
		return imp.getHeight();
	}
	
	public int getEffectiveSizeC () {
		return imp.getNChannels();
	}
	
	public int getImageCount () {
		return imp.getStackSize();
	}
	
	/**
	 * The processors of plane i (from 0).
	 */
	public ImageProcessor [] openProcessors (int i) {
		ImageStack stack = imp.getStack();
		ImageProcessor ip = stack.getProcessor(i+1);
		if (ip instanceof ColorProcessor) {
			ImageProcessor [] samples = new ImageProcessor[3];
			for (int c=0;c<3;c++) {
				samples[c] = ((ColorProcessor)ip).getChannel(c+1, new ByteProcessor(ip.getWidth(), ip.getHeight()));
			}
			return samples;
		}
		return new ImageProcessor [] {ip};
	}
	
	/**
	 * The slice, effective channel and frame of plane i, each from 0.
	 */
	public int [] getZCTCoords (int i) {
		int [] czt = imp.convertIndexToPosition(i+1);
		return new int [] {czt[1]-1, czt[0]-1, czt[2]-1};
	}
	
	public void close () {
		imp = null;
	}
}
