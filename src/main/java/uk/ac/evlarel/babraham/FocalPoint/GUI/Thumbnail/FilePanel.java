/*
 * One row of the file list, with a details panel in the centre and, on the left, a thumbnail panel
 * chosen by trial. Panel types are tried in a fixed order and the first whose constructor succeeds
 * is used. That panel's file size then replaces the plain length shown in the details. Hovering
 * reports the file to the LocationBar and draws a red border, and any mouse press opens a popup
 * menu that is built on first use.
 */
package uk.ac.evlarel.babraham.FocalPoint.GUI.Thumbnail;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

import uk.ac.evlarel.babraham.FocalPoint.GUI.LocationBar;

public class FilePanel extends JPanel implements MouseListener {

	private ThumbnailPanel thumbnail;
	protected JPopupMenu popupMenu;
	private File file;

	/**
	 * Order decides priority: a file that several types accept goes to the earliest one.
	 * NotAnImageThumbnailPanel, whose canReadFile always accepts, comes last as the fallback.
	 */
	private static final Class<?> [] panelTypes = new Class<?> [] {
		LSMThumbnailPanel.class,
		AVIThumbnailPanel.class,
		SimpleThumbnailPanel.class,
		BioFormatsThumbnailPanel.class,
		NotAnImageThumbnailPanel.class
	};

	public FilePanel (File file) {

		this.file = file;
		addMouseListener(this);

		setLayout(new BorderLayout());
		setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));

		FileDetailsPanel fileDetails = new FileDetailsPanel(file);
		add(fileDetails,BorderLayout.CENTER);

		thumbnail = getThumbnailView(fileDetails);
		thumbnail.setImageLoadingListener(LocationBar.getInstance());
		fileDetails.setFileSize(thumbnail.getFileSize(fileDetails.file()));
		if (thumbnail != null) add(thumbnail,BorderLayout.WEST);

	}

	public void setIndex (int index) {
		// Even rows are grey and odd rows white, giving alternate stripes.
		if (index%2==0) {
			setBackground(Color.LIGHT_GRAY);
		}
		else {
			setBackground(Color.WHITE);
		}
	}

	public void cleanUp () {
		thumbnail.cleanUp();
		thumbnail=null;
		popupMenu=null;
		file=null;
	}

	public ThumbnailPanel getThumbnailPanel () {
		return thumbnail;
	}

	private ThumbnailPanel getThumbnailView(FileDetailsPanel fileDetails) {

		ThumbnailPanel tp = null;

		for (int i=0;i<panelTypes.length;i++) {

			try {
				// The constructor is looked up by the runtime class of fileDetails. Any failure,
				// whether reflective or a rejection by the panel, is swallowed and the next type
				// is tried.
				tp = (ThumbnailPanel)(panelTypes[i].getConstructor(fileDetails.getClass()).newInstance(fileDetails));
				// At this point we've found something to deal with it so we'll return it
				return tp;
			} catch (Exception ifte) {}

		}

		System.err.println("Couldn't find any type to deal with "+fileDetails.file().getName());
		return tp;

	}

	@Override
	public void mouseClicked(MouseEvent e) {}
	@Override
	public void mouseEntered(MouseEvent e) {
		LocationBar.getInstance().directorySelected(file);
		// The 2-pixel line border has the same insets as the 2-pixel empty border, so the content
		// does not shift on hover.
		setBorder(BorderFactory.createLineBorder(Color.RED, 2));
	}
	@Override
	public void mouseExited(MouseEvent e) {
		setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));		
	}
	@Override
	public void mousePressed(MouseEvent me) {

		if (popupMenu == null) {
			// Built once and then reused; it receives the thumbnail's file details and its isImage
			// result.
			popupMenu = new ThumbnailPopupMenu(thumbnail.fileDetails,thumbnail.isImage());
		}
		popupMenu.show(this, me.getX(), me.getY());
	}

	@Override
	public void mouseReleased(MouseEvent e) {}

}
