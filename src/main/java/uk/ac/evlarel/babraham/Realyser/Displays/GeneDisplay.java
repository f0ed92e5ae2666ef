/*
 * Shows the genes held in a RealyserData as an editable table with add and delete buttons. The
 * table model keeps its own list of the same Gene objects, and adding or deleting updates the data
 * first and then that list before firing a table event. Cell edits go to the Gene itself, except
 * names, which go through the data. The Expt/Control column wraps each gene's type in a GeneType
 * so one shared combo box can edit it, and a selection listener enables the delete button only
 * while a row is selected.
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

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

import uk.ac.evlarel.babraham.Realyser.Gene;
import uk.ac.evlarel.babraham.Realyser.RealyserData;
import uk.ac.evlarel.babraham.Realyser.RealyserException;

public class GeneDisplay extends JPanel {

	/**
	 * Read by the table model through its owner to add, delete and rename genes.
	 */
	private RealyserData data;
	
	/**
	 * Shared editor for every cell of the Expt/Control column; its entries are the three type
	 * names a gene can be given here.
	 */
	private JComboBox typeOptions;
	
	private JTable table;
	private GeneTableModel tableModel;
	/**
	 * Disabled until TableSelectionListener sees a selected row.
	 */
	private JButton deleteButton;
	
	public GeneDisplay (RealyserData data) {
		this.data = data;
		
		// Set up the main table
		tableModel = new GeneTableModel(this,data.getGenes(),this);
		// The display is passed both as owner, which gives the model its data and table, and as
		// the parent for error dialogs.
		table = new JTable(tableModel);
		// With single selection, deleteSelectedGenes receives at most one row index.
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		table.setColumnSelectionAllowed(true);
		
		// Combo box to use in the type column
		typeOptions = new JComboBox(new GeneType[] {new GeneType("Experiment"), new GeneType("Control"), new GeneType("Unused Control")});
		
		// Applies to every column whose class is GeneType, which getColumnClass reports only for
		// the Expt/Control column.
		table.setDefaultEditor(GeneType.class, new DefaultCellEditor(typeOptions));
		
		// Add a listener for row selection
		ListSelectionModel selectionModel = table.getSelectionModel();
		selectionModel.addListSelectionListener(new TableSelectionListener());
		
		// Assemble the display
		setLayout(new BorderLayout());
		add(new JScrollPane(table),BorderLayout.CENTER);
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new GridBagLayout());
		
		// Both buttons share these constraints in column 1 and change only the row; their small
		// weighty lets the filler label below take nearly all spare height, which keeps the
		// buttons at the top.
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 1;
		c.gridy = 1;
		c.weightx = 1;
		c.weighty = 0.1;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.NORTH;
		
		ActionListener buttonListener = new ButtonListener(this);
		
		JButton addButton = new JButton("Add new gene");
		addButton.setActionCommand("add");
		addButton.addActionListener(buttonListener);
		buttonPanel.add(addButton,c);
		c.gridy=2;
		
		deleteButton = new JButton("Delete gene");
		deleteButton.setEnabled(false);
		deleteButton.setActionCommand("delete");
		deleteButton.addActionListener(buttonListener);
		buttonPanel.add(deleteButton,c);
		c.gridy=3;
		c.weighty=10;
		c.fill = GridBagConstraints.BOTH;
		buttonPanel.add(new JLabel(" "),c);
		
		
		add(buttonPanel,BorderLayout.EAST);
		
		JLabel label = new JLabel("Gene List",JLabel.CENTER);
		label.setFont(new Font("SansSerif",Font.BOLD,14));
		add(label,BorderLayout.NORTH);
	}

	
	/**
	 * Routes the buttons by their action commands, "add" and "delete", to the table model; any
	 * other command shows an error dialog.
	 */
	private class ButtonListener implements ActionListener {

		private Component parent;
		
		public ButtonListener (Component parent) {
			this.parent = parent;
		}
		
		public void actionPerformed (ActionEvent ae) {
			String command = ae.getActionCommand();
			
			if (command.equals("add")) tableModel.addNewGene();
			else if (command.equals("delete")) tableModel.deleteSelectedGenes();
		
			else {
				JOptionPane.showMessageDialog(parent,"Unrecognised command '"+command+"'","Error",JOptionPane.ERROR_MESSAGE);
			}
		}
	}
	
	/**
	 * Runs on every selection change, so the delete button follows whether any row is selected.
	 */
	private class TableSelectionListener implements ListSelectionListener {
		public void valueChanged (ListSelectionEvent e) {
			if (table.getSelectedRowCount()>0) {
				deleteButton.setEnabled(true);
			}
			else {
				deleteButton.setEnabled(false);
			}
		}
	}
	
	/**
	 * Static, so it reaches the display's data and table through owner; row i shows the gene at
	 * index i of genes.
	 */
	private static class GeneTableModel extends AbstractTableModel {
		
		private GeneDisplay owner;
	
		/**
		 * Filled from initialset in its order; addNewGene appends and deleteSelectedGenes removes,
		 * each only after updating the data.
		 */
		private Vector genes;
		
		private final String[] headers;
		private final Class[] columnTypes;
		
		private Component parent;
		
		public GeneTableModel (GeneDisplay owner, Gene[] initialset, Component parent) {
			this.owner = owner;
			genes = new Vector();
			headers = new String[] {"Name","Description","Expt/Control","Efficiency","Excluded"};
			columnTypes = new Class[] {String.class,String.class,GeneType.class,Float.class,Boolean.class};
			this.parent = parent;
			
			for (int i=0;i<initialset.length;i++) {
				genes.add(initialset[i]);
			}
		}
		
		/**
		 * Tries "New Gene", then "New Gene 1", "New Gene 2" and so on until the data accepts one;
		 * if the data rejects "New Gene" and "New Gene 1", the third try adds "New Gene 2". Once
		 * "New Gene 50" is rejected, after 51 tries in all, the last exception's message is shown
		 * and no row is added.
		 */
		public void addNewGene () {
			Gene newGene;
			boolean save = false;
			int index = 0;
			while (!save) {
				String name = "New Gene";
				if (index > 0) { name += " "+index;}
				newGene = new Gene(name);
				
				try {
					owner.data.addGene(newGene);
					// Added to the list only after the data accepts it, so a rejected name never
					// becomes a row.
					genes.add(newGene);
					save = true;
				}
				catch (RealyserException re) {
					if (index == 50) {
						JOptionPane.showMessageDialog(parent,re.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
						return;
					}
					else {
						++index;
					}
				}
			}
			// The new gene was appended, so it is the last row.
			fireTableRowsInserted(genes.size()-1,genes.size()-1);
		}
		
		public void deleteSelectedGenes () {
			int[] rows = owner.table.getSelectedRows();
			
			// Remove each gene from the data, the gene list and the display
			for (int i=0;i<rows.length;i++) {
				// The gene is read from the list before its element is removed, and the data is
				// told first.
				owner.data.deleteGene((Gene)genes.elementAt(rows[i]));
				genes.removeElementAt(rows[i]);
				fireTableRowsDeleted(rows[i],rows[i]);
			}
		}
		
		/**
		 * Writes an edited cell back: the name goes through the data, which may refuse it, while
		 * the other columns go straight to the Gene; a thrown RealyserException is shown as an
		 * error dialog.
		 */
		public void setValueAt (Object o, int row, int col) {
			Gene gene = (Gene)genes.elementAt(row);
			switch (col) {
				case (0): {
					try {
						owner.data.updateGeneName(gene,(String)o);
					}
					catch (RealyserException re) {
						JOptionPane.showMessageDialog(parent,re.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
					}
					break;
				}
				case (1): {
					gene.setDescription((String)o);
					break;
				}
				case (2): {
					try {
						gene.setType(((GeneType)o).toString());
					}
					catch (RealyserException re) {
						JOptionPane.showMessageDialog(parent,re.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
					}
					break;
				}
				case (3): {
					try {
						gene.setEfficiency(((Float)o).floatValue());
					}
					catch (RealyserException re) {
						JOptionPane.showMessageDialog(parent,re.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
					}
					break;
				}
				case (4): {
					gene.setExcluded(((Boolean)o).booleanValue());
				}
			}
			// Fired whether or not the edit was accepted, so the cell is redrawn from the gene's
			// current value.
			fireTableCellUpdated(row,col);
		}

		public String getColumnName (int i) {
			return headers[i];
		}
		
		/**
		 * JTable picks each column's editor and renderer from this class.
		 */
		public Class getColumnClass (int i) {
			return columnTypes[i];
		}
		
		public int getRowCount() {
			return genes.size();
		}
		
	 	public boolean isCellEditable (int i,int j) {
	 		return true;
	 	}
	 	
		public int getColumnCount() {
			return headers.length;
		}

		/**
		 * Builds each cell from the gene's current state on every call, so nothing is cached here.
		 */
		public Object getValueAt(int i, int j) {
			Gene gene = (Gene)genes.elementAt(i);
			switch (j) {
				case (0): {
					return gene.name();
				}
				case (1): {
					return gene.description();
				}
				case (2): {
					// GeneType is an inner class of the display, so this static model must create
					// it through owner.
					return owner.new GeneType(gene);
				}
				case (3): {
					return new Float(gene.efficiency());
				}
				case (4): {
					return new Boolean(gene.excluded());
				}
			}
			return null;
		}
	}	
	
	/**
	 * Wraps a type name so the type column has its own class and editor; toString gives the name
	 * shown in the cell and passed to Gene.setType.
	 */
	private class GeneType {
		private String type;
	
		public GeneType (Gene g) {
			type = g.type();
		}
		
		public GeneType (String s) {
			type = s;
		}
		
		public String toString() {
			return type;
		}
		
		/**
		 * Equal to any GeneType of the same type, so the combo box opens on the gene's own type.
		 */
		public boolean equals (Object o) {
			return o instanceof GeneType && type.equals(o.toString());
		}
		
		/**
		 * Kept in step with equals, which compares only the type name.
		 */
		public int hashCode () {
			return type.hashCode();
		}
	}
}
