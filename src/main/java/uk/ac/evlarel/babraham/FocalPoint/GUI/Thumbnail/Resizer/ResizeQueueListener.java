package uk.ac.evlarel.babraham.FocalPoint.GUI.Thumbnail.Resizer;

/**
 * Told by ImageResizer, on its own thread, when it starts working through its queue and when the
 * queue is empty again.
 */
public interface ResizeQueueListener {

	public void isResizing ();
	
	public void isIdle ();
	
}
