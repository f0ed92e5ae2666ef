/*
 * Opens a 640 by 480 window showing the LICENSE.txt resource in a scrollable, read-only,
 * monospaced editor, centred on the screen and disposed when closed; loading the resource can
 * throw IOException from the constructor.
 */
package uk.ac.evlarel.babraham.Realyser.Dialogs;

import java.awt.Component;
import java.awt.Font;
import java.io.IOException;

import javax.swing.ImageIcon;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JScrollPane;

public class LicenseDialog extends JFrame {

	public JEditorPane htmlPane;
	
	public LicenseDialog(Component parent) throws IOException {
		super();
		this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		this.setTitle("Realyser License...");

		this.setIconImage(new ImageIcon(ClassLoader.getSystemResource("uk/ac/evlarel/babraham/Realyser/Resources/realyser_icon.png")).getImage());
		
		htmlPane = new JEditorPane(ClassLoader.getSystemResource("LICENSE.txt"));
		htmlPane.setEditable(false);
		
		// A fixed-width font keeps the plain-text license aligned as written.
		htmlPane.setFont(new Font("Monospaced",Font.PLAIN,12));
		
		this.setContentPane(new JScrollPane(htmlPane));
		this.setSize(640,480);
		this.setLocationRelativeTo(null);
		this.setVisible(true);
		
	}
	
}
