/*
 * Shows a preferences window that loads the current values from the shared Preferences instance
 * and writes edits back when the user saves. The constructor builds the form and displays it at
 * once. All user choices arrive through actionPerformed, keyed by each button's action command.
 * Save copies each field into Preferences, then persists the whole set and closes the window.
 * Cancel closes without writing anything, and Find picks the ImageJ location through a file
 * chooser.
 */
package uk.ac.evlarel.babraham.FocalPoint.Preferences;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class PrefsDialog extends JDialog implements ActionListener {

	private Preferences prefs;
	
	private JCheckBox showOnlyImages;
	private JCheckBox deferLoading;
	private JTextField iconWidth;
	private JTextField imageJPath;
	private JButton findIJPath;

	public PrefsDialog () {
		
		setTitle("Preferences...");
		getContentPane().setLayout(new BorderLayout());
		
		prefs = Preferences.getInstance();
		
		JPanel prefsPanel = new JPanel();
		
		JPanel buttonPanel = new JPanel();
		JButton saveButton = new JButton("Save and Close");
		saveButton.setActionCommand("save");
		saveButton.addActionListener(this);
		buttonPanel.add(saveButton);
		
		JButton cancelButton = new JButton("Cancel");
		cancelButton.setActionCommand("cancel");
		cancelButton.addActionListener(this);
		buttonPanel.add(cancelButton);
		getContentPane().add(buttonPanel,BorderLayout.SOUTH);
		
		prefsPanel.setLayout(new GridBagLayout());
		
		// Each row puts its label in column 0 and its control in column 1; gridx is reset and
		// gridy advanced between rows.
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 0.5;
		c.weighty = 0.5;
		c.fill = GridBagConstraints.NONE;
		c.insets = new Insets(2,5,2,5);
		c.anchor = GridBagConstraints.WEST;
		prefsPanel.add(new JLabel("Show only image files"),c);
		++c.gridx;
		
		showOnlyImages = new JCheckBox();
		if (prefs.showOnlyImages()) {
			showOnlyImages.setSelected(true);
		}
		else {
			showOnlyImages.setSelected(false);
		}
		prefsPanel.add(showOnlyImages,c);
		c.gridx = 0;
		++c.gridy;
		
		prefsPanel.add(new JLabel("Defer Loading Large Images"),c);
		++c.gridx;
		deferLoading = new JCheckBox();
		if (prefs.deferLargeImages()) {
			deferLoading.setSelected(true);
		}
		else {
			deferLoading.setSelected(false);
		}
		prefsPanel.add(deferLoading,c);
		c.gridx = 0;
		++c.gridy;

		prefsPanel.add(new JLabel("Default Icon Width (px)"),c);
		++c.gridx;
		iconWidth = new JTextField(""+prefs.iconWidth(),4);
		prefsPanel.add(iconWidth,c);
		
		getContentPane().add(prefsPanel,BorderLayout.CENTER);
		
		c.gridx = 0;
		++c.gridy;
		prefsPanel.add(new JLabel("ImageJ location (blank for default)"),c);
		c.gridx++;
		JPanel ijPanel = new JPanel();
		ijPanel.setLayout(new BorderLayout());
		
		imageJPath = new JTextField(15);
		if (prefs.pathToImageJ() != null) imageJPath.setText(prefs.pathToImageJ().getAbsolutePath());
		// The path field cannot be typed into, so only the Find button changes it; blank text
		// means the default location.
		imageJPath.setEditable(false);
		ijPanel.add(imageJPath,BorderLayout.CENTER);

		findIJPath = new JButton("Find");
		findIJPath.setActionCommand("find");
		findIJPath.addActionListener(this);
		ijPanel.add(findIJPath,BorderLayout.EAST);
		
		prefsPanel.add(ijPanel,c);
		
		pack();
		
		setLocationRelativeTo(null);
		setVisible(true);
	}
	
	@Override
	public void actionPerformed(ActionEvent ae) {
		
		if (ae.getActionCommand().equals("save")) {
			// If the text is not an integer, the error is shown but saving still goes ahead with
			// this fallback of 150.
			int width = 150;
			try {
				width = Integer.parseInt(iconWidth.getText());
			}
			catch (NumberFormatException nfe) {
				JOptionPane.showMessageDialog(this, "Icon width wasn't an integer","Error", JOptionPane.ERROR_MESSAGE);
			}
			File f = null;
			// Empty text becomes a null File, which is how the default ImageJ location is stored.
			if (imageJPath.getText().length() > 0) {
				f = new File(imageJPath.getText());
			}
			try {
				prefs.setPathToImageJ(f);
			}
			catch (IOException ioe) {
				// A failure here only reports the message; the remaining settings are still
				// applied and saved.
				JOptionPane.showMessageDialog(this, "Error setting ImageJ location:"+ioe.getMessage(),"Error", JOptionPane.ERROR_MESSAGE);
			}
			prefs.setIconWidth(width);
			prefs.setDeferLargeImages(deferLoading.isSelected());
			prefs.setShowOnlyImages(showOnlyImages.isSelected());
			try {
				prefs.savePreferences();
			} 
			catch (IOException e) {
				JOptionPane.showMessageDialog(this, "Error saving preferences:"+e.getMessage(),"Error", JOptionPane.ERROR_MESSAGE);
			}
			// The dialog closes even when saving failed, after any error message has been
			// dismissed.
			setVisible(false);
			dispose();
		}
		else if (ae.getActionCommand().equals("cancel")) {
			setVisible(false);
			dispose();
		}
		else if (ae.getActionCommand().equals("find")) {
			JFileChooser chooser = new JFileChooser();
			int result = chooser.showOpenDialog(this);
			// Cancelling the chooser clears the path, so saving afterwards reverts to the default
			// ImageJ location.
			if (result == JFileChooser.CANCEL_OPTION) {
				imageJPath.setText("");
			}
			else {
				File file = 	chooser.getSelectedFile();
				imageJPath.setText(file.getAbsolutePath());
			}
		}
		
	}
		
}
