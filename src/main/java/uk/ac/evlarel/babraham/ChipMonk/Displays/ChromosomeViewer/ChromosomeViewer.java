/*
 * Shows one chromosome as a horizontally scrolling column of feature tracks above data tracks,
 * with a title giving the visible base range. A single scale, basesPerPixel, links pixels to
 * bases. FeaturePanel's preferred width is the chromosome length divided by it, and each repaint
 * turns the visible pixel window back into currentStart and currentEnd and passes them to the
 * application. setView, zoomIn and zoomOut change the scale, replace the scroll pane and then
 * scroll to a chosen midpoint base. The selection fields are only stored here and trigger
 * repaints.
 */
package uk.ac.evlarel.babraham.ChipMonk.Displays.ChromosomeViewer;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.image.BufferedImage;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;

import uk.ac.evlarel.babraham.ChipMonk.ChipMonkApplication;
import uk.ac.evlarel.babraham.ChipMonk.DataTypes.Chromosome;
import uk.ac.evlarel.babraham.ChipMonk.DataTypes.DataStore;

public class ChromosomeViewer extends JPanel {

	private ChipMonkApplication application;
	private Chromosome chromosome;
	
	/**
	 * Bases covered by one pixel; every conversion between scroll position and base position
	 * multiplies or divides by this value.
	 */
	private double basesPerPixel = 10000;
	
	private Vector featureTracks = new Vector();
	private Vector dataTracks = new Vector();
	
	private RefreshScrollPane scrollPane;
	private FeaturePanel featurePanel;
	
	private JLabel titleLabel;
	
	private int selectionStart = 0;
	private int selectionEnd = 0;

	private boolean makingSelection = false;
	/**
	 * Static, like maxLogRatio, so a change made through one viewer is seen by every viewer
	 * instance.
	 */
	private static boolean showAllLables = false;
	
	private static double maxLogRatio = 1;
	
	/**
	 * Set only in FeaturePanel.paintComponent, so these hold the last painted range, not the live
	 * scroll position.
	 */
	private int currentStart = 1;
	private int currentEnd = 1;
	
