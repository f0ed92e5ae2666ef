package uk.ac.evlarel.babraham.ChipMonk.Displays.ConditionTree;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.filechooser.FileFilter;

import uk.ac.evlarel.babraham.ChipMonk.ChipMonkApplication;
import uk.ac.evlarel.babraham.ChipMonk.Preferences.ChipMonkPreferences;

/**
 * Dialog that builds a tree of all data sets from distances over the active probes. The tree is
 * drawn once the matrix reports it is finished.
 */
public class ConditionTree extends JDialog implements MatrixProgressListener, ActionListener{
	
	private ConditionTreeNode outgroup = null;
	private float maxDistance = 0;
	private int leafCount = 0;
	
	private Vector leafNodes = new Vector();
	
	private ChipMonkApplication application;
	
	private ConditionTreePanel conditionTreePanel;
	
	public ConditionTree (ChipMonkApplication application) {
		super(application);
	
		this.application = application;
		
		// With fewer than three data sets, the dialog is disposed and the constructor returns
		// before any content is built.
		if (application.dataCollection().getAllDataSets().length < 3) {
			JOptionPane.showMessageDialog(application,"At least three data sets are needed to construct a tree","Error", JOptionPane.ERROR_MESSAGE);
			dispose();
			return;
		}
		
		DistanceMatrix matrix = new DistanceMatrix();
		matrix.addListener(this);
		// The finished tree arrives through matrixProcessingFinished. Until then outgroup is null
		// and the panel shows a placeholder.
		matrix.calculateTree(application.dataCollection().getAllDataSets(),application.dataCollection().probeSet().getActiveProbes());
		
		setTitle("Condition Tree...");
		
		getContentPane().setLayout(new BorderLayout());
		conditionTreePanel = new ConditionTreePanel();
		getContentPane().add(conditionTreePanel,BorderLayout.CENTER);

		JPanel buttonPanel = new JPanel();
		JButton cancelButton = new JButton("Close");
		cancelButton.setActionCommand("close");
		cancelButton.addActionListener(this);
		buttonPanel.add(cancelButton);		
		JButton saveButton = new JButton("Save");
		saveButton.setActionCommand("save");
		saveButton.addActionListener(this);
		buttonPanel.add(saveButton);		
		
		getContentPane().add(buttonPanel,BorderLayout.SOUTH);		
		
		setSize(500,500);
		
		setLocationRelativeTo(application);
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		setVisible(true);
				
	}
	
	private void getLeafCount () {
		// The root of the tree is the outgroup's parent.
		ConditionTreeNode rootNode = (ConditionTreeNode)outgroup.getParent();
		
		getLeafCount(rootNode);
		
		maxDistance = findMaxDistance();
		
	}
	
	/**
	 * Longest root-to-leaf distance. It is 0 when there are no leaves, and it scales every x
	 * coordinate.
	 */
	private float findMaxDistance () {
		float max=0;
		Enumeration e = leafNodes.elements();
		while (e.hasMoreElements()) {
			float f = ((ConditionTreeNode)e.nextElement()).getDistanceFromRoot();
			if (f>max) max=f;
		}
		return max;
	}
	
	/**
	 * Appends to leafNodes and leafCount without clearing them first.
	 */
	private void getLeafCount (ConditionTreeNode node) {
		if (!node.isLeaf()) {
			Enumeration e = node.children();
			while (e.hasMoreElements()) {
				ConditionTreeNode child = (ConditionTreeNode)e.nextElement();
				getLeafCount(child);
			}
		}
		else {
			leafNodes.add(node);
			leafCount++;
		}
	}
	
	private class ConditionTreePanel extends JPanel {
		
		private final int xGap = 5;
		private final int yGap = 5;
		private final float treeProportion = 0.75f;
		
		private int width;
		private int height;
		private int leafHeight;
		
		
		public ConditionTreePanel () {
					
		}
		
