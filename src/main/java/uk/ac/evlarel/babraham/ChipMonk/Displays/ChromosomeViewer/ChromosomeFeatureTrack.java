/*
 * Paints the features of one type on the viewer's chromosome as blue boxes, with their names when
 * the viewer asks for all labels. It also holds the static helpers and the mouse listener that
 * ChromosomeDataTrack reuses. Every track maps base pairs to pixels across its whole width. A
 * press, drag and release on any track goes through SelectionListener into the viewer's selection
 * start, end and making-selection flag; drawSelection reads these while painting. On release, a
 * region of non-zero length becomes the viewer's new view.
 */
package uk.ac.evlarel.babraham.ChipMonk.Displays.ChromosomeViewer;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPanel;

import uk.ac.evlarel.babraham.ChipMonk.DataTypes.Feature;

/**
 * Draws the genome's features of one type on the viewer's chromosome. The track spans the whole
 * chromosome, so a base's x is its share of the chromosome length times the track's width.
 */
public class ChromosomeFeatureTrack extends JPanel {

	private ChromosomeViewer viewer;
	private String featureType;
	
	public ChromosomeFeatureTrack (ChromosomeViewer viewer, String featureType) {
		this.viewer = viewer;
		this.featureType = featureType;
		setPreferredSize(new Dimension(1,30));
		SelectionListener l = new SelectionListener(viewer, this);
		addMouseListener(l);
		addMouseMotionListener(l);
	}
	
	protected void paintComponent (Graphics g) {
		super.paintComponent(g);
		Rectangle visible = getVisibleRect();
		g.setColor(viewer.getIndex(this) % 2 == 0 ? Color.WHITE : new Color(235,235,235));
		g.fillRect(visible.x, 0, visible.width, getHeight());
		
		int length = viewer.chromosome().length();
		int y = getHeight()/2;
		Feature [] features = viewer.application().genome().getFeatures(featureType, viewer.chromosome());
		for (int i=0;i<features.length;i++) {
			int x1 = toX(features[i].start(), length, getWidth());
			int x2 = toX(features[i].end(), length, getWidth());
			// Only features lying wholly outside the visible rectangle are skipped; one that
			// overlaps it in part is drawn in full.
			if (x2 < visible.x || x1 > visible.x+visible.width) continue;
			g.setColor(new Color(0,0,160));
			// The width is at least one pixel, so a feature shorter than a pixel still shows.
			g.fillRect(x1, y-5, Math.max(x2-x1,1), 10);
			if (viewer.showAllLables()) {
				g.setColor(Color.BLACK);
				g.drawString(features[i].name(), x1, y+16);
			}
		}
		g.setColor(Color.DARK_GRAY);
		g.drawString(featureType, visible.x+2, 12);
		drawSelection(viewer, g, getWidth(), getHeight());
	}
	
	static int toX (int bp, int length, int width) {
		// Works in double so the fraction isn't truncated to zero: with a length of 10000 and a
		// width of 500, base 2500 gives 0.25 × 500 = 125.
		return (int)(((double)bp/length)*width);
	}
	
	/**
	 * Shades the region being chosen by a drag, on any track.
	 */
	static void drawSelection (ChromosomeViewer viewer, Graphics g, int width, int height) {
		if (!viewer.makingSelection()) return;
		int length = viewer.chromosome().length();
		// Start and end are ordered first, because a drag to the left leaves the end below the
		// start.
		int x1 = toX(Math.min(viewer.selectionStart(),viewer.selectionEnd()), length, width);
		int x2 = toX(Math.max(viewer.selectionStart(),viewer.selectionEnd()), length, width);
		g.setColor(new Color(180,180,255,100));
		g.fillRect(x1, 0, Math.max(x2-x1,1), height);
	}
	
	/**
	 * A drag across a track chooses a region; on release the viewer shows it.
	 */
	static class SelectionListener extends MouseAdapter {
		
		private ChromosomeViewer viewer;
		private JPanel track;
		
		SelectionListener (ChromosomeViewer viewer, JPanel track) {
			this.viewer = viewer;
			this.track = track;
		}
		
		private int toBase (MouseEvent me) {
			// This is the inverse of toX: x 125 on a 500-pixel track of a 10000 bp chromosome
			// gives base 2500.
			return (int)(((double)me.getX()/track.getWidth())*viewer.chromosome().length());
		}
		
		public void mousePressed (MouseEvent me) {
			viewer.setSelectionStart(toBase(me));
			viewer.setSelectionEnd(toBase(me));
			viewer.setMakingSelection(true);
		}
		
		public void mouseDragged (MouseEvent me) {
			viewer.setSelectionEnd(toBase(me));
		}
		
		public void mouseReleased (MouseEvent me) {
			viewer.setMakingSelection(false);
			// A click without a drag leaves start equal to end, and the current view is kept.
			if (viewer.selectionEnd() != viewer.selectionStart()) {
				viewer.setView(viewer.selectionStart(), viewer.selectionEnd());
			}
		}
	}
}
