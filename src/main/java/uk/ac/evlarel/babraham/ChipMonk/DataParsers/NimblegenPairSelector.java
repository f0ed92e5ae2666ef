/*
 * A modal dialog that pairs data columns into named signal/control samples, starting from the
 * headings at dataStartIndex. The user picks one heading in each list and names the pair; both
 * headings are then removed from both lists, so no column is used twice. The constructor does not
 * return until the dialog is hidden, after which the caller reads the pairs from getSamples.
 */
package uk.ac.evlarel.babraham.ChipMonk.DataParsers;

import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * NimblegenPairSelector is a quick dialog box which lets you select a signal
 * channel as being a coupled piece of data with a control channel. 
 */
public class NimblegenPairSelector extends JDialog implements ListSelectionListener, ActionListener {

	/**
	 * Headings before this index are not offered. The pairs store indices into the full headings
	 * array, not into the lists.
	 */
	private int dataStartIndex;
	
	private DefaultListModel signals;
	private DefaultListModel controls;
	private DefaultListModel samples;
	
	private JList signalList;
	private JList controlList;
	private JList sampleList;
	
	private JButton makePairButton;
	private JButton finishedButton;
	
	private String [] headings;

	/**
	 * Set only by Done. Closing the window just hides the dialog, so getSamples then returns null.
	 */
	private boolean closedNicely = false;
	
	public NimblegenPairSelector (NimblegenParser parser, String[] headings, int dataStartIndex) {
		super(parser.application(),"Select Data Pairs");
		this.headings = headings;
		this.dataStartIndex = dataStartIndex;
		
		// Set before setVisible so that the constructor blocks until Done or the window close
		// hides the dialog.
		setModal(true);
		
		Container cp = getContentPane();
		cp.setLayout(new GridBagLayout());
		
		GridBagConstraints c = new GridBagConstraints();

		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 1;
		c.weighty = 0.1;
		c.fill = GridBagConstraints.HORIZONTAL;
		cp.add(new JLabel("Signal (Bound)",SwingConstants.CENTER),c);
		c.gridx++;
		cp.add(new JLabel("Control (Total)",SwingConstants.CENTER),c);
		c.gridx++;
		cp.add(new JLabel("Samples",SwingConstants.CENTER),c);
		
		c.gridx = 0;
		c.weighty = 10;
		c.gridy++;
		c.fill = GridBagConstraints.BOTH;
		
		signals = new DefaultListModel();
		// Both lists start with the same headings and always lose the same ones, so equal list
		// positions mean the same heading.
		for (int i=dataStartIndex;i<headings.length;i++) {
			signals.addElement(headings[i]);
		}
		
		signalList = new JList(signals);
		signalList.addListSelectionListener(this);
		signalList.getSelectionModel().setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
		cp.add(new JScrollPane(signalList),c);
		
		c.gridx++;
		
		controls = new DefaultListModel();
		for (int i=dataStartIndex;i<headings.length;i++) {
			controls.addElement(headings[i]);
		}
		
		controlList = new JList(controls);
		controlList.addListSelectionListener(this);
		controlList.getSelectionModel().setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
		cp.add(new JScrollPane(controlList),c);

		c.gridx++;

		samples = new DefaultListModel();
		sampleList = new JList(samples);
				
		cp.add (new JScrollPane(sampleList),c);

		JPanel buttonPanel = new JPanel();
		
		makePairButton = new JButton("Make new sample");
		makePairButton.setActionCommand("make_pair");
		makePairButton.addActionListener(this);
		makePairButton.setEnabled(false);

		buttonPanel.add(makePairButton);
		
		finishedButton = new JButton("Done");
		finishedButton.setActionCommand("done");
		finishedButton.addActionListener(this);
		finishedButton.setEnabled(false);
		
		buttonPanel.add(finishedButton);
		
		c.gridy++;
		c.gridx = 0;
		c.gridwidth=3;
		c.weighty=0.1;
		c.fill = GridBagConstraints.HORIZONTAL;
		
		cp.add(buttonPanel,c);
		
		setSize(600,200);
		
		setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
		
		setLocationRelativeTo(parser.application());
		setVisible(true);
	}
	
	public void valueChanged (ListSelectionEvent lse) {
		// A pair needs a selection in both lists, on different positions, which given the matching
		// lists means different headings.
		if (signalList.getSelectedIndex() >=0 &&
			controlList.getSelectedIndex() >= 0 &&
			signalList.getSelectedIndex() != controlList.getSelectedIndex()) {
			makePairButton.setEnabled(true);
		}
		else {
			makePairButton.setEnabled(false);
		}
		
	}
	
	/**
	 * Returns the first match at or after dataStartIndex. For example, with dataStartIndex 3 and
	 * the heading at position 5, it returns 5, and -1 when there is no match.
	 */
	private int getHeadingIndex (String s) {
		for (int i=dataStartIndex;i<headings.length;i++) {
			if (headings[i].equals(s)) {
				return i;
			}
		}
		return -1;
	}
	
	public void actionPerformed (ActionEvent ae) {
		if (ae.getActionCommand().equals("make_pair")) {
			String signal = (String)signals.elementAt(signalList.getSelectedIndex());
			String control = (String)controls.elementAt(controlList.getSelectedIndex());
			String sampleName = "";
			// Prompts with the signal's name as the default. An empty answer asks again, a cancel
			// (null) leaves without pairing, and any other name records the pair on the next pass.
			do {
				if (sampleName.length() != 0) {
					
					signals.removeElement(signal);
					controls.removeElement(signal);
		
					signals.removeElement(control);
					controls.removeElement(control);

					samples.addElement(new NimblegenSamplePair(sampleName,getHeadingIndex(signal),getHeadingIndex(control)));

					finishedButton.setEnabled(true);
					
					return;
				}
				// The input dialog returns null on cancel, which ends the loop with nothing
				// changed.
				sampleName = (String)JOptionPane.showInputDialog(
		                    this,
     		               "Enter sample name",
     		               "Sample Name",
          		          JOptionPane.QUESTION_MESSAGE,
                    		  null,
		                     null,
     		                signal);
			} while (sampleName != null);

			return;			
			
		}
		
		// Done is enabled only after at least one pair is made, so a completed dialog always has
		// samples.
		if (ae.getActionCommand().equals("done")) {
			closedNicely = true;
			setVisible(false);
		}
	}
	
	public NimblegenSamplePair[] getSamples () {
		// Copies the pairs in the order they were made; returns null unless the dialog was closed
		// with Done.
		if (closedNicely) {
			NimblegenSamplePair[] sampleArray = new NimblegenSamplePair[samples.size()];
			for (int i=0;i<samples.size();i++){
				sampleArray[i] = (NimblegenSamplePair)samples.elementAt(i);
			}
			return sampleArray;
		}
		return null;
	}
}
