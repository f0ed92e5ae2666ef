package uk.ac.evlarel.babraham.FocalPoint.GUI.Thumbnail;

import ij.IJ;
import ij.ImageJ;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;

import uk.ac.evlarel.babraham.FocalPoint.Preferences.Preferences;

/**
 * The popup of a file's row: opens the file in ImageJ, either the ImageJ on the class path or the
 * program at the location set in the preferences.
 */
public class ThumbnailPopupMenu extends JPopupMenu implements ActionListener {

	private FileDetailsPanel fileDetails;
	
	public ThumbnailPopupMenu (FileDetailsPanel fileDetails, boolean isImage) {
		this.fileDetails = fileDetails;
		JMenuItem openItem = new JMenuItem("Open in ImageJ");
		openItem.setEnabled(isImage);
		openItem.addActionListener(this);
		add(openItem);
	}

	public void actionPerformed (ActionEvent ae) {
		String path = fileDetails.file().getAbsolutePath();
		File imageJ = Preferences.getInstance().pathToImageJ();
		if (imageJ == null) {
			// Embedded, so closing ImageJ's window doesn't end this program.
			if (IJ.getInstance() == null) new ImageJ(ImageJ.EMBEDDED);
			IJ.open(path);
		}
		else {
			try {
				Runtime.getRuntime().exec(new String [] {imageJ.getAbsolutePath(), path});
			}
			catch (IOException e) {
				JOptionPane.showMessageDialog(getInvoker(), "Couldn't start ImageJ: "+e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			}
		}
	}
}
