package at.ac.tuwien.iap.imagej;

import ij.ImagePlus;

import java.io.IOException;

/**
 * Stand-in for the AVI reader plug-in, which no reachable registry serves: only the member that
 * AVIThumbnailPanel calls, handing the work on to ImageJ's own AVI reader.
 */
public class AVI_Reader {

	/**
	 * Reads the whole movie into memory, one frame a slice.
	 */
	public ImagePlus loadAVI (String path) throws IOException {
		ImagePlus imp = ij.plugin.AVI_Reader.open(path, false);
		if (imp == null) throw new IOException("Couldn't read AVI file "+path);
		return imp;
	}
}
