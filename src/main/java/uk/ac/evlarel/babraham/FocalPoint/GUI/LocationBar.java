package uk.ac.evlarel.babraham.FocalPoint.GUI;

import java.awt.BorderLayout;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import uk.ac.evlarel.babraham.FocalPoint.GUI.Thumbnail.Resizer.ImageResizer;
import uk.ac.evlarel.babraham.FocalPoint.GUI.Thumbnail.Resizer.ResizeQueueListener;

/**
 * Singleton bar at the top of the window: the path of the folder opened or of the file under the
 * mouse, and whether images are being loaded or resized.
 */
public class LocationBar extends JPanel implements ResizeQueueListener {

	private static LocationBar instance = null;
	
	private JLabel location = new JLabel(" ");
	private JLabel status = new JLabel(" ");
	private int loading = 0;
	private boolean resizing = false;
	
	private LocationBar () {
		setLayout(new BorderLayout());
		setBorder(BorderFactory.createEmptyBorder(3, 5, 3, 5));
		add(location,BorderLayout.CENTER);
		add(status,BorderLayout.EAST);
		ImageResizer.getInstance().addListener(this);
	}
	
	public static synchronized LocationBar getInstance () {
		if (instance == null) instance = new LocationBar();
		return instance;
	}
	
	public void directorySelected (File file) {
		location.setText(file.getAbsolutePath());
	}
	
	/**
	 * Called by a thumbnail when it starts (true) and ends (false) loading its images.
	 */
	public synchronized void imageLoading (boolean started) {
		loading += started ? 1 : -1;
		updateStatus();
	}
	
	public synchronized void isResizing () {
		resizing = true;
		updateStatus();
	}

	public synchronized void isIdle () {
		resizing = false;
		updateStatus();
	}
	
	private void updateStatus () {
		final String text = loading > 0 ? "Loading images..." : resizing ? "Resizing images..." : " ";
		SwingUtilities.invokeLater(new Runnable() {
			public void run () {
				status.setText(text);
			}
		});
	}
}
