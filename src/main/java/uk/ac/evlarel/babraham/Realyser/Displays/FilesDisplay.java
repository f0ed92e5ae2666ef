/*
 * Shows the data's files in a table in the top half of a vertical split, with a Delete button
 * beside it, and shows a detail view of the selected file in the bottom half. Selecting a row
 * builds a new SingleFileDisplay for that file and registers this display as its listener, and its
 * callbacks reach cellUpdated, which refreshes the third column of the selected row. The table
 * model keeps its own copy of the file list, so deletions go through it to keep it in step with
 * RealyserData. Missing genes or samples are reported as warnings when the display is built.
 */
package uk.ac.evlarel.babraham.Realyser.Displays;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

import uk.ac.evlarel.babraham.Realyser.DataFile;
import uk.ac.evlarel.babraham.Realyser.RealyserData;
import uk.ac.evlarel.babraham.Realyser.RealyserException;

public class FilesDisplay extends JSplitPane implements SingleFileListener {

	private RealyserData data;
	private FileTableModel tableModel;
	private JTable table;
	private JButton deleteButton;
	private JPanel topPanel;
	
	public FilesDisplay (RealyserData data) {
		
		super(JSplitPane.VERTICAL_SPLIT);
		
		this.data = data;
				
		// The model copies the data's current files into its own Vector at construction, so files
		// added to the data later do not appear in this table.
		tableModel = new FileTableModel(this,data.getAllFiles(),this);
		table = new JTable(tableModel);
		// With single selection at most one row is selected, so deleteSelectedFiles removes zero
		// or one file.
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		table.setColumnSelectionAllowed(true);
		ListSelectionModel lsm = table.getSelectionModel();
		lsm.addListSelectionListener(new TableSelectionListener(this));

		topPanel = new JPanel();
		topPanel.setLayout(new BorderLayout());
		topPanel.add(new JScrollPane(table),BorderLayout.CENTER);

		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new GridBagLayout());
		
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 1;
		c.gridy = 1;
		c.weightx = 1;
		// The button gets weight 0.1 and the blank filler label below it gets 10, so about 99% of
		// the spare height goes to the filler and the button stays pinned at the top.
		c.weighty = 0.1;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.NORTH;
		
		ButtonListener buttonListener = new ButtonListener(this);
		
		deleteButton = new JButton ("Delete file");
		// Disabled until the selection listener sees a selected row.
		deleteButton.setEnabled(false);
		deleteButton.setActionCommand("delete");
		deleteButton.addActionListener(buttonListener);		
		buttonPanel.add(deleteButton,c);
		c.gridy=2;
		c.weighty=10;
		c.fill=GridBagConstraints.BOTH;
		buttonPanel.add(new JLabel(" "),c);
		
		topPanel.add(buttonPanel,BorderLayout.EAST);

		JLabel topLabel = new JLabel("File List",SwingConstants.CENTER);
		topLabel.setFont(new Font("SansSerif",Font.BOLD, 14));
		topPanel.add (topLabel,BorderLayout.NORTH);
		
		this.setTopComponent(topPanel);
		
		if (data.getGenes().length ==0) {
			JOptionPane.showMessageDialog(this, "No genes are yet defined","Warning",JOptionPane.WARNING_MESSAGE);
		}

		if (data.getSamples().length ==0) {
			JOptionPane.showMessageDialog(this, "No samples are yet defined","Warning",JOptionPane.WARNING_MESSAGE);
		}
		
