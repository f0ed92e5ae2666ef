package uk.ac.evlarel.babraham.Realyser.Gradients;

/**
 * The red, green and blue parts of one colour on a gradient, each 0-255.
 */
public class RGB {

	public int r;
	public int g;
	public int b;
	
	public RGB (int r, int g, int b) {
		this.r = r;
		this.g = g;
		this.b = b;
	}
}
