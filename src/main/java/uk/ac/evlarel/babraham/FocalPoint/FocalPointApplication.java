/*
 * Builds the file-browser window and fills it from a chosen folder. The File menu sends the
 * commands open, prefs and exit to actionPerformed. Opening a folder rebuilds the column of
 * FilePanel rows from the folder's files. openFolder reads the current Preferences each time,
 * setting the shared thumbnail width before any panel is built. It then tells the LocationBar and
 * the folder chooser about the new folder. main creates the window on the Swing event thread and
 * opens the folder given as the first argument, if one is given.
 */
package uk.ac.evlarel.babraham.FocalPoint;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import uk.ac.evlarel.babraham.FocalPoint.GUI.LocationBar;
import uk.ac.evlarel.babraham.FocalPoint.GUI.Thumbnail.FilePanel;
import uk.ac.evlarel.babraham.FocalPoint.GUI.Thumbnail.FilesOnlyFileFilter;
import uk.ac.evlarel.babraham.FocalPoint.GUI.Thumbnail.NotAnImageThumbnailPanel;
import uk.ac.evlarel.babraham.FocalPoint.GUI.Thumbnail.ThumbnailPanel;
import uk.ac.evlarel.babraham.FocalPoint.Preferences.Preferences;
import uk.ac.evlarel.babraham.FocalPoint.Preferences.PrefsDialog;

/**
 * The main window: the location bar on top and a scrolling column with one FilePanel for each
 * file of the folder opened.
 */
public class FocalPointApplication extends JFrame implements ActionListener {

	private JPanel fileList = new JPanel();
	/**
	 * Holds the panels shown, in row order; openFolder cleans each one up before building the next
	 * set.
	 */
	private Vector<FilePanel> filePanels = new Vector<FilePanel>();
	private JFileChooser chooser = new JFileChooser();
	
	public FocalPointApplication () {
		setTitle("FocalPoint");
		setDefaultCloseOperation(EXIT_ON_CLOSE);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(LocationBar.getInstance(),BorderLayout.NORTH);
		
		fileList.setLayout(new BoxLayout(fileList,BoxLayout.Y_AXIS));
		// Held at the top, so a short list isn't stretched over the whole window.
		JPanel holder = new JPanel(new BorderLayout());
		holder.add(fileList,BorderLayout.NORTH);
		JScrollPane scroll = new JScrollPane(holder);
		scroll.getVerticalScrollBar().setUnitIncrement(20);
		getContentPane().add(scroll,BorderLayout.CENTER);
		
		JMenuBar menuBar = new JMenuBar();
		JMenu fileMenu = new JMenu("File");
		fileMenu.setMnemonic(KeyEvent.VK_F);
		addItem(fileMenu,"Open Folder...","open",KeyEvent.VK_O);
		addItem(fileMenu,"Preferences...","prefs",KeyEvent.VK_P);
		fileMenu.addSeparator();
		addItem(fileMenu,"Exit","exit",KeyEvent.VK_X);
		menuBar.add(fileMenu);
		setJMenuBar(menuBar);
		
		// Only folders can be picked, since openFolder lists a folder's files.
		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		setSize(600,700);
		setLocationRelativeTo(null);
	}
	
	private void addItem (JMenu menu, String text, String command, int mnemonic) {
		JMenuItem item = new JMenuItem(text);
		item.setActionCommand(command);
		item.setMnemonic(mnemonic);
		item.addActionListener(this);
		menu.add(item);
	}
	
	public void actionPerformed (ActionEvent ae) {
		String command = ae.getActionCommand();
		if (command.equals("open")) {
			if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
				openFolder(chooser.getSelectedFile());
			}
		}
		else if (command.equals("prefs")) {
			new PrefsDialog();
		}
		else if (command.equals("exit")) {
			System.exit(0);
		}
	}
	
	/**
	 * Replaces the panels of the last folder, in name order, with the preferences as they are now.
	 */
	public void openFolder (File folder) {
		// Each old panel's cleanUp runs before the list and the column are emptied.
		for (FilePanel p : filePanels) {
			p.cleanUp();
		}
		filePanels.clear();
		fileList.removeAll();
		
		Preferences prefs = Preferences.getInstance();
		// This is set before any panel is made, because a ThumbnailPanel reads the static width in
		// its constructor for its preferred size.
		ThumbnailPanel.thumbnailWidth = prefs.iconWidth();
		
		File [] files = folder.listFiles(FilesOnlyFileFilter.getInstance());
		// listFiles gives null when the folder can't be listed; an empty array then gives an empty
		// column instead of an exception.
		if (files == null) files = new File[0];
		Arrays.sort(files);
		for (int i=0;i<files.length;i++) {
			FilePanel panel = new FilePanel(files[i]);
			// A non-image file is still built into a panel, which is then cleaned up and skipped,
			// so it never takes an index.
			if (prefs.showOnlyImages() && panel.getThumbnailPanel() instanceof NotAnImageThumbnailPanel) {
				panel.cleanUp();
				continue;
			}
			// The index is the row's position among the panels shown, so rows are numbered 0, 1, 2
			// with no gaps from skipped files.
			panel.setIndex(filePanels.size());
			filePanels.add(panel);
			fileList.add(panel);
		}
		LocationBar.getInstance().directorySelected(folder);
		chooser.setCurrentDirectory(folder);
		fileList.revalidate();
		fileList.repaint();
	}
	
	public static void main (final String [] args) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run () {
				FocalPointApplication application = new FocalPointApplication();
				application.setVisible(true);
				if (args.length > 0) application.openFolder(new File(args[0]));
			}
		});
	}
}
