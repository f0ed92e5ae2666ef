/*
 * Builds the main window and sends each menu command, by its action command string, to genome
 * loading, the parsers, the filter and plot dialogs or the chromosome viewer. Loading a genome
 * creates a fresh data collection, listens to its probe set, enables the items kept in genomeItems
 * and shows the first chromosome. Until then, the commands that need a genome stay disabled.
 * Parsers report back through the DataParserListener methods, which gather warnings and show them
 * when an import ends. Probe set changes come back through dataChanged, which rebuilds the probe
 * list menu and redraws the viewer's tracks.
 */
package uk.ac.evlarel.babraham.ChipMonk;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import uk.ac.evlarel.babraham.ChipMonk.DataParsers.DataParserListener;
import uk.ac.evlarel.babraham.ChipMonk.DataParsers.GenericParser;
import uk.ac.evlarel.babraham.ChipMonk.DataParsers.NimblegenParser;
import uk.ac.evlarel.babraham.ChipMonk.DataTypes.Chromosome;
import uk.ac.evlarel.babraham.ChipMonk.DataTypes.DataCollection;
import uk.ac.evlarel.babraham.ChipMonk.DataTypes.DataGroup;
import uk.ac.evlarel.babraham.ChipMonk.DataTypes.DataSet;
import uk.ac.evlarel.babraham.ChipMonk.DataTypes.DataStore;
import uk.ac.evlarel.babraham.ChipMonk.DataTypes.Genome;
import uk.ac.evlarel.babraham.ChipMonk.DataTypes.ProbeList;
import uk.ac.evlarel.babraham.ChipMonk.DataTypes.ProbeSet;
import uk.ac.evlarel.babraham.ChipMonk.Dialogs.Filters.WindowedDifferencesFilter;
import uk.ac.evlarel.babraham.ChipMonk.Displays.ChromosomeViewer.ChromosomeViewer;
import uk.ac.evlarel.babraham.ChipMonk.Displays.ConditionTree.ConditionTree;
import uk.ac.evlarel.babraham.ChipMonk.Preferences.ChipMonkPreferences;

/**
 * The main window: the menus, a chromosome viewer once a genome is loaded, and a status line.
 * It holds the genome and the data collection, and hears how imports went.
 */
public class ChipMonkApplication extends JFrame implements ActionListener, DataParserListener {

	/**
	 * Null until a genome loads; the commands that read it, dataCollection or viewer are only
	 * enabled by loadGenome, which sets all three.
	 */
	private Genome genome = null;
	private DataCollection dataCollection = null;
	private ChromosomeViewer viewer = null;
	private JLabel statusLabel = new JLabel("Load a genome to start");
	/**
	 * Messages from dataWarningReceived, held until the import ends and then shown together or
	 * dropped.
	 */
	private Vector<String> warnings = new Vector<String>();
	
	private JMenu listMenu = new JMenu("Active Probe List");
	/**
	 * Every item that addItem marks as needing a genome, plus the labels check box and the probe
	 * list menu; loadGenome enables them all.
	 */
	private Vector<JMenuItem> genomeItems = new Vector<JMenuItem>();
	
	public ChipMonkApplication () {
		setTitle("ChipMonk");
		setDefaultCloseOperation(EXIT_ON_CLOSE);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(statusLabel,BorderLayout.SOUTH);
		
		JMenuBar menuBar = new JMenuBar();
		
		JMenu fileMenu = new JMenu("File");
		fileMenu.setMnemonic(KeyEvent.VK_F);
		addItem(fileMenu,"Load Genome...","genome",false);
		addItem(fileMenu,"Import Probe Positions...","probes",true);
		addItem(fileMenu,"Import Nimblegen Data...","nimblegen",true);
		fileMenu.addSeparator();
		addItem(fileMenu,"Exit","exit",false);
		menuBar.add(fileMenu);
		
		JMenu filterMenu = new JMenu("Filter");
		addItem(filterMenu,"Windowed Differences...","filter",true);
		menuBar.add(filterMenu);
		
		JMenu plotMenu = new JMenu("Plots");
		addItem(plotMenu,"Condition Tree...","tree",true);
		menuBar.add(plotMenu);
		
		JMenu viewMenu = new JMenu("View");
		viewMenu.setMnemonic(KeyEvent.VK_V);
		addItem(viewMenu,"Chromosome...","chromosome",true);
		addItem(viewMenu,"Zoom In","zoom_in",true);
		addItem(viewMenu,"Zoom Out","zoom_out",true);
		addItem(viewMenu,"Move Left","left",true);
		addItem(viewMenu,"Move Right","right",true);
		// Built by hand rather than through addItem because it is a check box, so it is disabled
		// and added to genomeItems here.
		JCheckBoxMenuItem labels = new JCheckBoxMenuItem("Show All Labels");
		labels.setActionCommand("labels");
		labels.addActionListener(this);
		labels.setEnabled(false);
		genomeItems.add(labels);
		viewMenu.add(labels);
		addItem(viewMenu,"Log Ratio Range...","ratio",true);
		viewMenu.addSeparator();
		listMenu.setEnabled(false);
		genomeItems.add(listMenu);
		viewMenu.add(listMenu);
		viewMenu.addSeparator();
		addItem(viewMenu,"Save View As Image...","save_view",true);
		menuBar.add(viewMenu);
		
		setJMenuBar(menuBar);
		setSize(900,600);
		setLocationRelativeTo(null);
	}
	
