package uk.ac.evlarel.babraham.FocalPoint.GUI.Thumbnail;

import ij.ImagePlus;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import uk.ac.evlarel.babraham.FocalPoint.GUI.LocationBar;
import uk.ac.evlarel.babraham.FocalPoint.GUI.Thumbnail.Resizer.ImageResizer;
import uk.ac.evlarel.babraham.FocalPoint.GUI.Thumbnail.Resizer.ResizeListener;
import uk.ac.evlarel.babraham.FocalPoint.Preferences.Preferences;

/**
 * The thumbnail of one file. A subclass says which files it reads and how; this class loads the
 * images on a background thread (or on a click, when loading is deferred), hands them to the
 * ImageResizer and draws the resized images one above the other.
 */
public abstract class ThumbnailPanel extends JPanel implements ResizeListener {

	/**
	 * The width every thumbnail is shrunk to. The application sets it from the preferences each
	 * time a folder is opened.
	 */
	public static int thumbnailWidth = Preferences.getInstance().iconWidth();
	
	/**
	 * One loader for all panels, so images are read one at a time.
	 */
	private static final ExecutorService loader = Executors.newSingleThreadExecutor();
	
	protected FileDetailsPanel fileDetails;
	protected int channels = 1;
	protected boolean deferLoading;
	
	private LocationBar loadingListener = null;
	private ImagePlus [] thumbnails = null;
	private JLabel message;
	
	public ThumbnailPanel (FileDetailsPanel fileDetails) throws IncompatibleFileTypeException {
		this.fileDetails = fileDetails;
		if (!canReadFile(fileDetails.file())) throw new IncompatibleFileTypeException();
		
		deferLoading = Preferences.getInstance().deferLargeImages() && shouldDeferLoading(fileDetails.file());
		setOpaque(false);
		setPreferredSize(new Dimension(thumbnailWidth,thumbnailWidth/2));
		
		if (deferLoading) {
			message = new JLabel("[Click to load]",SwingConstants.CENTER);
			add(message);
			addMouseListener(new MouseAdapter() {
				public void mouseClicked (MouseEvent me) {
					if (!deferLoading) return;
					deferLoading = false;
					removeMouseListener(this);
					message.setText("Loading...");
					startLoading();
				}
			});
		}
		else {
			startLoading();
		}
	}
	
	abstract ImagePlus [] loadImages (File file) throws IOException;
	
	abstract boolean isImage ();
	
	abstract long getFileSize (File file);
	
	abstract boolean shouldDeferLoading (File file);
	
	abstract boolean canReadFile (File file);
	
	public void setImageLoadingListener (LocationBar listener) {
		loadingListener = listener;
	}
	
	private void startLoading () {
		loader.execute(new Runnable() {
			public void run () {
				loadThumbnail();
			}
		});
	}
	
	/**
	 * Runs on the loader thread. A file that gives no images keeps its panel as it is and has
	 * updateThumbnail called; a file that fails to load says so in the panel.
	 */
	private void loadThumbnail () {
		final FileDetailsPanel details = fileDetails;
		if (details == null) return;
		tellListener(true);
		try {
			final ImagePlus [] images = loadImages(details.file());
			if (images == null) {
				SwingUtilities.invokeLater(new Runnable() {
					public void run () {
						updateThumbnail();
					}
				});
				return;
			}
			if (Arrays.asList(images).contains(null)) throw new IOException("unreadable file");
			// Read before the resizer drops the stacks. One image keeps ImageJ's own channels; a
			// panel that gives one image per channel has its images counted.
			final ImagePlus first = images[0];
			channels = images.length * first.getNChannels();
			final int width = first.getWidth(), height = first.getHeight(), slices = first.getStackSize()/first.getNChannels();
			SwingUtilities.invokeLater(new Runnable() {
				public void run () {
					details.addImageDetails(width, height, slices, channels);
				}
			});
			ImageResizer.getInstance().resizeImages(images, this);
		}
		catch (Exception e) {
			showMessage("[Couldn't load: "+e.getMessage()+"]");
		}
		finally {
			tellListener(false);
		}
	}
	
	private void tellListener (final boolean started) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run () {
				if (loadingListener != null) loadingListener.imageLoading(started);
			}
		});
	}
	
	private void showMessage (final String text) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run () {
				if (message == null) {
					message = new JLabel();
					add(message);
				}
				message.setText(text);
				revalidate();
			}
		});
	}
	
	/**
	 * Called by the ImageResizer on its own thread.
	 */
	public void ImageResized (final ImagePlus [] resized) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run () {
				if (fileDetails == null) return;
				thumbnails = resized;
				updateThumbnail();
			}
		});
	}
	
	/**
	 * Sizes the panel to the resized images, stacked one channel above the other.
	 */
	public void updateThumbnail () {
		if (message != null) remove(message);
		int height = 0;
		for (int i=0;i<thumbnails.length;i++) {
			height += thumbnails[i].getHeight();
		}
		setPreferredSize(new Dimension(thumbnailWidth,height));
		revalidate();
		repaint();
	}
	
	protected void paintComponent (Graphics g) {
		super.paintComponent(g);
		if (thumbnails == null) return;
		int y = 0;
		for (int i=0;i<thumbnails.length;i++) {
			g.drawImage(thumbnails[i].getImage(), 0, y, null);
			y += thumbnails[i].getHeight();
		}
	}
	
	/**
	 * Lets go of the images; a load or resize still under way for this panel is dropped.
	 */
	public void cleanUp () {
		if (thumbnails != null) {
			for (int i=0;i<thumbnails.length;i++) {
				thumbnails[i].flush();
			}
		}
		thumbnails = null;
		fileDetails = null;
	}
}
