/*
 * Text panel beside a thumbnail that lists a file's name, size and modification date in a single
 * GridBag column, with an optional row of image dimensions. One GridBagConstraints object is
 * shared by all rows, and its gridy is advanced before each new row is added.
 */
package uk.ac.evlarel.babraham.FocalPoint.GUI.Thumbnail;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.io.File;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class FileDetailsPanel extends JPanel {

	private File file;
	private String sizeString;
	private GridBagConstraints c;
	private boolean imageDetailsAdded = false;
	private JLabel fileSizeLabel;
	
	
	public FileDetailsPanel (File file) {
		this.file = file;
		setOpaque(false);
		setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
		setLayout(new GridBagLayout());
		
		c = new GridBagConstraints();
		c.gridx=0;
		c.gridy=0;
		
		c.weightx = 0.5;
		c.weighty = 0.0001;
		c.fill = GridBagConstraints.HORIZONTAL;
		add(new JLabel(file.getName()),c);
		
		c.gridy++;
		fileSizeLabel = new JLabel(" ");
		add(fileSizeLabel,c);
		// Must follow the creation of fileSizeLabel, which setFileSize writes to; the public
		// setter can overwrite this value later.
		setFileSize(file.length());
		
		c.gridy++;
		Date d = new Date(file.lastModified());
		add(new JLabel(d.toString()),c);
		
	}
	
	public void setFileSize (long size) {
		
		String suffix = "B";
		// Divides by 1024 only while the value exceeds 1024, truncating each time: 5,000,000
		// becomes 4882 kB, then 4 MB, while exactly 1024 stays 1024 B.
		if (size > 1024) {
			size/=1024;
			suffix="kB";
		}
		if (size > 1024) {
			size/=1024;
			suffix="MB";
		}
		if (size > 1024) {
			size/=1024;
			suffix="GB";
		}
		
		sizeString = size+" "+suffix;
		fileSizeLabel.setText(sizeString);
		
	}
	
	public void addImageDetails (int x, int y, int slices, int channels) {
		
		// Only the first call adds rows; later calls return at once.
		if (imageDetailsAdded) return;
		
		imageDetailsAdded = true;
		
		c.gridy++;
		String sliceString = " slices";
		if (slices == 1) sliceString = " slice";
		String channelString = " channels ";
		if (channels == 1) channelString = " channel ";
		
		add(new JLabel(x+" x "+y+"px "+channels+channelString+slices+sliceString),c);
		
		c.gridy++;
		// This empty filler row takes almost all spare height, which pushes the text rows to the
		// top.
		c.weighty = 0.9999;
		add(new JLabel(""),c);

	}
	
	public File file () {
		return file;
	}
	
}
