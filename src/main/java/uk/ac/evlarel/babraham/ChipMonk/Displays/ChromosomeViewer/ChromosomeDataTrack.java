/*
 * Paints one data store's log2 ratios as vertical bars from the track's middle line for the active
 * probes of the viewer's chromosome: red for ratios above zero, green otherwise. The viewer
 * supplies the chromosome, the ratio range and the track's index, which picks one of two
 * alternating backgrounds. ChromosomeFeatureTrack supplies the base-to-pixel mapping, the
 * selection shading and the mouse listener, so a drag here sets the same selection as a drag on a
 * feature track.
 */
package uk.ac.evlarel.babraham.ChipMonk.Displays.ChromosomeViewer;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.JPanel;

import uk.ac.evlarel.babraham.ChipMonk.DataTypes.DataCollection;
import uk.ac.evlarel.babraham.ChipMonk.DataTypes.DataStore;
import uk.ac.evlarel.babraham.ChipMonk.DataTypes.Probe;

/**
 * Draws the log2 ratio of each active probe on the viewer's chromosome for one data store, as a
 * bar up or down from the middle, scaled between the viewer's minimum and maximum log ratio.
 */
public class ChromosomeDataTrack extends JPanel {

	private ChromosomeViewer viewer;
	private DataCollection collection;
	private DataStore store;
	
	public ChromosomeDataTrack (ChromosomeViewer viewer, DataCollection collection, DataStore store) {
		this.viewer = viewer;
		this.collection = collection;
		this.store = store;
		setName(store.name());
		setPreferredSize(new Dimension(1,60));
		ChromosomeFeatureTrack.SelectionListener l = new ChromosomeFeatureTrack.SelectionListener(viewer, this);
		addMouseListener(l);
		addMouseMotionListener(l);
	}
	
	protected void paintComponent (Graphics g) {
		super.paintComponent(g);
		Rectangle visible = getVisibleRect();
		g.setColor(viewer.getIndex(this) % 2 == 0 ? new Color(245,245,255) : new Color(225,225,240));
		g.fillRect(visible.x, 0, visible.width, getHeight());
		
		int middle = getHeight()/2;
		g.setColor(Color.GRAY);
		g.drawLine(visible.x, middle, visible.x+visible.width, middle);
		
		double min = viewer.minLogRatio();
		double max = viewer.maxLogRatio();
		int length = viewer.chromosome().length();
		Probe [] probes = collection.probeSet().getActiveProbesForChromosome(viewer.chromosome());
		for (int i=0;i<probes.length;i++) {
			int x = ChromosomeFeatureTrack.toX(probes[i].position(), length, getWidth());
			// Probes whose x falls outside the visible rectangle are skipped before any ratio is
			// worked out.
			if (x < visible.x || x > visible.x+visible.width) continue;
			// Natural log over log 2 gives log2, so a ratio of 4 gives 2 and 0.25 gives -2. A
			// negative ratio gives NaN and is skipped below. A ratio of zero gives negative
			// infinity, which the clamp then raises to min.
			double ratio = Math.log(store.getRatioForProbe(probes[i]))/Math.log(2);
			if (Double.isNaN(ratio)) continue;
			ratio = Math.max(min, Math.min(max, ratio));
			// After clamping, min maps to the bottom edge and max to the top. With min -2, max 2
			// and height 60, a log ratio of 2 gives y 0, and 0 gives y 60-30 = 30.
			int y = getHeight()-(int)(((ratio-min)/(max-min))*getHeight());
			g.setColor(ratio > 0 ? new Color(200,0,0) : new Color(0,150,0));
			g.drawLine(x, middle, x, y);
		}
		g.setColor(Color.DARK_GRAY);
		g.drawString(store.name(), visible.x+2, 12);
		ChromosomeFeatureTrack.drawSelection(viewer, g, getWidth(), getHeight());
	}
}
