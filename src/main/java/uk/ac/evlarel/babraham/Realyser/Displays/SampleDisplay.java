/*
 * Lets the user edit the list of samples in a table with a name column and an excluded checkbox
 * column, and add or delete samples with buttons. The table model keeps its own Vector of samples,
 * copied from the data at construction, and every add, delete or rename goes to the shared
 * RealyserData first so the two stay in step. The delete button is enabled only while a row is
 * selected.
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
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

import uk.ac.evlarel.babraham.Realyser.RealyserData;
import uk.ac.evlarel.babraham.Realyser.RealyserException;
import uk.ac.evlarel.babraham.Realyser.Sample;

/**
 * This is used to set up the sample names.
 *
 */
public class SampleDisplay extends JPanel {

	// We copy a reference to the data so we can easily get at it
	private RealyserData data;
	
	private JTable table;
	private SampleTableModel tableModel;
	private JButton deleteButton;

	public SampleDisplay(RealyserData data) {
		
		this.data = data;
		
		// The model copies the sample array into its own Vector; later changes must update both
		// the data and that Vector.
		tableModel = new SampleTableModel(data.getSamples(), this);
		table = new JTable(tableModel);
		
		// Single selection means the delete action works on at most one row.
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		table.setColumnSelectionAllowed(true);
		ListSelectionModel lsm = table.getSelectionModel();
		lsm.addListSelectionListener(new TableSelectionListener());

		this.setLayout(new BorderLayout());
		this.add(new JScrollPane(table),BorderLayout.CENTER);

		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 1;
		c.gridy = 1;
		c.weightx = 1;
		c.weighty = 0.1f;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.NORTH;
		
		ButtonListener l = new ButtonListener(this);
		
		JButton addButton = new JButton("Add new sample");
		addButton.setActionCommand("add");
		addButton.addActionListener(l);
		buttonPanel.add(addButton,c);
		
		c.gridy++;
		deleteButton = new JButton("Delete sample");
		deleteButton.setEnabled(false);
		deleteButton.setActionCommand("delete");
		deleteButton.addActionListener(l);
		buttonPanel.add(deleteButton,c);
				
		c.gridy++;
		// A blank filler with a large weighty takes the spare height, pushing the two buttons to
		// the top of the panel.
		c.weighty = 10;
		c.fill = GridBagConstraints.BOTH;
		buttonPanel.add(new JLabel(" "),c);
		
		this.add(buttonPanel,BorderLayout.EAST);


		JLabel topLabel = new JLabel("Sample List",JLabel.CENTER);
		topLabel.setFont(new Font("SansSerif",Font.BOLD,14));
		this.add(topLabel,BorderLayout.NORTH);
		
		
	}
	
	private class TableSelectionListener implements ListSelectionListener {
		

		public void valueChanged(ListSelectionEvent e) {

			// Keeps the delete button in line with the selection, so delete is only offered when
			// there is a row to remove.
			if (table.getSelectedRowCount() > 0) {
				deleteButton.setEnabled(true);
			}
			else {
				deleteButton.setEnabled(false);
			}
		
		}

	}
	
	/**
	 * The button listener is used to add and delete samples
	 *
	 */
	private class ButtonListener implements ActionListener {
	
		
		private Component parent;
		
		public ButtonListener(Component parent) {
			this.parent = parent;
		}
		
		public void actionPerformed(ActionEvent ae) {
			String c = ae.getActionCommand();
			if (c.equals("add")) {
				tableModel.addNewSample();
			}
			else if (c.equals("delete")) {
				tableModel.deleteSelectedSamples();
			}
			else {
				JOptionPane.showMessageDialog(parent, "Unrecognised command '"+c+"'", "Error",JOptionPane.ERROR_MESSAGE);
			}			
		}
	}

	/**
	 * Column 1 is the excluded flag, and every cell is editable; edits arrive through setValueAt.
	 */
	private class SampleTableModel extends AbstractTableModel {
		
		private Vector samples;
		private final String [] headers = new String [] {"Name","Excluded"};
		private final Class [] columnTypes = new Class [] {String.class,Boolean.class};
		private Component parent;
		
		public SampleTableModel (Sample [] s, Component parent) {
			samples = new Vector();
			for (int i=0;i<s.length;i++) {
				samples.add(s[i]);
			}
			this.parent = parent;
		}
		
		/**
		 * Tries names in turn until the data accepts one: "New Sample", then "New Sample 1", up to
		 * "New Sample 50", moving on each time addSample throws. If "New Sample" and "New Sample
		 * 1" already exist, the third try adds "New Sample 2". If all 51 tries fail, the last
		 * error is shown and nothing is added.
		 */
		public void addNewSample () {
			
			int count = 0;

			while (true) {
				String sampleName;
				if (count > 0) {
					sampleName = new StringBuffer("New Sample ").append(count).toString();
				}
				else {
					sampleName = "New Sample";
				}
				Sample s = new Sample(sampleName);
				try {
					data.addSample(s);
					// The sample joins the Vector only after the data has accepted it, so a
					// rejected name leaves both unchanged.
					samples.add(s);
				}
				catch (RealyserException e) {
					if (count == 50) {
						JOptionPane.showMessageDialog(parent, e.getMessage(), "Error",JOptionPane.ERROR_MESSAGE);
						return;
					}
					++count;
					continue;
				}
				
				// The new sample was appended, so it is always the last row.
				fireTableRowsInserted(samples.size()-1,samples.size()-1);
				
				return;
			}
			
			
		}
		
		public void deleteSelectedSamples () {
			
			int [] rows = table.getSelectedRows();
			
			for (int i=0;i<rows.length;i++) {
				
				// The sample is removed from the data before it leaves the Vector, while the row
				// index still points at it.
				data.deleteSample((Sample)samples.elementAt(rows[i]));
				
				samples.removeElementAt(rows[i]);
				
				fireTableRowsDeleted(rows[i],rows[i]);
			}
			
		}
		
		public void setValueAt (Object newValue, int r, int c) {

			Sample s = (Sample)samples.elementAt(r);
			
			switch (c) {
			case 0:
				
				try {
					// Renaming goes through the data, which can refuse the name with a
					// RealyserException; the refusal is shown to the user.
					data.updateSampleName(s,(String)newValue);
				}
				catch (RealyserException e) {
					JOptionPane.showMessageDialog(parent, e.getMessage(), "Error",JOptionPane.ERROR_MESSAGE);					
				}
				break;
			case 1:
				// The excluded flag is set on the Sample itself, not through the data.
				s.setExcluded(((Boolean)newValue).booleanValue());
				break;
			default:
			}
			
			// Fired even after a refused rename, so the cell is redrawn from the Sample's stored
			// name.
			fireTableCellUpdated(r,c);
		}

		public String getColumnName(int columnIndex) {
			return(headers[columnIndex]);
		}

		public Class<?> getColumnClass(int columnIndex) {
			return(columnTypes[columnIndex]);
		}

		public int getRowCount() {
			return samples.size();
		}

		public boolean isCellEditable(int rowIndex, int columnIndex) {
			return true;
		}

		public int getColumnCount() {
			return headers.length;
		}

		public Object getValueAt(int rowIndex, int columnIndex) {
			
			Sample s = (Sample)samples.elementAt(rowIndex);
			
			switch (columnIndex) {
			case 0: return(s.name());
			// A Boolean value together with the Boolean column type makes JTable show a checkbox.
			case 1: return(new Boolean(s.excluded()));
			}
			return(null);
			
		}
		
	}

}
