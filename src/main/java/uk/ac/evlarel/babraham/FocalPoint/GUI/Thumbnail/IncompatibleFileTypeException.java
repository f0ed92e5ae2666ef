/*
 * Checked exception declared by the thumbnail panel constructors.
 */
package uk.ac.evlarel.babraham.FocalPoint.GUI.Thumbnail;

public class IncompatibleFileTypeException extends Exception {

}
