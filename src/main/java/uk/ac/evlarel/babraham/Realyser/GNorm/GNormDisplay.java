/*
 * Shows the ranked gNorm controls in a read-only table whose row order is the rank order produced
 * by GNormData. The Accept button writes the recommendations back onto the genes as types, and
 * export writes the same table as tab-separated text. The table model holds the array returned by
 * GNormData, so the button and export work on the same GNormGene objects shown on screen.
 */
package uk.ac.evlarel.babraham.Realyser.GNorm;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.AbstractTableModel;

import uk.ac.evlarel.babraham.Realyser.Displays.Exportable;
import uk.ac.evlarel.babraham.Realyser.RealyserException;

public class GNormDisplay extends JPanel implements Exportable {

	private GNormTableModel tableModel;
	private JTable table;
	private JButton acceptButton;
	
	public GNormDisplay (GNormData data) {
		
		tableModel = new GNormTableModel(this,data);
		table = new JTable(tableModel);
		JPanel tablePanel = new JPanel();
		tablePanel.setLayout(new BorderLayout());
		setLayout(new BorderLayout());
		tablePanel.add(new JScrollPane(table),BorderLayout.CENTER);
		JLabel topLabel = new JLabel("GNorm Control Analysis",SwingConstants.CENTER);
		topLabel.setFont(new Font("SansSerif",Font.BOLD,14));
		this.add(topLabel,BorderLayout.NORTH);
		
		
		acceptButton = new JButton("Accept");
		acceptButton.addActionListener(new ButtonListener());
		// The Accept button sits east of the scroll pane, inside the same panel as the table.
		tablePanel.add(acceptButton,BorderLayout.EAST);
		
		this.add(tablePanel,BorderLayout.CENTER);
		
	}
	
	private static class GNormTableModel extends AbstractTableModel {
		private final String [] headers;
		private final Class [] columnTypes;
		/**
		 * This is the array from getGNormGenes, so its recommended flags drive both the display
		 * and the Accept action.
		 */
		private GNormGene [] genes;
		final GNormDisplay display;
		
		public GNormTableModel (GNormDisplay display, GNormData data) {
			this.display = display;
			headers = new String [] {
					"Rank",
					"Gene",
					"M-value",
					"Variation",
					"Recommended"
			};
			
			
			
			columnTypes = new Class [] {
					Integer.class,
					String.class,
					Float.class,
					Float.class,
					String.class
			};
			
			genes = data.getGNormGenes();
		}
		
		public GNormGene [] genes() {
			return genes;
		}
		
		public String getColumnName (int i) {
			return headers[i];
		}
		
		public Class getColumnClass (int i) {
			return columnTypes[i];
		}
		
		public int getRowCount () {
			return genes.length;
		}
		
		public boolean isCellEditable (int r, int c) {
			return false;
		}
		
		public int getColumnCount () {
			return headers.length;
		}
		
		public Object getValueAt (int row, int col) {
			switch (col) {
				case 0:
					// Rank is the row position plus one, because the array is already sorted from
					// most to least stable.
					return new Integer(row+1);
				case 1:
					return genes[row].gene.name();
				case 2:
					return new Float(genes[row].mValue);
				case 3:
					return new Float(genes[row].variation);
				case 4:
					// Shown as text so the export writes "Yes" or "No".
					if (genes[row].recommended) { return "Yes";}
					return "No";
				default: return null;
			}
		}
	}
	
	
	/**
	 * Sets recommended genes to type "Control" and all others to "Unused Control".
	 */
	public class ButtonListener implements ActionListener {
		public void actionPerformed (ActionEvent ae) {
			GNormGene [] genes = tableModel.genes();
			for (int i=0;i<genes.length;i++) {
				if (genes[i].recommended) {
					try {
						genes[i].gene.setType("Control");
					}
					catch (RealyserException e) {
						// A failure on one gene is printed, and the loop continues with the
						// remaining genes.
						e.printStackTrace();
					}
				}
				else {
					try {
						genes[i].gene.setType("Unused Control");
					}
					catch (RealyserException e) {
						e.printStackTrace();
					}
				}
			}
			JOptionPane.showMessageDialog(null, "Gene type assignments have been changed","Recommendations accepted",JOptionPane.INFORMATION_MESSAGE);
			// Disabling the button makes acceptance a single action per display.
			acceptButton.setEnabled(false);
		}
	}
	
	
	
	// The Exportable interface
	
	public void export (File file)
	throws IOException {
		
		PrintWriter writer = new PrintWriter(new BufferedWriter(new FileWriter(file)));
		
		final int rows = tableModel.getRowCount();
		final int cols = tableModel.getColumnCount();
		StringBuffer line = new StringBuffer();
		
		// The header row uses the model's column names, so the file matches the on-screen columns.
		for (int c = 0; c < cols; c++) {
			if (c > 0) line.append('\t');
			line.append(tableModel.getColumnName(c));
		}
		
		writer.println(line.toString());
		
		for (int r = 0; r < rows; r++) {
			
			line = new StringBuffer();
			
			for (int c = 0; c < cols; c++) {
				if (c > 0) line.append('\t');
				// Each value is appended as its string form, so floats use Java's default
				// formatting.
				line.append(tableModel.getValueAt(r, c));
			}
			
			writer.println(line.toString());
		}
		
		writer.close();
		// PrintWriter suppresses IOException, so a write failure only shows up through checkError
		// after closing.
		if (writer.checkError()) throw new IOException("Couldn't write "+file.getName());
		
	}
	
}
