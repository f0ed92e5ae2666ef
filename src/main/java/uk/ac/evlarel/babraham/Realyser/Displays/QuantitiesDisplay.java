/*
 * Shows a read-only table with one row per sample, a first column of sample names and one column
 * per gene, each cell filled from a RealyserQuantities built from the data when the panel is made.
 * The export method walks the same table model, so the written file carries the same headers and
 * values as the screen.
 */
package uk.ac.evlarel.babraham.Realyser.Displays;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

import uk.ac.evlarel.babraham.Realyser.Gene;
import uk.ac.evlarel.babraham.Realyser.RealyserData;
import uk.ac.evlarel.babraham.Realyser.RealyserException;
import uk.ac.evlarel.babraham.Realyser.RealyserQuantities;
import uk.ac.evlarel.babraham.Realyser.Sample;

/**
 * Displays the final quantities in a table
 */
public class QuantitiesDisplay extends JPanel implements Exportable {

	private QuantitiesTableModel tableModel;
	private JTable table;
	
	public QuantitiesDisplay (RealyserData data) throws RealyserException {
		
		// The model builds the quantities in its constructor, so a RealyserException from that
		// step escapes here and the panel is never made.
		tableModel = new QuantitiesTableModel(data, this);
		table = new JTable(tableModel);
		
		this.setLayout(new BorderLayout());
		this.add(new JScrollPane(table),BorderLayout.CENTER);

		JLabel topLabel = new JLabel("Quantities List",JLabel.CENTER);
		topLabel.setFont(new Font("SansSerif",Font.BOLD,14));
		this.add(topLabel,BorderLayout.NORTH);

	}

	private class QuantitiesTableModel extends AbstractTableModel {
		
		private Gene [] genes;
		private Sample [] samples;
		
		private RealyserQuantities quantities;
		
		public QuantitiesTableModel (RealyserData data, Component parent) throws RealyserException {
			this.genes = data.getGenes();
			this.samples = data.getSamples();
			this.quantities = new RealyserQuantities(data);
		}

		
		
		@Override
		public String getColumnName(int columnIndex) {
			switch (columnIndex) {
			case 0: return("Samples");
			// Column 0 holds sample names, so gene columns are shifted by one: column 3 shows
			// genes[2].
			default: return (genes[columnIndex-1].name());
			}
		}

		@Override
		public Class<?> getColumnClass(int columnIndex) {
			switch (columnIndex) {
			case 0: return(java.lang.String.class);
			// Declaring Float lets JTable pick its numeric renderer for every gene column.
			default: return(java.lang.Float.class);
			}
		}

		public int getRowCount() {
			return samples.length;
		}

		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			return false;
		}

		public int getColumnCount() {
			return genes.length+1;
		}

		public Object getValueAt(int rowIndex, int columnIndex) {

			
			switch (columnIndex) {
			case 0: return(samples[rowIndex].name());
			default: return(new Float(quantities.getQuantityForGroup(genes[columnIndex-1], samples[rowIndex])));
			}

		}
		
	}

	// Quantities table will implement exportable so we can export the final quantification data
	public void export(File f) throws IOException {
		// FileWriter replaces any existing file at this path.
		PrintWriter p = new PrintWriter(new BufferedWriter(new FileWriter(f)));
		int rows = tableModel.getRowCount();
		int cols = tableModel.getColumnCount();
		
		StringBuffer b = new StringBuffer();
		for (int c=0;c<cols;c++) {
			if (c>0) b.append('\t');
			b.append(tableModel.getColumnName(c));
		}
		p.println(b.toString());
		for (int r=0;r<rows;r++) {
			b = new StringBuffer();
			for (int c=0;c<cols;c++) {
				if (c>0) b.append('\t');
				// Values go through toString, so quantities are written in Java's default Float
				// text form.
				b.append(tableModel.getValueAt(r, c));
			}
			p.println(b.toString());			
		}
		p.close();		
		// PrintWriter never throws on write failures, so the error flag checked after close is the
		// only sign that the file was not fully written.
		if (p.checkError()) throw new IOException("Couldn't write "+f.getName());
	}


}