		// Selecting row 0 fires the selection listener at once, which builds the detail view and
		// sets the divider to a third of the height; the next line then overrides that with 100
		// pixels.
		if (table.getRowCount() > 0 ) {
			table.setRowSelectionInterval(0,0);
			this.setDividerLocation(100);
		}

		
	}
	
	private static class FileTableModel extends AbstractTableModel {
	
		private Vector files;
		private final String [] headers;
		private final Class [] columnTypes;
		private Component parent;
		final FilesDisplay filesDisplay;

			
		public FileTableModel (FilesDisplay display, DataFile[] dataFiles, Component parent) {
		    filesDisplay = display;
			files = new Vector();
			
			headers = new String [] {"Name","Total Measures","Annotated (Usable) Measures"};
			columnTypes = new Class [] {String.class, Integer.class, Integer.class};

			this.parent = parent;
			
			for (int i=0;i<dataFiles.length;i++) {
				files.add (dataFiles[i]);
			}
			
		}
		
		public DataFile getFileAt (int i) {
			return (DataFile)files.elementAt(i);
		}
		
		/**
		 * Each selected file is removed from RealyserData first, then from the model's Vector, and
		 * then announced to the table so that it drops the row.
		 */
		public void deleteSelectedFiles () {
			int [] rows = filesDisplay.table.getSelectedRows();
			for (int i=0;i<rows.length;i++) {
				filesDisplay.data.deleteDataFile((DataFile)files.elementAt(rows[i]));
				files.removeElementAt(rows[i]);
				this.fireTableRowsDeleted(rows[i],rows[i]);
			}
		}

		public void setValueAt (Object newValue, int r, int c) {
			
			DataFile f = (DataFile)files.elementAt(r);
			switch (c) {
				case 0 : try {
					filesDisplay.data.updateFileName(f,(String)newValue);
				} catch (RealyserException re) {
					JOptionPane.showMessageDialog(parent,re.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
				}
			}
			
			// This is fired even when the rename fails, so the cell is redrawn from the file's
			// current name either way.
			this.fireTableCellUpdated(r,c);
		}
		
		public String getColumnName (int i) {
			return headers[i];
		}
		
		public Class getColumnClass (int i) {
			return columnTypes[i];
		}
		
		public int getRowCount () {
			return files.size();
		}

		public boolean isCellEditable (int r, int c) {
			if (c == 0) {
				return true;
			}
			return false;
		}

		public int getColumnCount () {
			return headers.length;
		}
		
		/**
		 * The counts are recomputed from the data on every call and differ only in the boolean
		 * passed to getMeasuresForFile.
		 */
		public Object getValueAt (int row, int col) {
			DataFile d = (DataFile)files.elementAt(row);
			switch (col) {
				case 0 : return d.fileName();
				case 1 : return new Integer(filesDisplay.data.getMeasuresForFile(d,false).length);
				case 2 : return new Integer(filesDisplay.data.getMeasuresForFile(d,true).length);
			}
			return null;
		}
		
	}
	
	private class ButtonListener implements ActionListener {
		
		private Component parent;
		
		public ButtonListener (Component parent) {
			this.parent = parent;
		}
		
		public void actionPerformed (ActionEvent ae) {

			String c = ae.getActionCommand();

			if (c.equals("delete")) {
				tableModel.deleteSelectedFiles();
			}
			else {
				JOptionPane.showMessageDialog(parent,"Unrecognised command '"+c+"'","Error",JOptionPane.ERROR_MESSAGE);
			}
			
		}

	}

	private class TableSelectionListener implements ListSelectionListener {
		
		private FilesDisplay fd;
		
		public TableSelectionListener (FilesDisplay fd) {
			this.fd = fd;
		}
				
		public void valueChanged (ListSelectionEvent arg0) {
			// A new detail view is built on each selection change rather than reused, and it
			// replaces the old bottom component.
			if (table.getSelectedRowCount()>0) {
				deleteButton.setEnabled(true);
				SingleFileDisplay sfd = new SingleFileDisplay(data,tableModel.getFileAt(table.getSelectedRow()));
				sfd.addListener(fd);
				setBottomComponent(sfd);
				fd.setDividerLocation(fd.getHeight()/3);
			}
			else {
				// With nothing selected, the old detail view stays in place and only the Delete
				// button is disabled.
				deleteButton.setEnabled(false);
			}			
		}		
	}

	/**
	 * We get called every time some cells are updated in the single file view
	 */
	public void cellUpdated () {
		// Column 2 holds the count computed with true in getValueAt, and firing an update makes
		// the table query it again for the selected row.
		tableModel.fireTableCellUpdated(table.getSelectedRow(),2);
	}
	
	
	
}