		public void paintComponent (Graphics g) {
			
			super.paintComponent(g);
			
			width = getWidth();
			height = getHeight();
			
			// One vertical slot per leaf plus one spare. A height of 500 with 9 leaves gives (500
			// - 10) / 10 = 49.
			leafHeight = (height-(yGap*2))/(leafNodes.size()+1);
			
			g.setColor(Color.WHITE);
			g.fillRect(0,0,width,height);
			
			g.setColor(Color.BLACK);
			
			String probeSetName = application.dataCollection().probeSet().getActiveProbeListName();
			if (probeSetName == null) probeSetName = "All Probes";
			
			g.drawString("Condition Tree using "+probeSetName,xGap,15);

			
			if (outgroup == null) {
				g.drawString("Calculating Tree...",xGap,height/2);
			}
			else {
				// Leaf slots stack upward from yBottom. yTop only serves as the default top of a
				// node's vertical line.
				drawNode((ConditionTreeNode)outgroup.getParent(),yGap,height-yGap,g);
			}
			
		}
		
		public Image getCurrentView() {

			BufferedImage image = new BufferedImage(
					getWidth(),
					getHeight(),
					BufferedImage.TYPE_INT_RGB);

			Graphics g = image.getGraphics();

			paint(g);
			
			return image;
		}

		
		/**
		 * The drawNode method is recursive and works by drawing the lines to all the nodes starting 
		 * at the root going to the leaves.  In order to take account for the line proportions
		 * due to there being multiple terminal children for each node we measure out each node
		 * in terms of foot-print of leaf nodes.
		 */
		private void drawNode (ConditionTreeNode n, int yTop, int yBottom, Graphics g) {
			
			// First we need to get the children of this node so we can sort them
			// into order.
			
			ConditionTreeNode [] children = new ConditionTreeNode[n.getChildCount()];
			Enumeration c = n.children();
			int cc=0;
			while (c.hasMoreElements()) {
				children[cc] = (ConditionTreeNode)c.nextElement();
				cc++;
			}
			
			// Sorted by leaf count, smallest first, so smaller subtrees sit nearer the bottom.
			Arrays.sort(children);
			
			// We now need to make a note of where our lines for the extremes of the children should go.
			// At the end of the process when we've processed all the children we'll draw a vertical
			// line at our distance from root (getXForDistance(n.getDistanceFromRoot()) from bottomLineHeight
			// to topLineHeight.  This marks the end of each of the spikes coming off it.
			
			int bottomLineHeight = yBottom;
			int topLineHeight = yTop;
			
			int childrenSeenSoFar = 0;
			
			// Because there might be more to draw further up for each child we'll need to know
			// how many terminal kids it has
			
			for (int i=0;i<children.length;i++) {
				
				int totalOffspring;
				if (children[i].isLeaf()) totalOffspring = 1;
				else {
					totalOffspring = children[i].getTotalChildCount();
				}
				
				// Now we have to set the bottom and top of this subtree block
				
				int thisBlockStart = yBottom - (leafHeight * childrenSeenSoFar);
				int thisBlockEnd = thisBlockStart - (leafHeight * totalOffspring);
				
				// The y coordinate where the midpoint of this subtree is
				
				int midLine;
				
				// We need to do different things depending on the size of the branch we're at
				// If we have multiple children whose lengths we need to average then we want
				// to do that, otherwise we want to go to the halfway point between bottom and top.
				
				if (children[i].isLeaf()) {
					// Just make this the middle point for the terminal node
					midLine = thisBlockStart - (leafHeight/2);
				}
				else {
					// Get the grand-children so we can sort them and find the items
					// we need to find the average for.
					
					ConditionTreeNode [] grandkids = new ConditionTreeNode[children[i].getChildCount()];
					Enumeration o = children[i].children();
					int oo=0;
					while (o.hasMoreElements()) {
						grandkids[oo] = (ConditionTreeNode)o.nextElement();
						oo++;
					}
					
					Arrays.sort(grandkids);
					
					// Insets the block from each end by half the leaf count of the grandchild at
					// that end, then takes the midpoint. A leaf grandchild has a leaf count of 0,
					// so it gives no inset.
					int bottomOfMid = thisBlockStart - (int)((grandkids[0].getTotalChildCount()/2f) * leafHeight);
					int topOfMid = thisBlockEnd + (int)((grandkids[grandkids.length-1].getTotalChildCount()/2f) * leafHeight);
					
					midLine = bottomOfMid - ((bottomOfMid - topOfMid)/2);

				}
				
				// We'll draw a horizontal line to the an x coordinate which is the distance along the main axis
				// from yTop to yBottom adjusted so that the node with the largest distance comes out at the max
				// we've decided to set.
				
				g.drawLine(getXForDistance(n.getDistanceFromRoot()), midLine, getXForDistance(children[i].getDistanceFromRoot()), midLine);
				
				if (children[i].isLeaf()) {
					// Draw the name of the node here
					g.drawString(children[i].toString(), getXForDistance(children[i].getDistanceFromRoot())+3, midLine+5);
				}
				else {
					// Call the children.
					drawNode (children[i], thisBlockStart-(totalOffspring*leafHeight), thisBlockStart,g);
				}				

				childrenSeenSoFar += totalOffspring;
				
				// The first and last children's midlines are the ends of this node's vertical
				// connector.
				if (i == 0) bottomLineHeight = midLine;
				if (i == children.length-1) topLineHeight = midLine;
				
			}
			
			// Now we've got the coordinates for each of the children we can draw the vertical line
			// at the right place for this node and our parent to attach to.
			
			g.drawLine(getXForDistance(n.getDistanceFromRoot()), bottomLineHeight, getXForDistance(n.getDistanceFromRoot()), topLineHeight);
			
		}
		