	/**
	 * Items that need a genome stay disabled until one is loaded.
	 */
	private void addItem (JMenu menu, String text, String command, boolean needsGenome) {
		JMenuItem item = new JMenuItem(text);
		item.setActionCommand(command);
		item.addActionListener(this);
		if (needsGenome) {
			item.setEnabled(false);
			genomeItems.add(item);
		}
		menu.add(item);
	}
	
	public DataCollection dataCollection () {
		return dataCollection;
	}
	
	public Genome genome () {
		return genome;
	}
	
	/**
	 * Feature types come back in the order the genome file first used them.
	 */
	public String [] drawnFeatureTypes () {
		return genome.getFeatureTypes();
	}
	
	/**
	 * All data sets, then all data groups.
	 */
	public DataStore [] drawnDataStores () {
		DataSet [] sets = dataCollection.getAllDataSets();
		DataGroup [] groups = dataCollection.getAllDataGroups();
		// Example: 3 data sets and 2 groups give 5 stores, with the groups at indexes 3 and 4.
		DataStore [] stores = new DataStore[sets.length+groups.length];
		System.arraycopy(sets, 0, stores, 0, sets.length);
		System.arraycopy(groups, 0, stores, sets.length, groups.length);
		return stores;
	}
	
	/**
	 * Called by the viewer while it paints, so it only changes the status line.
	 */
	public void setChromosomeView (Chromosome c, int start, int end) {
		statusLabel.setText("Chromosome "+c.name()+": "+start+"-"+end+"bp");
	}
	
	/**
	 * Replaces the genome, and with it all probes and data.
	 */
	public void loadGenome (File file) throws IOException, ChipMonkException {
		// The field is replaced only once the new genome has been read without error, so a failed
		// load leaves the old genome and data in place.
		genome = new Genome(file);
		dataCollection = new DataCollection();
		// invokeLater runs dataChanged on the event dispatch thread, whichever thread changed the
		// probe set.
		dataCollection.probeSet().addChangeListener(new ChangeListener() {
			public void stateChanged (ChangeEvent e) {
				SwingUtilities.invokeLater(new Runnable() {
					public void run () {
						dataChanged();
					}
				});
			}
		});
		for (JMenuItem item : genomeItems) {
			item.setEnabled(true);
		}
		setTitle("ChipMonk - "+genome.species()+" "+genome.assembly());
		// Genome's constructor throws when it finds no chromosome, so index 0 exists.
		showChromosome(genome.getAllChromosomes()[0]);
		// The new collection has no lists yet, so the menu holds only All Probes.
		updateListMenu();
	}
	
	private void showChromosome (Chromosome c) {
		// The old viewer is removed first so the centre holds just the new one.
		if (viewer != null) getContentPane().remove(viewer);
		viewer = new ChromosomeViewer(this, c);
		getContentPane().add(viewer,BorderLayout.CENTER);
		// The frame is laid out again so the new viewer is part of it before the whole chromosome,
		// from 0 to its length, becomes the view.
		validate();
		viewer.setView(0, c.length());
	}
	
	/**
	 * Redraws what depends on the probes, the probe lists and the data.
	 */
	public void dataChanged () {
		updateListMenu();
		if (viewer != null) viewer.tracksUpdated();
	}
	
	private void updateListMenu () {
		listMenu.removeAll();
		ButtonGroup group = new ButtonGroup();
		final ProbeSet probeSet = dataCollection.probeSet();
		ProbeList [] lists = probeSet.getProbeLists();
		// Starting at -1 adds an All Probes item standing for the null list, then one item for
		// each probe list in order.
		for (int i=-1;i<lists.length;i++) {
			final ProbeList list = i < 0 ? null : lists[i];
			JRadioButtonMenuItem item = new JRadioButtonMenuItem(list == null ? "All Probes" : list.toString());
			// The item matching the active list starts selected; with no active list, that is All
			// Probes.
			item.setSelected(list == probeSet.activeProbeList());
			// Each listener holds its own final list; choosing it fires the probe set's change
			// listeners, which rebuild this menu through dataChanged.
			item.addActionListener(new ActionListener() {
				public void actionPerformed (ActionEvent ae) {
					probeSet.setActiveProbeList(list);
				}
			});
			group.add(item);
			listMenu.add(item);
		}
	}
	
