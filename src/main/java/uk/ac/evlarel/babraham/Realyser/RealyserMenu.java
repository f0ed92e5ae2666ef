/*
 * Builds the menu bar with File, View, Analysis and Help menus and sends every item through one
 * shared listener, which chooses the action from the item's action command string. Each command
 * either calls a method on the RealyserApplication passed in or opens a dialog given that
 * application. The Export item is kept in a field so the application can later turn it on or off
 * through enableExport.
 */
package uk.ac.evlarel.babraham.Realyser;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.IOException;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

import uk.ac.evlarel.babraham.Realyser.Dialogs.AboutDialog;
import uk.ac.evlarel.babraham.Realyser.Dialogs.HelpDialog;
import uk.ac.evlarel.babraham.Realyser.Dialogs.LicenseDialog;

public class RealyserMenu extends JMenuBar {

	/**
	 * Receives every menu action and serves as the parent component for the error message boxes.
	 */
	private RealyserApplication application;
	
	/**
	 * Kept so enableExport can toggle it; no other item is referenced after construction.
	 */
	private JMenuItem fileExport;
	
	public RealyserMenu (RealyserApplication application) {
	
		this.application = application;
		
		// The file menu
		JMenu fileMenu = new JMenu("File");
		fileMenu.setMnemonic(KeyEvent.VK_F);
	
		// One listener serves every item and tells them apart only by the action command strings
		// set below, so a new item needs both a command here and a matching branch in
		// MenuListener.
		MenuListener l = new MenuListener();
		
		JMenuItem fileLoad = new JMenuItem ("Load Data...");
		fileLoad.setActionCommand("load");
		fileLoad.setMnemonic(KeyEvent.VK_L);
		fileLoad.addActionListener(l);
		fileMenu.add(fileLoad);
		
		JMenuItem fileImport = new JMenuItem ("Import Data...");
		fileImport.setMnemonic(KeyEvent.VK_I);
		fileImport.setActionCommand("import");
		fileImport.addActionListener(l);
		fileMenu.add(fileImport);
		
		fileMenu.addSeparator();
		
		JMenuItem fileSave = new JMenuItem ("Save...");
		fileSave.setActionCommand("save");
		fileSave.setMnemonic(KeyEvent.VK_S);
		fileSave.addActionListener(l);
		fileMenu.add(fileSave);
		
		fileExport = new JMenuItem ("Export...");
		fileExport.setActionCommand("export");
		fileExport.setMnemonic(KeyEvent.VK_E);
		fileExport.addActionListener(l);
		fileMenu.add(fileExport);

		fileMenu.addSeparator();
		
		JMenuItem fileExit = new JMenuItem ("Exit");
		fileExit.setMnemonic(KeyEvent.VK_X);
		fileExit.setActionCommand("exit");
		fileExit.addActionListener(l);
		fileMenu.add(fileExit);
		
		add (fileMenu);
		
		// View menu
		JMenu viewMenu = new JMenu("View");
		viewMenu.setMnemonic(KeyEvent.VK_V);
		
		JMenuItem viewFiles = new JMenuItem ("Files");
		viewFiles.setActionCommand("view_files");
		viewFiles.setMnemonic(KeyEvent.VK_F);
		viewFiles.addActionListener(l);
		viewMenu.add(viewFiles);
		
		JMenuItem viewGenes = new JMenuItem ("Genes");
		viewGenes.setActionCommand("view_genes");
		viewGenes.setMnemonic(KeyEvent.VK_G);
		viewGenes.addActionListener(l);
		viewMenu.add(viewGenes);

		JMenuItem viewSamples = new JMenuItem ("Samples");
		viewSamples.setActionCommand("view_samples");
		viewSamples.setMnemonic(KeyEvent.VK_S);
		viewSamples.addActionListener(l);
		viewMenu.add(viewSamples);

		JMenuItem viewMeasures = new JMenuItem ("Measures");
		viewMeasures.setActionCommand("view_measures");
		viewMeasures.setMnemonic(KeyEvent.VK_M);
		viewMeasures.addActionListener(l);
		viewMenu.add(viewMeasures);

		JMenuItem viewQuantities = new JMenuItem ("Quantities");
		viewQuantities.setActionCommand("view_quantities");
		viewQuantities.setMnemonic(KeyEvent.VK_Q);
		viewQuantities.addActionListener(l);
		viewMenu.add(viewQuantities);
		
		add (viewMenu);
		
		// Analysis menu
		JMenu analysisMenu = new JMenu("Analysis");
		analysisMenu.setMnemonic(KeyEvent.VK_A);
		
		JMenuItem analysisFindControls = new JMenuItem ("Find best controls (GNorm)");
		analysisFindControls.setActionCommand("analysis_controls");
		analysisFindControls.addActionListener(l);
		analysisFindControls.setMnemonic(KeyEvent.VK_C);
		analysisMenu.add(analysisFindControls);
		
		JMenuItem analysisNormalise = new JMenuItem ("Normalise experiment data");
		analysisNormalise.setActionCommand("analysis_normalise");
		analysisNormalise.addActionListener(l);
		analysisNormalise.setMnemonic(KeyEvent.VK_N);
		analysisMenu.add(analysisNormalise);
		
		add (analysisMenu);
		
		// The help menu

		JMenu helpMenu = new JMenu("Help");
		helpMenu.setMnemonic(KeyEvent.VK_H);
		
		JMenuItem helpContents = new JMenuItem ("Contents...");
		helpContents.setActionCommand("help");
		helpContents.addActionListener(l);
		helpContents.setMnemonic(KeyEvent.VK_C);
		helpMenu.add(helpContents);
		helpMenu.addSeparator();
		
		JMenuItem helpLicense = new JMenuItem ("License...");
		helpLicense.setActionCommand("license");
		helpLicense.addActionListener(l);
		helpLicense.setMnemonic(KeyEvent.VK_L);
		helpMenu.add(helpLicense);
		
		JMenuItem helpAbout = new JMenuItem ("About...");
		helpAbout.setActionCommand("about");
		helpAbout.addActionListener(l);
		helpAbout.setMnemonic(KeyEvent.VK_A);
		helpMenu.add(helpAbout);
		add (helpMenu);
	}
	
