package uk.ac.evlarel.babraham.Realyser.Displays;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;

import uk.ac.evlarel.babraham.Realyser.Gene;
import uk.ac.evlarel.babraham.Realyser.Gradients.ColourGradient;
import uk.ac.evlarel.babraham.Realyser.RealyserData;
import uk.ac.evlarel.babraham.Realyser.RealyserException;
import uk.ac.evlarel.babraham.Realyser.RealyserNormalisedData;
import uk.ac.evlarel.babraham.Realyser.Sample;

/**
 * Vertical split with the normalised value table on top and a line graph of the same values
 * underneath.
 */
public class NormalisedDataDisplay extends JSplitPane implements Exportable {

	private NormalisedTableModel tableModel;
	private JTable table;

	public NormalisedDataDisplay (RealyserData data) throws RealyserException {
		super(JSplitPane.VERTICAL_SPLIT);
		
		JPanel tablePanel = new JPanel();
		
		tableModel = new NormalisedTableModel(this,data,this);
		table = new JTable(tableModel);

		table.setDefaultRenderer(Color.class, new ColourRenderer(this));
		
		tablePanel.setLayout(new BorderLayout());
		tablePanel.add(new JScrollPane(table),BorderLayout.CENTER);
	
		JLabel label = new JLabel("Normalised Experiment Data",JLabel.CENTER);
		label.setFont(new Font("SansSerif",Font.BOLD,14));
		tablePanel.add(label,BorderLayout.NORTH);

		setTopComponent(tablePanel);
		// The graph reads tableModel while it is being built, so the model must already be
		// assigned at this point.
		setBottomComponent(new NormalisedDataGraph(this));
		// Gives the table 200 pixels above the divider.
		setDividerLocation(200);
	}

	private static class NormalisedTableModel extends AbstractTableModel {

		private NormalisedDataDisplay owner;
		private Gene[] genes;
		private Sample[] samples;
		
		private RealyserNormalisedData normalisedData;
		
		public NormalisedTableModel (NormalisedDataDisplay owner, RealyserData data, Component parent) throws RealyserException {
			this.owner = owner;

			normalisedData = new RealyserNormalisedData(data);
			
			genes = normalisedData.genes();
			samples = normalisedData.samples();
			
		}

		public String getColumnName (int i) {
		
			switch(i) {
				case(0): { // The gene name 
					return "Gene";
				}
				case (1): { //The key
					return "Key";
				}
				default: {
					// Column 0 is the gene, column 1 is the colour key, and columns 2 onward are
					// samples numbered from 1. Column 2 is headed "[1] " plus the name of
					// samples[0], which matches the graph's x-axis labels.
					return new StringBuffer("[").append(i-1).append("] ").append(samples[i-2].name()).toString();
				}
			}
		}
	 	
		public Class getColumnClass (int i) {
	 		switch (i) {
	 			case(0): {
					return String.class;
				}
				case (1): {
					return Color.class;
				}
				default: {
					return Float.class;
				}
			}
	 	}
	 	
		public int getRowCount() {
			return genes.length;
	 	}
		
	 	public boolean isCellEditable (int i,int j) {
	 		return false;
	 	}

	 	public int getColumnCount () {
	 		// Two fixed columns (gene and key) plus one column for each sample.
	 		return samples.length+2;
	 	}
	 	
	 	public Object getValueAt (int i, int j) {
	 		switch (j) {
	 			case (0): {
	 				return genes[i].name();
	 			}
	 			case (1): {
	 				// The colour depends only on the row's position between 0 and rowCount-1. The
	 				// graph reads this same cell, so each line's colour matches the key.
	 				return ColourGradient.getColor(i,0,getRowCount()-1);
	 			}
	 			default: {
	 				return new Float(normalisedData.getValueForGroup(genes[i],samples[j-2]));
	 			}
	 		}
	 	
	 	}

	}


	public void export(File file) throws IOException {
		
		PrintWriter pw = new PrintWriter(new BufferedWriter(new FileWriter(file)));
		
		int rows = tableModel.getRowCount();
		int cols = tableModel.getColumnCount();
		
		StringBuffer sb = new StringBuffer();
		
		for (int i=0;i<cols;i++) {
			// The leading tab is only added when i > 0, so skipping column 1 gives lines like
			// "Gene\t[1] A\t[2] B".
			if (i==1) continue; // Don't take the key column.
			if (i>0) sb.append('\t');
			sb.append(tableModel.getColumnName(i));
		}
		pw.println(sb.toString());
		
		for (int i=0;i<rows;i++) {
			sb = new StringBuffer();
			for (int j=0;j<cols;j++) {
				if (j==1) continue; // Don't take the key column 
				if (j>0) sb.append('\t');
				sb.append(tableModel.getValueAt(i,j));
			}
			pw.println(sb.toString());
		}
		
		pw.close();
		if (pw.checkError()) throw new IOException("Couldn't write "+file.getName());
	}