	public ChromosomeViewer (ChipMonkApplication application, Chromosome chromosome) {
		
		this.application = application;
		this.chromosome = chromosome;
		
		setLayout(new BorderLayout());
		
		titleLabel = new JLabel(application.genome().species()+" "+application.genome().assembly()+" Chromosome "+chromosome.name()+" "+chromosome.length()+"bp",JLabel.CENTER);
		add(titleLabel,BorderLayout.NORTH);
		
		featurePanel = new FeaturePanel();
		featurePanel.setLayout(new GridBagLayout());
		
		scrollPane = new RefreshScrollPane(featurePanel,JScrollPane.VERTICAL_SCROLLBAR_NEVER,JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
		add(scrollPane,BorderLayout.CENTER);
				
		tracksUpdated();
	}
	
	
	/**
	 * Rebuilds every track from the application's current drawn feature types and data stores and
	 * lays them out in one column. The constructor, toggleLabels and setMaxLogRatio call it so the
	 * tracks are rebuilt after a change.
	 */
	public void tracksUpdated() {
	
		String [] featureTypes = application.drawnFeatureTypes();
		
		featureTracks.removeAllElements();
		for (int i=0;i<featureTypes.length;i++) {
			ChromosomeFeatureTrack t = new ChromosomeFeatureTrack(this,featureTypes[i]);
			featureTracks.add(t);
		}
		
		DataStore [] dataStores = application.drawnDataStores();
		
		dataTracks.removeAllElements();
		for (int i=0;i<dataStores.length;i++) {
			ChromosomeDataTrack t = new ChromosomeDataTrack(this, application.dataCollection(), dataStores[i]);
			dataTracks.add(t);
		}

		featurePanel.removeAll();
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.fill = GridBagConstraints.BOTH;
		c.weightx = 1;
		// Feature rows get weighty 0.2 and data rows 0.4, so each data track receives twice a
		// feature track's share of spare height.
		c.weighty = 0.2;

		Enumeration e = featureTracks.elements();
		while (e.hasMoreElements()) {
			featurePanel.add((ChromosomeFeatureTrack)e.nextElement(),c);
			c.gridy++;
		}
		
		c.weighty = 0.4;
		e = dataTracks.elements();
		while (e.hasMoreElements()) {
			featurePanel.add((ChromosomeDataTrack)e.nextElement(),c);
			c.gridy++;
		}
				
		featurePanel.validate();
		scrollPane.revalidate();
		featurePanel.repaint();
		
	}
	
	public void setView (int start, int end) {
		
		// Swap them round if they're the wrong way.
		
		if (start>end) {
			int temp = start;
			start = end;
			end = temp;
		}
		
		int width = scrollPane.getVisibleRect().width;
		
		// Example: a range of 1,000,000 bp in an 800 pixel visible area gives 1250 bases per
		// pixel.
		this.basesPerPixel = (double)(end-start)/(double)width;
				
		// validate() lays out the new pane so its scroll range follows FeaturePanel's new
		// preferred width before setMidPoint reads it.
		remove(scrollPane);
		scrollPane = new RefreshScrollPane(featurePanel,JScrollPane.VERTICAL_SCROLLBAR_NEVER,JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
		add(scrollPane,BorderLayout.CENTER);
		validate();
		
		setMidPoint(start+(end-start)/2);
		
	}
	
	public void setMidPoint (int bp) {
		
		JScrollBar scrollBar = scrollPane.getHorizontalScrollBar();
		
		int width = scrollPane.getVisibleRect().width;
		
				
		int newValue;
		
		// Converts the base to a pixel and subtracts half the view width so that base is centred.
		// For example, base 1,000,000 at 1250 bases per pixel is pixel 800, and with an 800 pixel
		// view the scroll value is 400.
		newValue = (int)(bp / basesPerPixel) - (width/2);
		
		// Clamping keeps bases near either end of the chromosome within the scroll bar's range.
		if (newValue < scrollBar.getMinimum()) newValue = scrollBar.getMinimum();
		if (newValue > scrollBar.getMaximum()) newValue = scrollBar.getMaximum();
		
		scrollBar.setValue(newValue);

	}
	
	public void toggleLabels () {
		
		if (showAllLables) showAllLables = false;
		else showAllLables = true;
		
		tracksUpdated();
		
	}
	
	public boolean showAllLables () {
		return showAllLables;
	}
	
	public void zoomOut () {
		// Read before the scale changes, because getMidPoint converts pixels using the current
		// basesPerPixel.
		int midBase = getMidPoint();
		
		basesPerPixel*=2;
		
		// Capped at the chromosome length, the scale at which the whole chromosome fits in about
		// one pixel.
		if (basesPerPixel>chromosome.length()) basesPerPixel=chromosome.length();
		
		remove(scrollPane);
		scrollPane = new RefreshScrollPane(featurePanel,JScrollPane.VERTICAL_SCROLLBAR_NEVER,JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
		add(scrollPane,BorderLayout.CENTER);
		validate();
		
		setMidPoint(midBase);
		
	}
	
	public void zoomIn () {
		int midBase = getMidPoint();

		basesPerPixel/=2;
		
		// Floor of 0.1 bases per pixel, which is at most ten pixels per base.
		if (basesPerPixel<0.1) basesPerPixel = 0.1;
		
		remove(scrollPane);
		scrollPane = new RefreshScrollPane(featurePanel,JScrollPane.VERTICAL_SCROLLBAR_NEVER,JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
		add(scrollPane,BorderLayout.CENTER);
		validate();

		setMidPoint(midBase);

	}
	
	public void moveLeft () {
		// Each step is one block increment, set to 10 pixels in RefreshScrollPane, which is 10 ×
		// basesPerPixel bases.
		scrollPane.getHorizontalScrollBar().setValue(scrollPane.getHorizontalScrollBar().getValue()-scrollPane.getHorizontalScrollBar().getBlockIncrement());
	}
	
	public void moveRight () {
		scrollPane.getHorizontalScrollBar().setValue(scrollPane.getHorizontalScrollBar().getValue()+scrollPane.getHorizontalScrollBar().getBlockIncrement());
	}

	public int getMidPoint () {
		// Multiplies the centre pixel of the visible window by the scale. For example, a window at
		// x 400 that is 800 wide, at 1250 bases per pixel, gives base 1,000,000.
		int midX = (int)(featurePanel.getVisibleRect().getX() + featurePanel.getVisibleRect().width/2);
		return (int)(midX * basesPerPixel);		
	}
	
	public void setMakingSelection (boolean making) {
		this.makingSelection = making;
		repaint();
	}
	
	public void setSelectionStart (int position) {
		this.selectionStart = position;
		repaint();
	}

	public void setSelectionEnd (int position) {
		this.selectionEnd = position;
		repaint();
	}

	public boolean makingSelection () {
		return makingSelection;
	}
	
	public int selectionStart () {
		return selectionStart;
	}
	
	public int selectionEnd () {
		return selectionEnd;
	}
	
	public int currentStart () {
		return currentStart;
	}
	
	public int currentEnd () {
		return currentEnd;
	}
	
	public double maxLogRatio () {
		return maxLogRatio;
	}
	
	public double minLogRatio () {
		// The log-ratio range is always symmetric about zero.
		return 0-maxLogRatio;
	}
	
	public void setMaxLogRatio (double ratio) {
		maxLogRatio = ratio;
		tracksUpdated();
	}

	public ChipMonkApplication application () {
		return application;
	}
		
	/**
	 * Returns -1 when the track is not in the list.
	 */
	public int getIndex (ChromosomeFeatureTrack track) {
		return featureTracks.indexOf(track);
	}
	
	public int getIndex (ChromosomeDataTrack track) {
		return dataTracks.indexOf(track);
	}
	
	public Chromosome chromosome () {
		return chromosome;
	}
	
	/**
	 * Unlike the zoom methods, this keeps the existing scroll pane and does not recentre the view.
	 */
	public void setBasesPerPixel (double bases) {
		
		this.basesPerPixel = bases;
		scrollPane.revalidate();
		repaint();
		
	}
	
	private class FeaturePanel extends JPanel {
		
		public Dimension getPreferredSize () {
			// The whole chromosome at the current scale. For example, 100,000,000 bp at 10,000
			// bases per pixel is 10,000 pixels wide. The height follows the visible area because
			// the vertical scroll bar is never shown.
			int width = (int)(chromosome.length()/basesPerPixel);
			int height = getVisibleRect().height;
			return new Dimension(width,height);
		}
		
		public void paintComponent (Graphics g) {
			
			super.paintComponent(g);
			
			int x = getVisibleRect().x;
			int length = getVisibleRect().width;
						
			// Each paint recomputes the visible base range, refreshes the title and notifies the
			// application.
			currentStart = (int)(basesPerPixel * x );
			currentEnd = (int)(basesPerPixel * (x + length) );
			
			if (currentEnd > chromosome.length()) currentEnd = chromosome.length();
			titleLabel.setText(application.genome().species()+" "+application.genome().assembly()+" Chromosome "+chromosome.name()+" "+currentStart+"-"+currentEnd+"bp ("+(currentEnd-currentStart)+"bp)");

			application.setChromosomeView(chromosome, currentStart, currentEnd);

		}
				
	}
	
	/**
	 * Paints the whole viewer into an RGB image. The horizontal scroll bar is hidden during the
	 * paint so it is not captured, and is shown again afterwards.
	 */
	public Image getCurrentView () {
		
		BufferedImage image =new BufferedImage(getWidth(),getHeight(),BufferedImage.TYPE_INT_RGB);

		Graphics g = image.getGraphics();
		
		scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		scrollPane.validate();
		paint(g);
		g.dispose();
		scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
		scrollPane.validate();

		
		return image;
	}
	
	private class RefreshScrollPane extends JScrollPane {
		
		public RefreshScrollPane (Component component, int verticalScrollBarPolicy, int horizontalScrollBarPolicy) {
			super(component,verticalScrollBarPolicy,horizontalScrollBarPolicy);
			getHorizontalScrollBar().setBlockIncrement(10);
			
			JScrollBar scrollBar = getHorizontalScrollBar();
						
			scrollBar.addAdjustmentListener(new AdjustmentListener(){
				public void adjustmentValueChanged(AdjustmentEvent e) {
					// Repainting on every scroll change makes FeaturePanel recompute the visible
					// range and the title.
					getViewport().repaint();
					
				}});
			
		}
	}
	
	
}
