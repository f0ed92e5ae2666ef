/*
 * Thumbnail panel backed by a Bio-Formats ImageProcessorReader, used for the many formats in the
 * extension list. A file is accepted only if it has a listed extension and the reader's isThisType
 * check also agrees. Loading reads every plane, flattens planes that have several components into
 * one colour image, and files each plane into an ImageStack for its effective channel. The result
 * is one ImagePlus per channel. The reader is created lazily and discarded after every load,
 * whether the load succeeds or fails, so the next call starts with a fresh one.
 */
package uk.ac.evlarel.babraham.FocalPoint.GUI.Thumbnail;

import ij.CompositeImage;
import ij.ImagePlus;
import ij.ImageStack;
import ij.process.ImageProcessor;

import java.io.File;
import java.io.IOException;

import loci.plugins.util.ImageProcessorReader;

public class BioFormatsThumbnailPanel extends ThumbnailPanel {

	private static final String [] extensions = new String [] {
		".psd",
		".al3d",
		".gel",
		".tif",
		".tiff",
		".svs",
		".avi",
		".sdt",
		".pic",
		".ims",
		".bmp",
		".dv",
		".r3d",
		".dcm",
		".dicom",
		".eps",
		".flex",
		".flx",
		".fits",
		".d3m",
		".gif",
		".ics",
		".seq",
		".ipw",
		".liff",
		".lif",
		".lei",
		".l2d",
		".scn",
		".lim",
		".stk",
		".mng",
		".mrc",
		".nef",
		".nd2",
		".nrrd",
		".sld",
		".oib",
		".oif",
		".ome",
		".pict",
		".pgm",
		".png",
		".mov",
		".cxd",
		".xys",
		".zvi",
		".lsm",
		".fts"
	};

	/**
	 * Created on demand by makeReader and set back to null after each load.
	 */
	private ImageProcessorReader reader;

	public BioFormatsThumbnailPanel (FileDetailsPanel fileDetails) throws IncompatibleFileTypeException {
		super(fileDetails);
	}

	public static boolean imageLoading = false;


	public  ImagePlus [] loadImages (File file) throws IOException {

		try {
			if (reader == null) makeReader();

			// setId opens the file; every size and count query below refers to it.
			reader.setId(file.getAbsolutePath());

			int channelCount = reader.getEffectiveSizeC();
			System.err.println("There are "+channelCount+" series");

			ImagePlus [] ip = new ImagePlus [channelCount];
			ImageStack [] stacks = new ImageStack [channelCount];
			// Stores the channel count in the inherited channels field.
			channels = ip.length;

			for (int s=0;s<stacks.length;s++) {
				stacks[s] = new ImageStack(reader.getSizeX(), reader.getSizeY());
			}

			// Example: two effective channels and ten z-planes give twenty images, and each
			// channel stack ends up with ten slices.
			for (int i=0;i<reader.getImageCount();i++) {

				ImageProcessor [] procs = reader.openProcessors(i);
				ImageStack stack = new ImageStack(reader.getSizeX(),reader.getSizeY());
				for (ImageProcessor p : procs) {
					stack.addSlice("", p);
				}

				ImagePlus rawImp = new ImagePlus("",stack);

				ImagePlus colorizedImp = null;
				// Several processors for one plane are its colour components; a flattened
				// composite turns them into a single RGB processor, so each stack slice holds one
				// processor.
				if (procs.length > 1) {
					colorizedImp = new CompositeImage(rawImp, CompositeImage.COMPOSITE).flatten();
				}
				else {
					colorizedImp = rawImp;
				}

				// Sort each plane into the stack for its channel
				int [] zct = reader.getZCTCoords(i);
				// The channel coordinate already counts effective channels, so it indexes the
				// stacks directly.
				int c = zct[1];

				stacks[c].addSlice("",colorizedImp.getProcessor());

			}

			reader.close();
			// Nulling forces a new reader on the next load or canReadFile call.
			reader = null;

			for (int s=0;s<stacks.length;s++) {
				ip[s] = new ImagePlus(file.getName(),stacks[s]);
			}
			
			imageLoading = false;

			return ip;
		}
		catch (Exception e) {
			e.printStackTrace();
			imageLoading = false;
			// The reader and its file are let go on failure too.
			if (reader != null) reader.close();
			reader = null;
			throw new IOException(e.getLocalizedMessage());
		}
	}


	@Override
	long getFileSize(File file) {

		// OIF data sits in a sibling directory named after the file plus .files, so the size is
		// the header plus every entry in that directory. For example, a 2 kB header with two 10 kB
		// images gives 22 kB. A missing directory yields 0.
		if (file.getName().toLowerCase().endsWith("oif")) {

			File dir = new File(file.getAbsoluteFile()+".files");
			if (! dir.exists()) {
				System.out.println("Can't find the directory associated with "+file.getName());
				return (0);
			}
			File [] subfiles = dir.listFiles();
			long totalSize=file.length();
			for (int i=0;i<subfiles.length;i++) {
				totalSize += subfiles[i].length();
			}
			return totalSize;
		}
		else return file.length();

	}

	boolean isImage () {
		return true;
	}

	boolean shouldDeferLoading (File file) {
		// 20971520 bytes is 20 MB, lower than the 50 MB used by the other panels; for OIF the
		// total includes the companion directory.
		if (getFileSize(file) > 20971520) return true;
		return false;
	}

	boolean canReadFile (File file) {
		if (reader == null) makeReader();

		String name = file.getName().toLowerCase();
		for (int i=0;i<extensions.length;i++) {
			if (name.endsWith(extensions[i])) {
				// The extension only pre-filters; the reader's own type check on the fileDetails
				// path gives the answer.
				return reader.isThisType(fileDetails.file().getAbsolutePath()); 
			}
		}
		return false;
	}

	private void makeReader () {
		reader = new ImageProcessorReader();
	}


}