	/**
	 * This class is used as the cell renderer for the key column
	 * in the top table of the display.	 
	 */
	private static class ColourRenderer extends JLabel implements TableCellRenderer {
		
		private NormalisedDataDisplay owner;
		
		public ColourRenderer (NormalisedDataDisplay owner) {
			this.owner = owner;
			setOpaque(true); //MUST do this for background to show up.
		}
		
		public Component getTableCellRendererComponent(JTable t, Object c, boolean isSelected, boolean hasFocus, int row, int col) {
			// The value is the Color returned for column 1 of the model.
			setBackground((Color)c);
			return this;
		}

	}

	/**
	 * This class is used to draw the bottom component in the split
	 * pane.  It gets all of it's data live from the underlying
	 * owner.tableModel, and simply draws that.  It assumes that
	 * the colour for a gene already exists so we can discover this
	 * rather than needing to generate it seperately.
	 */
	private static class NormalisedDataGraph extends JPanel {
		
		private NormalisedDataDisplay owner;
		
		private float highest, lowest;
		private int height, width;
		
		/**
		 * The value range is scanned once, when the graph is built. If there are no value cells,
		 * lowest and highest both stay 0.
		 */
		public NormalisedDataGraph (NormalisedDataDisplay owner) {
			this.owner = owner;
			
			boolean initialised = false;
			
			// First we need to discover the range of values we're going to be displaying
			for (int i=0;i<owner.tableModel.getRowCount();i++) {
				for (int j=2;j<owner.tableModel.getColumnCount();j++) {
					if (!initialised) {
						lowest = ((Float)owner.tableModel.getValueAt(i,j)).floatValue();
						highest = lowest;
						initialised = true;
					}
					else {
						float thisValue = ((Float)owner.tableModel.getValueAt(i,j)).floatValue();
						if (thisValue > highest) highest = thisValue;
						if (thisValue < lowest) lowest = thisValue;
					}
				}
			}
			
		}
	
		public void paint (Graphics g) {
			super.paint(g);
			
			height = getHeight();
			width = getWidth();
			
			// Leaves a 10 px top margin and 30 px at the bottom for the x axis, its ticks and the
			// labels.
			int plotHeight = height - 40;
			
			// First wipe the background
			g.setColor(Color.WHITE);
			g.fillRect(0,0,width,height);
			
			g.setColor(Color.BLACK);
			// Draw the main x and y axes
			g.drawLine(10,10,10,height-30);
			g.drawLine(10,height-30,width-10,height-30);

			// Spreads the samples so the first sits at x=10 and the last near width-10. With width
			// 420 and 5 samples, xGap is 400/4 = 100, giving points at 10, 110, ..., 410. A single
			// sample sits at x=10.
			int xGap = ((width-20)/Math.max(1,owner.tableModel.getColumnCount()-3));

			// Now draw the tick marks and labels on the x axis
			for (int i=2;i<owner.tableModel.getColumnCount();i++) {
				int x = 10+(xGap*(i-2));
				g.drawLine(x,height-30,x,height-20);
				g.drawString(new StringBuffer().append(i-1).toString(),x-3,height-5); 
			}
			
			int oldX=0, oldY=0;
			for (int i=0;i<owner.tableModel.getRowCount();i++) {
				Color c = (Color)owner.tableModel.getValueAt(i,1);
				g.setColor(c);
				// Each gene starts a new line
				oldX = 0;
				for (int j=2;j<owner.tableModel.getColumnCount();j++) {
					float value = ((Float)owner.tableModel.getValueAt(i,j)).floatValue();
					int x = 10 + (xGap * (j-2));
					// The lowest value maps to 0 and the highest to 1, so the highest is drawn at
					// y=10 and the lowest on the axis at height-30. With height 240 (plotHeight
					// 200), a value halfway between them is drawn at y=110.
					float relativeHeight = (value - lowest)/(highest-lowest);
					int y = 10 + (int)(plotHeight -(plotHeight*relativeHeight));
					
					if (oldX != 0) {
						g.drawLine(oldX,oldY,x,y);
					}
					oldX=x;
					oldY=y;
				}
			}
			
		}
	
	
	}	
}
