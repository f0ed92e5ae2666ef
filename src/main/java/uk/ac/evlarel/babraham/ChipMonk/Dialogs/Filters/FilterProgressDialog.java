package uk.ac.evlarel.babraham.ChipMonk.Dialogs.Filters;

import java.awt.BorderLayout;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * Shows how far a filter running on its own thread has got. Not modal, so the filter's thread can
 * be started after it is shown.
 */
public class FilterProgressDialog extends JDialog {

	private JProgressBar progressBar = new JProgressBar();
	
	public FilterProgressDialog (JDialog owner) {
		super(owner,"Filtering...");
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(new JLabel("Filtering probes",SwingConstants.CENTER),BorderLayout.NORTH);
		progressBar.setStringPainted(true);
		getContentPane().add(progressBar,BorderLayout.CENTER);
		setSize(300,80);
		setLocationRelativeTo(owner);
		setVisible(true);
	}
	
	/**
	 * May be called from any thread.
	 */
	public void updateProgress (final int current, final int total) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run () {
				progressBar.setMaximum(total);
				progressBar.setValue(current);
			}
		});
	}
	
	public void processingFinished () {
		SwingUtilities.invokeLater(new Runnable() {
			public void run () {
				setVisible(false);
				dispose();
			}
		});
	}
}
