/*
 * Callbacks through which DistanceMatrix's background thread reports a correlation failure or the
 * finished tree.
 */
package uk.ac.evlarel.babraham.ChipMonk.Displays.ConditionTree;

public interface MatrixProgressListener {

	public void matrixUpdateProgress (String message, int percent);
	public void matrixExceptionReceived (Exception e);
	/**
	 * Receives the outgroup node, already joined to the last merged node of the tree.
	 */
	public void matrixProcessingFinished (ConditionTreeNode outgroupNode);

}
