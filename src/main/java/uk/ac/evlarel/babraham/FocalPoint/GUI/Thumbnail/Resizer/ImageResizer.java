/*
 * Resizes sets of ImageJ images down to thumbnail width on one background thread, shared through a
 * single instance. Callers queue an image array with the listener that wants the results, and
 * resizeImages replaces any request still pending for that listener. The worker loop polls the
 * queue every 50 ms, takes the oldest request, resizes and closes each source image, then hands
 * the new images to the request's listener. Queue listeners are told once when work starts after
 * an idle spell and once when the queue empties.
 */
package uk.ac.evlarel.babraham.FocalPoint.GUI.Thumbnail.Resizer;

import ij.ImagePlus;
import ij.ImageStack;
import ij.process.StackProcessor;

import java.util.Enumeration;
import java.util.Vector;

import uk.ac.evlarel.babraham.FocalPoint.GUI.Thumbnail.ThumbnailPanel;

public class ImageResizer implements Runnable {

	
	/**
	 * Building this instance starts the worker thread, so the polling loop runs from the moment
	 * the class is first used.
	 */
	private static final ImageResizer resizer = new ImageResizer();
	
	private Vector<ResizeInformation> queue = new Vector<ResizeInformation>();
	private Vector<ResizeQueueListener> listeners = new Vector<ResizeQueueListener>();
	
	/**
	 * Records which state queue listeners were last told about, so isResizing and isIdle fire once
	 * per change rather than on every poll.
	 */
	private boolean isIdle = true;
	private StackProcessor sp;
	private ImageStack resizedStack;
	
	private ImageResizer () {
		Thread t = new Thread(this);
		t.start();	
	}
	
	public void addListener(ResizeQueueListener l) {
		if (l != null && ! listeners.contains(l)) {
			listeners.add(l);
		}
	}
		
	public void removeListener(ResizeQueueListener l) {
		if (l != null && listeners.contains(l)) {
			listeners.remove(l);
		}
	}
	
	public static ImageResizer getInstance() {
		return resizer;
	}
	
	/**
	 * A listener keeps at most one pending request: an older one is dropped and its images closed,
	 * because those results would never be delivered.
	 */
	public synchronized void resizeImages (ImagePlus[] ip, ResizeListener rl) {
		
		// Check if we've queued this set already.  If we have then drop the
		// first request and its associated images.
		for (Enumeration<ResizeInformation> e=queue.elements();e.hasMoreElements();) {
			ResizeInformation r = e.nextElement();
			if (r.rl == rl) {
				queue.remove(r);
				
				// Kill off the images we're never going to need
				for (int i=0;i<r.ip.length;i++) {
					r.ip[i].close();
				}
			}
		}
		
		
		queue.add(new ResizeInformation(ip, rl));
	}
	
	
	private void processRequest(ResizeInformation r) {
		ImagePlus [] resizedIPs = new ImagePlus[r.ip.length];
		for (int c=0;c<r.ip.length;c++) {
			try {
				// Sleep to prevent blocking out other threads
				Thread.sleep(5);
			}
			catch (InterruptedException ie) {}
			// The 5 ms pause before each image gives other threads time to run during a long
			// batch.
			sp = new StackProcessor(r.ip[c].getStack(), r.ip[c].getProcessor());
			
			// Height keeps the aspect ratio, truncated to an int: an 800x600 image with
			// thumbnailWidth 100 scales by 0.125 to 100x75.
			resizedStack = sp.resize(ThumbnailPanel.thumbnailWidth, (int)(r.ip[c].getHeight() * (((double)ThumbnailPanel.thumbnailWidth/r.ip[c].getWidth()))));
			resizedIPs[c] = new ImagePlus(r.ip[c].getTitle(),resizedStack);
			
			// Kill the stack first to make sure we clear all resources.
			r.ip[c].killStack();
			
			r.ip[c].close();
		}
		
		// The listener is called on the worker thread, only after every image in the request has
		// been resized.
		r.rl.ImageResized(resizedIPs);
		r.ip = null;
		r.rl = null;
	}
	
	private class ResizeInformation {
		ImagePlus [] ip;
		ResizeListener rl;
		
		public ResizeInformation(ImagePlus [] ip, ResizeListener rl) {
			this.ip = ip;
			this.rl = rl;
		}
	}
	
	public void run () {
		while (true) {
			if (queue.size() > 0) {
				if (isIdle) {
					isIdle = false;
					for (Enumeration<ResizeQueueListener> e = listeners.elements();e.hasMoreElements();) {
						e.nextElement().isResizing();
					}
				}
				// Oldest request first, taken while no new request can drop it.
				ResizeInformation r;
				synchronized (this) {
					r = queue.elementAt(0);
					queue.remove(r);
				}
				
				processRequest(r);
			}
			else {
				if (! isIdle) {
					isIdle = true;
					for (Enumeration<ResizeQueueListener> e = listeners.elements();e.hasMoreElements();) {
						e.nextElement().isIdle();
					}
				}
			}
			
			try {
				Thread.sleep(50);
			}
			catch (InterruptedException ie) {}
		}
	}

}
