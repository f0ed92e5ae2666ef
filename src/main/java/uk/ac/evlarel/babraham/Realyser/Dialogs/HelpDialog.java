/*
 * Opens a 640 by 480 window that renders the bundled HTML help page in a scrollable, read-only
 * editor, centred on the screen and disposed when closed. The page is loaded by the inner editor's
 * URL constructor, which is why construction can throw IOException.
 */
package uk.ac.evlarel.babraham.Realyser.Dialogs;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.io.IOException;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JScrollPane;

public class HelpDialog extends JFrame {

	public HelpDialog(Component parent) throws IOException {
		super();
		this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		this.setTitle("Realyser Help...");
		
		this.setIconImage(new ImageIcon(ClassLoader.getSystemResource("uk/ac/evlarel/babraham/Realyser/Resources/realyser_icon.png")).getImage());
		
		JEditorPane htmlPane = new HelpEditor(this,ClassLoader.getSystemResource("uk/ac/evlarel/babraham/Realyser/Resources/realyser_help.html"));
		// Read-only, so the page can be browsed but not altered.
		htmlPane.setEditable(false);
		
		this.setContentPane(new JScrollPane(htmlPane));
		this.setSize(640,480);
		this.setLocationRelativeTo(null);
		this.setVisible(true);		
	}
	
	private static class HelpEditor extends JEditorPane {
		
		final HelpDialog helpDialog;
		
		public HelpEditor(HelpDialog dialog, URL u) throws IOException {
			super(u);
			helpDialog = dialog;
		}
				
		/**
		 * Switching on antialiasing before delegating lets the pane draw its text and shapes
		 * smoothed.
		 */
		public void paint(Graphics g) {
			Graphics2D g2 = (Graphics2D)g;
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);
			super.paint(g);
		}

	}

	
}