	public void actionPerformed (ActionEvent ae) {
		String command = ae.getActionCommand();
		// An exception from any command ends in an error dialog.
		try {
			if (command.equals("genome")) {
				JFileChooser chooser = new JFileChooser(ChipMonkPreferences.getInstance().getDataLocation());
				if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
					loadGenome(chooser.getSelectedFile());
				}
			}
			else if (command.equals("probes")) new GenericParser(this).parseProbes();
			else if (command.equals("nimblegen")) new NimblegenParser(this).parseData();
			else if (command.equals("exit")) System.exit(0);
			else if (command.equals("filter")) new WindowedDifferencesFilter(this);
			else if (command.equals("tree")) new ConditionTree(this);
			else if (command.equals("chromosome")) {
				// The chooser offers every chromosome with the shown one preselected; null means
				// the user cancelled.
				Object c = JOptionPane.showInputDialog(this, "Show chromosome", "Chromosome", JOptionPane.QUESTION_MESSAGE, null, genome.getAllChromosomes(), viewer.chromosome());
				if (c != null) showChromosome((Chromosome)c);
			}
			else if (command.equals("zoom_in")) viewer.zoomIn();
			else if (command.equals("zoom_out")) viewer.zoomOut();
			else if (command.equals("left")) viewer.moveLeft();
			else if (command.equals("right")) viewer.moveRight();
			else if (command.equals("labels")) viewer.toggleLabels();
			else if (command.equals("ratio")) {
				// Cancelling gives null and changes nothing; text that isn't a number reaches the
				// NumberFormatException handler, and 0 or below is refused with a
				// ChipMonkException.
				String s = JOptionPane.showInputDialog(this, "Largest log2 ratio drawn", ""+viewer.maxLogRatio());
				if (s == null) return;
				double max = Double.parseDouble(s);
				if (max <= 0) throw new ChipMonkException("The log ratio range must be above 0");
				viewer.setMaxLogRatio(max);
			}
			else if (command.equals("save_view")) saveView();
		}
		catch (NumberFormatException e) {
			JOptionPane.showMessageDialog(this, e.getMessage()+" is not a number", "Error", JOptionPane.ERROR_MESSAGE);
		}
		catch (Exception e) {
			JOptionPane.showMessageDialog(this, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
	}
	
	private void saveView () throws IOException {
		JFileChooser chooser = new JFileChooser(ChipMonkPreferences.getInstance().getSaveLocation());
		if (chooser.showSaveDialog(this) != JFileChooser.APPROVE_OPTION) return;
		File file = chooser.getSelectedFile();
		// Adds .png unless the name already ends with it in any case: view becomes view.png, while
		// Chart.PNG is kept.
		if (!file.getPath().toLowerCase().endsWith(".png")) file = new File(file.getPath()+".png");
		// Any answer but Yes, including closing the dialog, leaves the file untouched.
		if (file.exists() && JOptionPane.showConfirmDialog(this, file.getName()+" exists.  Do you want to overwrite the existing file?", "Overwrite file?", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
			return;
		}
		ImageIO.write((BufferedImage)viewer.getCurrentView(), "PNG", file);
	}
	
	public void dataWarningReceived (Exception e) {
		// Warnings pile up over one import until dataProcessingFinished or dataExceptionReceived
		// clears them.
		warnings.add(e.getMessage());
	}
	
	/**
	 * The parser reports the failure itself; the warnings of the failed try are dropped.
	 */
	public void dataExceptionReceived (Exception e) {
		warnings.clear();
	}
	
	/**
	 * Shows the warnings of the import that ended.
	 */
	public void dataProcessingFinished (boolean cancelled) {
		// A cancelled import shows nothing, but its warnings are still cleared below so the next
		// import starts empty.
		if (warnings.size() > 0 && !cancelled) {
			StringBuffer b = new StringBuffer();
			for (String w : warnings) {
				b.append(w).append('\n');
			}
			// The warnings, one per line, go in a read-only scrolling area of 15 rows by 60
			// columns so a long list fits in the dialog.
			JTextArea text = new JTextArea(b.toString(),15,60);
			text.setEditable(false);
			JOptionPane.showMessageDialog(this, new JScrollPane(text), warnings.size()+" warnings", JOptionPane.WARNING_MESSAGE);
		}
		warnings.clear();
	}
	
	public static void main (String [] args) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run () {
				// The window is built and shown on the event dispatch thread.
				new ChipMonkApplication().setVisible(true);
			}
		});
	}
}
