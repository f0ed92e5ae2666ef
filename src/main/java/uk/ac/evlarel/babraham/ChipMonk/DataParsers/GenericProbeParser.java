/*
 * Lets the user import probes from a delimited text file by choosing which columns hold the probe
 * name, chromosome and position, with the first 50 lines shown as a preview. parseProbes picks the
 * file, fills the preview buffer, builds the option panel and the table, then shows the dialog.
 * After that, actionPerformed drives everything: the delimiter and start-row choices refresh the
 * preview, the column choices decide whether Import is enabled, and Import reads the whole file
 * into the application's probe set. Warnings, failures and completion go to the registered
 * DataParserListeners.
 */
package uk.ac.evlarel.babraham.ChipMonk.DataParsers;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.filechooser.FileFilter;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

import uk.ac.evlarel.babraham.ChipMonk.ChipMonkException;
import uk.ac.evlarel.babraham.ChipMonk.DataTypes.Chromosome;
import uk.ac.evlarel.babraham.ChipMonk.DataTypes.Genome;
import uk.ac.evlarel.babraham.ChipMonk.DataTypes.Probe;
import uk.ac.evlarel.babraham.ChipMonk.DataTypes.ProbeSet;
import uk.ac.evlarel.babraham.ChipMonk.Preferences.ChipMonkPreferences;

/**
 * GenericProbeParser takes a text file with series of columns and produces a list of
 * probe objects for each line.  This version doesn't guess anything about the individual
 * file, but asks the user which columns hold which values
 */
public class GenericProbeParser extends JDialog implements ActionListener {

	/**
	 * Supplies the owning window, probe set and genome, and is told through probesImported once an
	 * import succeeds.
	 */
	private GenericParser parser;
	
	private JComboBox delimiters;
	private JComboBox startRow;
	
	private JComboBox probeCol;
	private JComboBox chrCol;
	private JComboBox startCol;
	private JComboBox endCol;
	private JComboBox midCol;
	
	private JButton importButton;	
	
	/**
	 * Holds the first 50 lines of the file. Lines past the end are stored as empty strings, so the
	 * table model can split every entry without a null check.
	 */
	private String[] previewData = new String[50];
	
	private ProbeTableModel model;
	private JTable table;
	private JScrollPane tablePane = null;
	
	private File probeFile;
	
	/**
	 * Every warning, exception and finish event is passed to the listeners in the order they were
	 * added.
	 */
	private Vector listeners = new Vector();

	public GenericProbeParser (GenericParser parser) {
		super(parser.application(),"Import Probe Data");
		this.parser = parser;
	}
	
	public void addDataParserListener (DataParserListener l) {
		listeners.add(l);
	}
	
