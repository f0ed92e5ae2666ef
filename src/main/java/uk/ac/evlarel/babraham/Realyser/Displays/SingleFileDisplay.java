/*
 * Draws the measures of one data file as a plate of 8 rows by 12 columns and lets the user assign
 * a gene and a sample to each well. A left click gives the clicked well the gene and sample chosen
 * in the two combo boxes, and a right click clears both. After each click every well is recoloured
 * and each registered SingleFileListener is told. The gene and sample arrays are taken once, when
 * the panel is built, and the combo indexes point into them.
 */
package uk.ac.evlarel.babraham.Realyser.Displays;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import uk.ac.evlarel.babraham.Realyser.DataFile;
import uk.ac.evlarel.babraham.Realyser.Gene;
import uk.ac.evlarel.babraham.Realyser.Measure;
import uk.ac.evlarel.babraham.Realyser.RealyserData;
import uk.ac.evlarel.babraham.Realyser.Sample;

/**
 * This displays a single file and allows samples to be assigned to the 
 * individual measures from the plate
 *
 */
public class SingleFileDisplay extends JPanel {

	/**
	 * The combo boxes are built from these same arrays, so a selected index maps straight to an
	 * element.
	 */
	private Gene [] genes;
	private Sample [] samples;
	private JComboBox geneSelection;
	private JComboBox sampleSelection;
	private Vector listeners = new Vector();
	private RealyserData data;
	/**
	 * Holds only the wells that have a measure, and only these are refreshed by updateAllCells.
	 */
	private Vector cellPanels = new Vector();
	
	public SingleFileDisplay (RealyserData data, DataFile file) {
		this.data = data;
		
		this.setLayout(new BorderLayout());
		
		JPanel topPanel = new JPanel();
		topPanel.setLayout(new BorderLayout());
		
		JLabel fileName = new JLabel(file.fileName(),JLabel.CENTER);
		fileName.setFont(new Font("SansSerif",Font.BOLD,14));		
		topPanel.add(fileName,BorderLayout.NORTH);

		JPanel editPanel = new JPanel();
		editPanel.add(new JLabel("Set Gene ="));
		genes = data.getGenes();
		geneSelection = new JComboBox(genes);
		editPanel.add(geneSelection);
		
		editPanel.add(new JLabel(" Sample ="));
		samples = data.getSamples();
		sampleSelection = new JComboBox(samples);
		editPanel.add(sampleSelection);

		topPanel.add(editPanel,BorderLayout.CENTER);

		
		this.add(topPanel,BorderLayout.NORTH);
		
		Measure [] measures = data.getMeasuresForFile(file, false);

		Hashtable measuresHash = new Hashtable();
		
		for (int i=0;i<measures.length;i++) {
			// Wells are keyed by their number as a string; for a duplicate well the error is shown
			// and the first measure is kept.
			if (measuresHash.containsKey(""+measures[i].well())) {
				JOptionPane.showMessageDialog(this, "Duplicate well value "+measures[i].well()+" found in "+file.fileName(), "Error",JOptionPane.ERROR_MESSAGE);
				continue;
			}
			measuresHash.put(""+measures[i].well(), measures[i]);
		}

		JPanel cellPanel = new JPanel();
		cellPanel.setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.weightx = 1;
		c.weighty = 1;
		c.fill = GridBagConstraints.BOTH;
		
		CellPanelListener cl = new CellPanelListener();
		
		for (int y=0;y<=7;y++) {
			for (int x=0;x<=11;x++) {
				// Wells are numbered row by row from 1: x=0, y=1 gives well 13, and the last cell
				// is 96. Measures whose well falls outside 1 to 96 are not shown.
				int well = x + 1 + (y*12);
				c.gridx = x + 1;
				c.gridy = y + 1;
				if (measuresHash.containsKey(""+well)) {	
					CellPanel cp = new CellPanel((Measure)measuresHash.get(""+well),well);
					// Only wells with a measure get the click listener, so the listener can call
					// measure() without meeting a null.
					cp.addMouseListener(cl);
					cellPanel.add(cp,c);
					cellPanels.add(cp);
				}
				else {
					cellPanel.add(new CellPanel(null,well),c);
				}
			}
		}
				
		this.add(new JScrollPane(cellPanel),BorderLayout.CENTER);
	}
	