		/**
		 * The largest distance lands at 75% of the inner width, leaving the rest for leaf labels.
		 * With width 500, maxDistance maps to 5 + 367 = 372.
		 */
		private int getXForDistance (float distance) {
			int x = xGap + (int)((width-(xGap*2)) * treeProportion * (distance/maxDistance));
			return x;
		}		
	}

	/**
	 * Progress messages are not shown.
	 */
	public void matrixUpdateProgress(String message, int percentComlete) {
		
	}	
	
	public void matrixExceptionReceived(Exception e) {
		JOptionPane.showMessageDialog(this,"Couldn't calculate the tree: "+e.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
		dispose();
	}
	
	public void matrixProcessingFinished(ConditionTreeNode n) {
		this.outgroup = n;
		getLeafCount();
		findMaxDistance();
		repaint();		
	}
	
	public void actionPerformed(ActionEvent ae) {
		if (ae.getActionCommand().equals("close")) {
			setVisible(false);
			dispose();
		}
		else if (ae.getActionCommand().equals("save")) {
			
			JFileChooser chooser = new JFileChooser(ChipMonkPreferences.getInstance().getSaveLocation());
			chooser.setMultiSelectionEnabled(false);
			chooser.setFileFilter(new FileFilter(){
				public String getDescription () {
					return "PNG Files";
				}
				public boolean accept(File f) {
					if (f.isDirectory() || f.getName().toLowerCase().endsWith(".png"))
						return true;
					return false;
				}
			});
			
			int result = chooser.showSaveDialog(this);
			if (result == JFileChooser.CANCEL_OPTION)
				return;
			
			File file = chooser.getSelectedFile();
			
			// The extension is added before the existence check, so the check covers the file that
			// will actually be written.
			if(!file.getPath().toLowerCase().endsWith(".png"))
				file = new File(file.getPath()+".png");
			
			// Check for existance of the file
			if(file.exists()){
				int answer = JOptionPane.showOptionDialog(this,
						file.getName()+" exists.  Do you want to overwrite the existing file?",
						"Overwrite file?",
						JOptionPane.YES_NO_OPTION,
						JOptionPane.QUESTION_MESSAGE,
						null,
						new String[] { "Overwrite and Save", "Cancel" },
						"Overwrite and Save");

				// Only option index 0 overwrites; Cancel (1) and closing the prompt (-1) don't.
				if(answer != 0)
					return;
			}	
			
			// By this point we've got the right file to save to in file
			try {
				// getCurrentView builds a BufferedImage, so this cast holds.
				ImageIO.write((BufferedImage)conditionTreePanel.getCurrentView(), "PNG", file);
			}
			
			catch (IOException e) {
				JOptionPane.showMessageDialog(this,"Error saving image: "+e.getMessage(),"Error", JOptionPane.ERROR_MESSAGE);
			}
		
		}
	}	

}
