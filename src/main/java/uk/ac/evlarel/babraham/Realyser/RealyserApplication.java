/*
 * Builds the main window and runs the menu's actions on one RealyserData. Importing ABI files adds
 * to that data, loading an RLS file replaces it, and saving writes it out. Each view method builds
 * a fresh display from the data and passes it to setView. setView swaps the display into the
 * centre of the window and enables Export only when the display is Exportable, which exportFile's
 * cast relies on. Exceptions from parsing, writing, exporting or building a display are shown in
 * an error dialog.
 */
package uk.ac.evlarel.babraham.Realyser;

import java.awt.BorderLayout;
import java.io.File;
import java.io.IOException;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import uk.ac.evlarel.babraham.Realyser.Dialogs.WarningDialog;
import uk.ac.evlarel.babraham.Realyser.Displays.Exportable;
import uk.ac.evlarel.babraham.Realyser.Displays.FilesDisplay;
import uk.ac.evlarel.babraham.Realyser.Displays.GeneDisplay;
import uk.ac.evlarel.babraham.Realyser.Displays.MeasuresDisplay;
import uk.ac.evlarel.babraham.Realyser.Displays.NormalisedDataDisplay;
import uk.ac.evlarel.babraham.Realyser.Displays.QuantitiesDisplay;
import uk.ac.evlarel.babraham.Realyser.Displays.SampleDisplay;
import uk.ac.evlarel.babraham.Realyser.GNorm.GNormData;
import uk.ac.evlarel.babraham.Realyser.GNorm.GNormDisplay;
import uk.ac.evlarel.babraham.Realyser.Parsers.ABIParser;
import uk.ac.evlarel.babraham.Realyser.Parsers.RealyserParseException;
import uk.ac.evlarel.babraham.Realyser.Parsers.RealyserRLSParser;
import uk.ac.evlarel.babraham.Realyser.Writers.RealyserRLSWriter;

/**
 * The main window. It holds one RealyserData and shows one display of it at a time; the menu
 * calls the public methods here.
 */
public class RealyserApplication extends JFrame {

	private RealyserData data = new RealyserData();
	private RealyserMenu menu;
	private JComponent view = null;
	
	// One chooser for every file action, so it stays in the folder last used.
	private JFileChooser chooser = new JFileChooser();
	
	public RealyserApplication () {
		setTitle("Realyser");
		setIconImage(new ImageIcon(ClassLoader.getSystemResource("uk/ac/evlarel/babraham/Realyser/Resources/realyser_icon.png")).getImage());
		setDefaultCloseOperation(EXIT_ON_CLOSE);
		menu = new RealyserMenu(this);
		// Export starts disabled because no view is shown yet.
		menu.enableExport(false);
		setJMenuBar(menu);
		setSize(800,600);
		setLocationRelativeTo(null);
	}
	
	public void importFiles () {
		chooser.setMultiSelectionEnabled(true);
		if (chooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION) return;
		try {
			// The files are parsed into the existing data rather than into a new RealyserData.
			new ABIParser().parseFiles(data, chooser.getSelectedFiles());
		}
		catch (RealyserParseException e) {
			showError(e.getMessage());
		}
		// This runs after a parse error too, so the files display is shown either way.
		viewFiles();
	}
	
	public void loadFile () {
		File file = chooseFile(false);
		if (file == null) return;
		try {
			// The data is replaced only when the parse succeeds; on failure the old data and view
			// stay.
			data = new RealyserRLSParser().parseFile(file);
			viewFiles();
		}
		catch (RealyserParseException e) {
			showError(e.getMessage());
		}
	}
	
	public void saveFile () {
		File file = chooseFile(true);
		if (file == null) return;
		try {
			RealyserRLSWriter.writeData(file, data);
		}
		catch (RealyserException e) {
			showError(e.getMessage());
		}
	}
	
	public void exportFile () {
		File file = chooseFile(true);
		if (file == null) return;
		// The cast holds because Export is enabled only while the view is Exportable.
		try {
			((Exportable)view).export(file);
		}
		catch (IOException e) {
			showError(e.getMessage());
		}
	}
	
	public void viewFiles () {
		setView(new FilesDisplay(data));
	}
	
	public void viewGenes () {
		setView(new GeneDisplay(data));
	}
	
	public void viewSamples () {
		setView(new SampleDisplay(data));
	}
	
	public void viewMeasures () {
		setView(new MeasuresDisplay(data));
	}
	
	public void viewQuantities () {
		try {
			setView(new QuantitiesDisplay(data));
		}
		catch (RealyserException e) {
			showError(e.getMessage());
		}
	}
	
	public void findControls () {
		try {
			// The controls display is built on quantities derived from the data, not on the data
			// itself.
			setView(new GNormDisplay(new GNormData(new RealyserQuantities(data))));
		}
		catch (RealyserException e) {
			showError(e.getMessage());
		}
	}
	
	public void normaliseData () {
		try {
			setView(new NormalisedDataDisplay(data));
		}
		catch (RealyserException e) {
			showError(e.getMessage());
		}
	}
	
	private void setView (JComponent newView) {
		// Only one view sits in the centre at a time, so the old one is removed first.
		if (view != null) getContentPane().remove(view);
		view = newView;
		getContentPane().add(view,BorderLayout.CENTER);
		menu.enableExport(view instanceof Exportable);
		validate();
		repaint();
	}
	
	/**
	 * Returns the file the user chose, or null when the chooser was cancelled.
	 */
	private File chooseFile (boolean save) {
		// Multi-selection is turned off again because importFiles leaves it on.
		chooser.setMultiSelectionEnabled(false);
		int result = save ? chooser.showSaveDialog(this) : chooser.showOpenDialog(this);
		if (result != JFileChooser.APPROVE_OPTION) return null;
		return chooser.getSelectedFile();
	}
	
	private void showError (String message) {
		JOptionPane.showMessageDialog(this,message,"Error",JOptionPane.ERROR_MESSAGE);
	}
	
	public static void main (String [] args) {
		RealyserApplication application = new RealyserApplication();
		application.setVisible(true);
		new WarningDialog(application);
	}
}
