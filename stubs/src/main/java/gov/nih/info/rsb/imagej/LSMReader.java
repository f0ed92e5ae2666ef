package gov.nih.info.rsb.imagej;

import ij.ImagePlus;
import ij.io.Opener;

import java.io.IOException;

/**
 * Stand-in for the LSM reader plug-in, which no reachable registry serves: only the member that
 * LSMThumbnailPanel calls. An LSM file is a TIFF, so ImageJ's TIFF opener reads it.
 */
public class LSMReader {

	/**
	 * Returns the file's image (a stack where it has several planes). The two flags are part of
	 * the caller's call and change nothing here.
	 */
	public ImagePlus [] open (String dir, String name, boolean flag1, boolean flag2) throws IOException {
		if (!dir.endsWith("/") && !dir.endsWith("\\")) dir += java.io.File.separator;
		ImagePlus imp = new Opener().openTiff(dir, name);
		if (imp == null) throw new IOException("Couldn't read LSM file "+name);
		return new ImagePlus [] {imp};
	}
}