	/**
	 * Affects only the Export item, which is enabled by default as a JMenuItem until this is
	 * called.
	 */
	public void enableExport (boolean b) {
		fileExport.setEnabled (b);
	}
	
	/**
	 * Chooses the action through a chain of exact, case-sensitive string comparisons that must
	 * match the commands set in the constructor.
	 */
	private class MenuListener implements ActionListener {

		public void actionPerformed(ActionEvent ae) {
			
			String command = ae.getActionCommand();
			if (command.equals("import")) {
				application.importFiles();
			}
			else if (command.equals("load")) {
				application.loadFile();
			}
			else if (command.equals("save")) {
				application.saveFile();
			}
			else if (command.equals("export")) {
				application.exportFile();
			}
			else if (command.equals("exit")) {
				// Ends the JVM at once with status 0, without calling back into the application.
				System.exit(0);
			}
			else if (command.equals("view_genes")) {
				application.viewGenes();
			}
			else if (command.equals("view_files")) {
				application.viewFiles();
			}
			else if (command.equals("view_samples")) {
				application.viewSamples();
			}
			else if (command.equals("view_measures")) {
				application.viewMeasures();
			}
			else if (command.equals("view_quantities")) {
				application.viewQuantities();
			}
			else if (command.equals("analysis_controls")) {
				application.findControls();
			}
			else if (command.equals("analysis_normalise")) {
				application.normaliseData();
			}
			else if (command.equals("about")) {
				new AboutDialog(application);
			}
			else if (command.equals("license")) {
				// A failure to load the license is only printed to standard error, whereas a help
				// failure below is shown to the user in an error dialog with the exception's
				// message.
				try {
					new LicenseDialog(application);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			else if (command.equals("help")) {
				try {
					new HelpDialog(application);
				} catch (IOException e) {
					JOptionPane.showMessageDialog(application, "Couldn't locate help '"+e.getMessage()+"'", "Error", JOptionPane.ERROR_MESSAGE);
				}
			}
			else {
				// Reached only for a command with no branch above, such as a new item whose
				// command string was never added to this chain.
				JOptionPane.showMessageDialog(application,"Unknown menu command '"+command+"'","Error",JOptionPane.ERROR_MESSAGE);
			}
			
		}
	}

}
