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

public class AboutDialog extends JDialog {
	
	
	public AboutDialog (RealyserApplication application) {

		setTitle("About Realyser...");
		
		Container cont = getContentPane();
			
		// Set the layout manager
		cont.setLayout(new BorderLayout());
	
		cont.setBackground(Color.WHITE);
		
		// The logo is looked up through the system class loader, so the image must be on the
		// application classpath under this path.
		ImageIcon logo = new ImageIcon(ClassLoader.getSystemResource("uk/ac/evlarel/babraham/Realyser/Resources/bi_logo.png"));		
		cont.add(new JLabel("",logo,SwingConstants.CENTER),BorderLayout.WEST);

		// Create a central panel which will go in the center
		JPanel c = new JPanel();
		c.setLayout(new GridBagLayout());
		c.setBackground(Color.WHITE);
		
		// Set up the constraints object for adding items
		GridBagConstraints constraints = new GridBagConstraints();
		// Every row reuses this one constraints object, and only gridy is advanced after each add,
		// so the three labels and the button stack in column 1 as rows 1 to 4.
		constraints.gridx = 1;
		constraints.gridy = 1;
		constraints.weightx = 1;
		constraints.weighty = 1;
		constraints.fill = GridBagConstraints.NONE;

		JLabel program = new JLabel("Realyser Real-Time PCR Analyser", SwingConstants.CENTER);
		program.setFont(new Font("Dialog",Font.BOLD,15));
		program.setForeground(Color.RED);
		c.add(program,constraints);
		constraints.gridy++;

		JLabel version = new JLabel("Version: 1.0", SwingConstants.CENTER);
		version.setFont(new Font("Dialog",Font.BOLD,15));
		version.setForeground(Color.BLUE);		
		c.add(version,constraints);
		constraints.gridy++;

		JLabel copyright = new JLabel("© Alex Sample, Example Labs, 2006",SwingConstants.CENTER);
		copyright.setFont(new Font("Dialog",Font.PLAIN,12));
		c.add(copyright,constraints);
		constraints.gridy++;
		
		constraints.fill = GridBagConstraints.NONE;

		JButton closeButton = new JButton("Close");
		closeButton.addActionListener (new ActionListener () {
			public void actionPerformed (ActionEvent ae) {
				AboutDialog.this.setVisible(false);
				AboutDialog.this.dispose();
			}
		});
		
		c.add(closeButton,constraints);

		// Add this central panel to the dialog
		cont.add(c,BorderLayout.CENTER);
				
		setSize(450,140);
		// Centres the dialog over the main application window passed in.
		setLocationRelativeTo(application);
		setResizable(false);
		setVisible(true);
		
	}

	
}