	private class CellPanelListener implements MouseListener {

		public void mouseClicked(MouseEvent me) {

			CellPanel c = (CellPanel)me.getSource();
			
			// A right click clears the gene and sample from the well
			if ((me.getModifiers() & MouseEvent.BUTTON3_MASK) == MouseEvent.BUTTON3_MASK) {
				c.measure().setGene(null);
				c.measure().setSample(null);
			}
			else {
				// getSelectedIndex is -1 when nothing is chosen; in that case the well keeps its
				// current gene or sample.
				int gInt = geneSelection.getSelectedIndex();
				if (gInt >= 0) c.measure().setGene(genes[gInt]);
				
				int sInt = sampleSelection.getSelectedIndex();
				if (sInt >= 0) c.measure().setSample(samples[sInt]);
			}
			
			// Every cell is refreshed, not just the clicked one, because a change to one well can
			// change the ct range of its replicate group, and so the colour of other wells.
			updateAllCells();
			Enumeration e = listeners.elements();
			while (e.hasMoreElements()) {
				((SingleFileListener)e.nextElement()).cellUpdated();
			}

		}

		public void mousePressed(MouseEvent arg0) {
		}

		public void mouseReleased(MouseEvent arg0) {
		}

		public void mouseEntered(MouseEvent arg0) {
		}

		public void mouseExited(MouseEvent arg0) {
		}
		
	}

	public void addListener (SingleFileListener l) {
		listeners.add(l);
	}

	public void updateAllCells () {
		Enumeration e = cellPanels.elements();
		while (e.hasMoreElements()) {
			((CellPanel)e.nextElement()).update();
		}
	}

	private class CellPanel extends JPanel {
		
		private Measure m;
		private int wellNumber;
		private JLabel text;
	
		private Color green = new Color(0,150,0);
		
		public CellPanel (Measure m, int wellNumber) {
			text = new JLabel("",JLabel.LEFT);
			
			this.m = m;
			this.wellNumber = wellNumber;
			this.setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY,1));
			this.setLayout(new BorderLayout());
			this.add(text,BorderLayout.NORTH);

			update();
						
		}
		
		public Measure measure () {
			return m;
		}
		
		/**
		 * Colour rules: gray for a well with no measure, red if the gene or the sample is missing,
		 * orange if the replicate ct range is over one, and green otherwise.
		 */
		public void update () {
			
			String well = ""+wellNumber;
			String gene = "[EMPTY]";
			String sample = "[EMPTY]";
			String ct = "[EMPTY]";
			
			if (m == null) {
				this.setBackground(Color.GRAY);
				text.setText("<html>Well: "+well+"<br>[EMPTY]</html>");
			}
			else {
				this.setBackground(green);
				if (m.gene() == null) {
					gene = "[No gene]";
					this.setBackground(Color.RED);
				}
				else {
					gene = m.gene().name();
				}
				
				if (m.sample() == null) {
					sample = "[No sample]";
					this.setBackground(Color.RED);
				}
				else {
					sample = m.sample().name();
				}
				
				if (m.gene() != null && m.sample() != null) {
					// We have a gene and a sample, so we can now see if the replicates look
					// compatible.
					
					if (data.getCtRangeForGroup(m.gene(), m.sample()) > 1) { // We warn if the replicates don't match within one cycle
						this.setBackground(new Color(255,128,0));
					}
				}
				
				
				ct = ""+m.ct();
				text.setText("<html>Well: "+well+"<br>Gene: "+gene+"<br>Sample: "+sample+"<br>ct: "+ct+"</html>");

			}
			
			// White text is set after each update so it stays readable on every background colour.
			this.text.setForeground(Color.WHITE);
			this.repaint();
			
		}
		
	}
	
}
