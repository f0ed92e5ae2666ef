/*
 * Shows a modal notice that this build is a development version, laid out like the about box: the
 * logo on the left, and three centred message labels and a Close button stacked in one grid
 * column. Because the dialog is modal and the constructor ends with setVisible(true), constructing
 * it blocks the caller until Close hides and disposes it.
 */
package uk.ac.evlarel.babraham.Realyser.Dialogs;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import uk.ac.evlarel.babraham.Realyser.RealyserApplication;

public class WarningDialog extends JDialog {
	
	
	public WarningDialog (RealyserApplication application) {

		setTitle("Realyser...");
		// Modality has to be set before the final setVisible call, because after that call the
		// constructor does not return until the dialog is closed.
		this.setModal(true);
		
		Container cont = getContentPane();
			
		// Set the layout manager
		cont.setLayout(new BorderLayout());
	
		cont.setBackground(Color.WHITE);
		
		ImageIcon logo = new ImageIcon(ClassLoader.getSystemResource("uk/ac/evlarel/babraham/Realyser/Resources/bi_logo.png"));		
		cont.add(new JLabel("",logo,SwingConstants.CENTER),BorderLayout.WEST);

		// Create a central panel which will go in the center
		JPanel c = new JPanel();
		c.setLayout(new GridBagLayout());
		c.setBackground(Color.WHITE);
		
		// Set up the constraints object for adding items
		GridBagConstraints constraints = new GridBagConstraints();
		// gridx stays at 1 while gridy is incremented after each add, giving rows 1 to 4 in one
		// column, and weights of 1 spread the spare space evenly around them.
		constraints.gridx = 1;
		constraints.gridy = 1;
		constraints.weightx = 1;
		constraints.weighty = 1;
		constraints.fill = GridBagConstraints.NONE;

		JLabel program = new JLabel("This is a development version of Realyser!", SwingConstants.CENTER);
		program.setFont(new Font("Dialog",Font.BOLD,15));
		program.setForeground(Color.RED);
		c.add(program,constraints);
		constraints.gridy++;

		JLabel version = new JLabel("Use for testing only - check all results carefully", SwingConstants.CENTER);
		version.setFont(new Font("Dialog",Font.BOLD,15));
		version.setForeground(Color.BLUE);		
		c.add(version,constraints);
		constraints.gridy++;

		JLabel copyright = new JLabel("Report any problems to Alex Sample",SwingConstants.CENTER);
		copyright.setFont(new Font("Dialog",Font.PLAIN,12));
		c.add(copyright,constraints);
		constraints.gridy++;
		
		constraints.fill = GridBagConstraints.NONE;

		JButton closeButton = new JButton("Close");
		closeButton.addActionListener (new ActionListener () {
			public void actionPerformed (ActionEvent ae) {
				WarningDialog.this.setVisible(false);
				WarningDialog.this.dispose();
			}
		});
		
		c.add(closeButton,constraints);

		// Add this central panel to the dialog
		cont.add(c,BorderLayout.CENTER);
				
		setSize(450,140);
		// Positions the dialog over the main application window.
		setLocationRelativeTo(application);
		setResizable(false);
		setVisible(true);
		
	}

	
}