	public void removeDataParserListener (DataParserListener l) {
		listeners.remove(l);
	}
	
	
	public void parseProbes () {
			
		// Starts in the data location from the preferences and shows only directories and names
		// ending in ".txt", in any case.
		JFileChooser chooser = new JFileChooser(ChipMonkPreferences.getInstance().getDataLocation());
		chooser.setMultiSelectionEnabled(false);
		chooser.setFileFilter(new FileFilter() {
			public String getDescription(){
				return "Text Files";
			}
			
			// Directories must be accepted, otherwise the user could not browse into subfolders.
			public boolean accept (File f) {
				if (! f.isDirectory()) {
					if (! f.getName().toLowerCase().endsWith(".txt")) {
						return false;
					}
				}
				return true;
			}
		});
		
		int result = chooser.showOpenDialog(this);
		
		// Only a cancel closes the dialog here; the file is then read for the preview before any
		// window is built.
		if (result == JFileChooser.CANCEL_OPTION) {
			dispose();
			return;
		}
		
		probeFile = chooser.getSelectedFile();
		
		try {
			BufferedReader br = new BufferedReader(new FileReader(probeFile));
			String line;
			int x=0;

			// Reads until 50 entries are stored, so a 10-line file gives 10 real lines followed by
			// 40 empty ones.
			while (true) {
				line = br.readLine();
				// Past the end of the file the empty string is stored in place of null.
				if (line == null) line = "";
				if (x>49) {
					br.close();
					break;
				}
				previewData[x] = new String(line);
				x++;
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(this,"Error reading probe file: "+e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			dispose();
			return;
		}
		
		
		getContentPane().setLayout(new BorderLayout());
		
		JPanel optionPanel = new JPanel();
		
		optionPanel.setLayout(new GridBagLayout());
		
		GridBagConstraints c = new GridBagConstraints();

		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 0.5;
		c.weighty=0.5;
		c.fill = GridBagConstraints.NONE;
		optionPanel.add(new JLabel("Column Delimiter"),c);

		// The selected text is mapped to the split pattern by getDelimiter.
		delimiters = new JComboBox(new String[] {"Tab","Space","Comma"});
		delimiters.addActionListener(this);
		c.gridx = 1;
		c.weightx = 0.1;
		optionPanel.add(delimiters,c);
		
		c.gridx = 0;
		c.weightx = 0.5;
		c.gridy++;
		optionPanel.add(new JLabel("Start at Row"),c);
		
		// Holds the values 0 to 50. The chosen number is how many lines are skipped as headers at
		// import, and the row the table starts highlighting from.
		String[] rowList = new String[51];
		for (int i=0;i<rowList.length;i++) {
			rowList[i] = ""+i;
		}
		
		startRow = new JComboBox(rowList);
		startRow.addActionListener(this);
		c.gridx = 1;
		c.weightx = 0.1;
		optionPanel.add(startRow,c);

		c.gridx = 0;
		c.weightx = 0.5;
		c.gridy++;
		optionPanel.add(new JLabel("Probe ID Col"),c);

		// The five column choosers start empty and are filled by updateTable from the preview's
		// column count.
		probeCol = new JComboBox();
		probeCol.addActionListener(this);
		c.gridx = 1;
		c.weightx = 0.1;
		optionPanel.add(probeCol,c);

		c.gridx = 0;
		c.weightx = 0.5;
		c.gridy++;
		optionPanel.add(new JLabel("Chr Col"),c);

		chrCol = new JComboBox();
		chrCol.addActionListener(this);
		c.gridx = 1;
		c.weightx = 0.1;
		optionPanel.add(chrCol,c);
		
		c.gridx = 0;
		c.weightx = 0.5;
		c.gridy++;
		optionPanel.add(new JLabel("Start Col"),c);

		startCol = new JComboBox();
		startCol.addActionListener(this);
		c.gridx = 1;
		c.weightx = 0.1;
		optionPanel.add(startCol,c);
		
		c.gridx = 0;
		c.weightx = 0.5;
		c.gridy++;
		optionPanel.add(new JLabel("End Col"),c);

		endCol = new JComboBox();
		endCol.addActionListener(this);
		c.gridx = 1;
		c.weightx = 0.1;
		optionPanel.add(endCol,c);
		
		c.gridx = 0;
		c.weightx = 0.5;
		c.gridy++;
		optionPanel.add(new JLabel("Position Col"),c);

		midCol = new JComboBox();
		midCol.addActionListener(this);
		c.gridx = 1;
		c.weightx = 0.1;
		optionPanel.add(midCol,c);

		
		c.gridx = 0;
		c.weightx = 0.5;
		c.gridy++;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridwidth = 2;
		importButton = new JButton("Import");
		importButton.setActionCommand("import");
		// Stays disabled until checkImportOK finds a valid set of column choices.
		importButton.setEnabled(false);
		importButton.addActionListener(this);
		optionPanel.add(importButton,c);
		
		getContentPane().add(optionPanel,BorderLayout.EAST);
	
		model = new ProbeTableModel();
		
		// Must come after every combo box and the model exist, because updateTable clears and
		// refills all five column choosers.
		updateTable();
		
		setSize(800,600);
		setLocationRelativeTo(parser.application());
		setVisible(true);		
	}
	
	private void updateTable () {

		String[] columnList = new String[model.getColumnCount()];
		
		// The first entry of each chooser is null, meaning "not set". The others are "1" to n-1
		// and match the table headings "Col i". With preview lines of at most 4 fields, the
		// choosers hold null and "1" to "4".
		columnList[0] = null;
		for (int i=1;i<model.getColumnCount();i++) {
			columnList[i] = ""+i;
		}

		chrCol.removeAllItems();
		startCol.removeAllItems();
		endCol.removeAllItems();
		midCol.removeAllItems();
		probeCol.removeAllItems();
		
		for (int i=0;i<columnList.length;i++) {
			chrCol.addItem(columnList[i]);
			startCol.addItem(columnList[i]);
			endCol.addItem(columnList[i]);
			midCol.addItem(columnList[i]);
			probeCol.addItem(columnList[i]);
		}
		
		chrCol.validate();
		startCol.validate();
		endCol.validate();
		midCol.validate();
		probeCol.validate();
				
		// The first call creates the table and its renderer. Later calls only fire the structure
		// change, so the column count is recomputed for the new delimiter.
		if (tablePane != null) {
			model.fireTableStructureChanged();
			model.fireTableDataChanged();
		}
		else {		
			table = new JTable(model);
		    TableCellRenderer r = new MyTableCellRenderer();
		    table.setDefaultRenderer(java.lang.Object.class, r);
			tablePane = new JScrollPane(table);
			getContentPane().add(tablePane,BorderLayout.CENTER);
			getContentPane().validate();
		}
	}
	
	/**
	 * The result is a regular expression for String.split. The model wraps it in a character
	 * class, but import passes it bare; tab, space and comma match themselves either way.
	 */
	private String getDelimiter () {
		if (delimiters.getSelectedItem().equals("Tab")) return "\t";
		if (delimiters.getSelectedItem().equals("Space")) return " ";
		if (delimiters.getSelectedItem().equals("Comma")) return ",";
		return null;
	}
	
	private void checkImportOK () {
		
		if (startRow.getSelectedItem() == null) {
			importButton.setEnabled(false);
			return;
		}
		
		if (chrCol.getSelectedItem() == null) {
			importButton.setEnabled(false);
			return;
		}
		
		if (probeCol.getSelectedItem() == null) {
			importButton.setEnabled(false);
			return;
		}
		
		// A position column is enough on its own; without one, both start and end must be set. If
		// all three are set, import uses the position.
		if (midCol.getSelectedItem() == null &&
				(startCol.getSelectedItem() == null || endCol.getSelectedItem() == null)){
			importButton.setEnabled(false);
			return;
		}
		
		importButton.setEnabled(true);
	}
	
	public void actionPerformed (ActionEvent ae) {
		if (ae.getSource() == delimiters) {
			updateTable();
		}
		else if (ae.getSource() == startRow) {
			// Changing the start row changes both the row count and which rows are highlighted, so
			// the table data is refreshed.
			model.fireTableDataChanged();
		}
		else if (ae.getSource() == importButton) {
			BufferedReader br = null;
			try {
				String delimetersValue = getDelimiter();
				int startRowValue = Integer.parseInt((String)startRow.getSelectedItem());
				// Chooser values count from 1 for the table columns, so 1 is subtracted to get the
				// zero-based index into the split line.
				int probeColValue = Integer.parseInt((String)probeCol.getSelectedItem())-1;
				int chrColValue = Integer.parseInt((String)chrCol.getSelectedItem())-1;
				int startColValue = -1;
				int endColValue = -1;
				int midColValue = -1;
				boolean useMid = false;
		
				if (midCol.getSelectedItem() != null) {
					useMid = true;
					midColValue = Integer.parseInt((String)midCol.getSelectedItem())-1;
				}
				else {
					startColValue = Integer.parseInt((String)startCol.getSelectedItem())-1;
					endColValue = Integer.parseInt((String)endCol.getSelectedItem())-1;
				}
				
				// Unused start, end or position indices stay at -1; checkImportOK guarantees the
				// ones read here are set.
				br = new BufferedReader(new FileReader(probeFile));
						
				// Skip the header rows
				for (int i=0;i<startRowValue;i++) {
					String line = br.readLine();
					if (line == null) {
						throw new Exception("Ran out of file before skipping all of the header lines");
					}
				}
				
				// The largest index a full line needs. The -1 of any unused column never raises
				// it, so a line with fewer fields is handled as short.
				int maxIndexValue = 0;
				if (probeColValue > maxIndexValue) maxIndexValue = probeColValue;
				if (chrColValue > maxIndexValue) maxIndexValue = chrColValue;
				if (startColValue > maxIndexValue) maxIndexValue = startColValue;
				if (endColValue > maxIndexValue) maxIndexValue = endColValue;
				if (midColValue > maxIndexValue) maxIndexValue = midColValue;
				
				ProbeSet p = parser.application().dataCollection().probeSet();
				Genome g = parser.application().genome();
					
				String line;
				while ((line = br.readLine())!= null) {
					// String.split drops trailing empty fields. For example "p1,7,,", split on a
					// comma, gives two sections, so a later column left blank makes the line
					// short.
					String[] sections = line.split(delimetersValue);
					
					// On a short line, a probe with a non-empty name is still added, unmapped with
					// a null chromosome and position 0. A duplicate name here is warned about and
					// skipped. A line too short to hold even the name only produces a warning.
					if (maxIndexValue >= sections.length) {
						if (probeColValue >= sections.length) {
							sendWarning(new ChipMonkException("Not enough data to get a probe name on line '"+line+"'"));
						} else {
							if (sections[probeColValue].length() == 0) {
								sendWarning(new ChipMonkException("No probe name found on short line '"+line+"'"));
								continue;
							}
							if (p.containsProbeWithName(sections[probeColValue])) {
								sendWarning(new ChipMonkException("Duplicate probe name "+sections[probeColValue]));
								continue;
							}
							Probe newProbe = new Probe(new String(sections[probeColValue]),null,0);
							p.addProbe(newProbe);							
						}
						continue;
					}
					
					// Strip out 'chr' from chromosome names if present
					if (sections[chrColValue].toLowerCase().startsWith("chr")) {
						// Removes the first "chr" in any case, together with the whitespace around
						// it. For example "chr7" becomes "7" and "Chr X" becomes "X", so the name
						// can match the genome's chromosome names.
						sections[chrColValue] = sections[chrColValue].replaceFirst("\\s*[Cc][Hh][Rr]\\s*","");
					}
					
					// If we have a blank probe name then flag a warning and skip to next line
					if (sections[probeColValue].length() == 0) {
						sendWarning(new ChipMonkException("Blank probe name found in line '"+line+"'"));
						continue;
					}

					// If we already have a probe with this name, flag a warning and skip it 
					if (p.containsProbeWithName(sections[probeColValue])) {
						// As on short lines, a duplicate on a full line is not added.
						sendWarning(new ChipMonkException("Duplicate probe name "+sections[probeColValue]));
						continue;						
					}
					
					int mid;
					try {
					
						if (useMid) {
							mid = Integer.parseInt(sections[midColValue]);
						}
						else {
							int start = Integer.parseInt(sections[startColValue]);
							int end = Integer.parseInt(sections[endColValue]);
							// The midpoint rounds toward the smaller coordinate whatever the
							// column order. Start 100 and end 205 give 100+52=152, and start 205
							// and end 100 also give 152.
							if (end > start) {
								mid = start + (end - start)/2;
							}
							else {
								mid = end + (start - end)/2;
							}
						}
						
					}
					catch (NumberFormatException e) {
						sendWarning(new ChipMonkException("Location of "+sections[probeColValue]+" was not an integer"));
						continue;
					}
					// When no chromosome is found, a warning is sent but the probe is still added
					// below, with a null chromosome and the computed position.
					Chromosome c = g.getChromosome(sections[chrColValue]);
					
					if (c == null) {
						sendWarning(new ChipMonkException("Probe "+sections[probeColValue]+" could not be mapped to chromosome '"+sections[chrColValue]+"'"));
					}
					
					// If the position is beyond the end of the chromosome we still keep the
					// probe, but leave it unmapped
					else if (mid > c.length()) {
						sendWarning(new ChipMonkException("Probe "+sections[probeColValue]+" has a position "+mid+" beyond the end of chr"+c.name()+" ("+c.length()+")"));
						c = null;
						mid = 0;
					}					

					Probe newProbe = new Probe(new String(sections[probeColValue]),c,mid);
					p.addProbe(newProbe);
				}
		
				br.close();
				
				// A file whose lines were all skipped or rejected ends up here and is reported
				// through the failure path.
				if (p.getAllProbes().length == 0) {
					throw new Exception("No probes imported");
				}
				
				JOptionPane.showMessageDialog(this,"Imported "+p.getAllProbes().length+" probes","Import Succesful",JOptionPane.INFORMATION_MESSAGE);
			}
			catch (Exception ex) {
				// On failure, the file is closed, listeners get the exception and the dialog stays
				// open so the settings can be changed and the import retried.
				try {
					if (br != null) br.close();
				}
				catch (IOException ioe) {}
				// Probes added before the failure stay in the probe set; nothing here removes
				// them.
				Enumeration e = listeners.elements();
				while (e.hasMoreElements()) {
					((DataParserListener)e.nextElement()).dataExceptionReceived(ex);
				}
				ex.printStackTrace();
				JOptionPane.showMessageDialog(this,"Error importing probe data: "+ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				return;
			}
			
			// Finished
			setVisible(false);
			// The dialog is hidden before listeners hear of the finish; it is disposed only after
			// the parser is told.
			Enumeration e = listeners.elements();
			while (e.hasMoreElements()) {
				((DataParserListener)e.nextElement()).dataProcessingFinished(false);
			}

			parser.probesImported();
			
			dispose();
		}
		else
		{
			checkImportOK();
			
		}
	}

	/**
	 * Warnings do not stop the import; each one is only passed to every listener's
	 * dataWarningReceived.
	 */
	private void sendWarning (Exception ex) {
		Enumeration e = listeners.elements();
		while (e.hasMoreElements()) {
			((DataParserListener)e.nextElement()).dataWarningReceived(ex);
		}		
	}
	
	/**
	 * Shows the preview with a row-number column first, followed by one column per field of the
	 * widest preview line.
	 */
	private class ProbeTableModel extends AbstractTableModel {

		public int getRowCount() {
			
			// A start row of s between 1 and 50 gives 51-s rows, and 0 or none gives 50. For
			// example s=10 shows preview rows 0 to 40.
			int startRowValue = 1;
			if (startRow.getSelectedItem() != null) {
				startRowValue = Integer.parseInt((String)startRow.getSelectedItem());
			}
			if (startRowValue <1 || startRowValue > 50) {
				startRowValue = 1;
			}
			
			return 51 - startRowValue;
		}
		
		public String getColumnName(int column) {
			if (column == 0) return "Row number";
			return "Col "+column;
		}

		public int getColumnCount() {
			// Uses the field count of the widest of the 50 preview lines, at least 1, plus one for
			// the row-number column. An empty line splits to a single field.
			int max = 1;
			
			for (int i=0;i< previewData.length;i++) {
				String[] sections = previewData[i].split("["+getDelimiter()+"]");
				if (sections.length > max) max = sections.length;
			}
			
			return max+1;
		}

		public Object getValueAt(int r, int c) {
			if (c == 0) {
				// Column 0 shows the row index. Column c shows field c-1, or an empty cell when
				// the line has fewer fields.
				return ""+r;
			}
			c--;
			String[] sections = previewData[r].split("["+getDelimiter()+"]");
			if (sections.length <= c) return null;
			return sections[c];
		}
	}
	
	/*
	 * This class will change the backgound colour of the rows before the start row
	 */
	private class MyTableCellRenderer extends DefaultTableCellRenderer {
	
		/**
		 * Rows above the start row are drawn as selected so the skipped header lines stand out.
		 * All other rows are forced to look unselected, so the user's own selection is never
		 * shown.
		 */
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int r, int c) {

			if (r < Integer.parseInt((String)GenericProbeParser.this.startRow.getSelectedItem())) {
				isSelected = true;
			}
			else {
				isSelected = false;
			}
			
			Component cell = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, r, c);
				
			return cell;
		}
		
	}

}
