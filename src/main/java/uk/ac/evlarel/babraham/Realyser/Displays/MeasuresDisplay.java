/*
 * Summarises the measurements in a RealyserData as a read-only table with one row for each gene
 * and sample pair, showing how many measures the pair has and the spread of their Ct values. The
 * table can be written to a tab-separated file. Rows are built once when the display is made, so
 * later changes to the data are not shown. Export reads the header and cell values from the same
 * table model the screen uses.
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
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

import uk.ac.evlarel.babraham.Realyser.Gene;
import uk.ac.evlarel.babraham.Realyser.Measure;
import uk.ac.evlarel.babraham.Realyser.RealyserData;
import uk.ac.evlarel.babraham.Realyser.Sample;

public class MeasuresDisplay extends JPanel implements Exportable{

	private MeasuresTableModel tableModel;
	private JTable table;

	public MeasuresDisplay (RealyserData data) {
		tableModel = new MeasuresTableModel(this,data,this);
		table = new JTable(tableModel);
		
		setLayout(new BorderLayout());
		add(new JScrollPane(table),BorderLayout.CENTER);
	
		JLabel label = new JLabel("Measures List",JLabel.CENTER);
		label.setFont(new Font("SansSerif",Font.BOLD,14));
		add(label,BorderLayout.NORTH);
	
	}

	/**
	 * Rows run gene by gene: with 2 genes and 3 samples there are 6 rows, rows 0 to 2 for the
	 * first gene in sample order.
	 */
	private static class MeasuresTableModel extends AbstractTableModel {

		private MeasuresDisplay owner;
		private Vector measures;
		
		private final String[] headers;
		private final Class[] columnTypes;
			
		public MeasuresTableModel (MeasuresDisplay owner, RealyserData data, Component parent) {
			this.owner = owner;
			measures = new Vector();
	
			headers = new String[] {"Gene","Sample","Annotated (Usable) Measures","Ct range"};
			columnTypes = new Class[] {String.class,String.class,Integer.class,Float.class};
			
			Gene[] genes = data.getGenes();
			Sample[] samples = data.getSamples();
			
			for (int g=0;g<genes.length;g++) {
				for (int s=0;s<samples.length;s++) {
					// MeasureGroup is an inner class of the display, so the static model creates
					// it through owner.
					measures.add(owner.new MeasureGroup(genes[g],samples[s],data.getMeasuresForGroup(genes[g],samples[s])));				
				}
			}
		}

		public String getColumnName (int i) {
			return headers[i];
		}
		
		public Class getColumnClass (int i) {
			return columnTypes[i];
		}
		
		public int getRowCount() {
			return measures.size();
		}
		
	 	public boolean isCellEditable (int i,int j) {
	 		return false;
	 	}
	 	
		public int getColumnCount() {
			return headers.length;
		}

		/**
		 * Integer and Float wrappers match the declared column classes, which JTable uses to
		 * choose how to render the numbers.
		 */
		public Object getValueAt(int i, int j) {
			MeasureGroup m = (MeasureGroup)measures.elementAt(i);
			switch (j) {
				case (0): {
					return m.gene().name();
				}
				case (1): {
					return m.sample().name();
				}
				case (2): {
					return new Integer(m.count());
				}
				case (3): {
					return new Float(m.range());
				}
			}
			return null;
		}
	}	

	/**
	 * Stores the count and the lowest and highest Ct of one gene and sample pair; the measures
	 * themselves are not kept.
	 */
	private class MeasureGroup {
		private Gene gene;
		private Sample sample;
		private int count;
		/**
		 * Stay 0 when there are no measures, so range() then gives 0.
		 */
		private float lowest = 0, highest= 0;
	
		public MeasureGroup (Gene gene, Sample sample, Measure[] measures) {
			this.gene = gene;
			this.sample = sample;
			
			count = measures.length;
			
			// The first measure seeds both bounds. For Ct values 22.1, 21.5 and 23.0, lowest ends
			// at 21.5 and highest at 23.0, so range() is 1.5.
			for (int i=0;i<measures.length;i++) {
				if (i==0) {
					lowest = measures[i].ct();
					highest = measures[i].ct();
				}
				else {
					if (measures[i].ct() > highest) highest = measures[i].ct();
					if (measures[i].ct() < lowest) lowest = measures[i].ct();
				}
			}
			
		}

		public Gene gene () {
			return gene;
		}
	
		public Sample sample() {
			return sample;
		}
	
		public int count() {
			return count;
		}
		
		public float range() {
			return highest - lowest;
		}
	}

	/**
	 * Writes a header line of column names, then one line per row, with cells separated by tabs
	 * and written as their toString text.
	 */
	public void export(File file) throws IOException {
		
		PrintWriter pw = new PrintWriter(new BufferedWriter(new FileWriter(file)));
		
		int rows = tableModel.getRowCount();
		int cols = tableModel.getColumnCount();
		
		StringBuffer sb = new StringBuffer();
		
		for (int i=0;i<cols;i++) {
			if (i>0) sb.append('\t');
			sb.append(tableModel.getColumnName(i));
		}
		pw.println(sb.toString());
		
		for (int i=0;i<rows;i++) {
			sb = new StringBuffer();
			for (int j=0;j<cols;j++) {
				if (j>0) sb.append('\t');
				sb.append(tableModel.getValueAt(i,j));
			}
			pw.println(sb.toString());
		}
		
		// PrintWriter does not throw on write failures, so after close the error flag is checked
		// and turned into an IOException.
		pw.close();
		if (pw.checkError()) throw new IOException("Couldn't write "+file.getName());
	}
}
