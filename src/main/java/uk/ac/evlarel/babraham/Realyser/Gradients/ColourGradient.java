package uk.ac.evlarel.babraham.Realyser.Gradients;

import java.awt.Color;

/**
 * Colour gradients from blue to red via cyan, green and yellow.
 * 
 */

public class ColourGradient {

	/**
	 * The colour value of a point on the gradient
	 * 
	 * @param value the point to generate a colour for
	 * @param min the lower extreme of the gradient
	 * @param max the upper extreme of the gradient
	 * @return an int representing the color of value in the given gradient
	 */
	public static int getColourValue (float value, float min, float max) {
		
		RGB rgb = getRGB (value, min, max);
		// Packs as ARGB with alpha fixed at 0xff, so the colour is always opaque.
		int colour = 0xff000000 | rgb.r << 16 | rgb.g << 8 | rgb.b;
		return colour;
		
	}

	/**
	 * The java.awt.Color value of a point on the gradient
	 *
	 * @param value the point to generate a Color for
	 * @param min the lower extreme of the gradient
	 * @param max the upper extreme of the gradient
	 * @return a java.awt.Color representing the color of value in the given gradient
	 */
	public static Color getColor (float value, float min, float max) {

		RGB rgb = getRGB (value, min, max);
		Color colour = new Color (rgb.r,rgb.g,rgb.b);
		return colour;

	}

	/**
	 * The range is cut into four equal quarters; in each quarter one channel ramps between 0 and
	 * 255 while the other two stay fixed.
	 */
	private static RGB getRGB(float value, float min, float max) {

		float diff = max - min;
		int r;
		int g;
		int b;

		if (value < min+(diff*0.25)) {
			// min to 1/4
			r = 0;
			b = 255;
			g = (int)(255 * ((value-min)/(diff*0.25)));
		} else if (value < min+(diff*0.5)) {
			// 1/4 to 1/2
			r = 0;
			g = 255;
			// Blue falls as value crosses the second quarter. With min 0 and max 100, value 37.5
			// gives b = 255 - 255*(12.5/25) = 127.
			b = (int)(255 - (255 * ((value - (min+(diff*0.25)))/(diff*0.25))));
		} else if (value < min+(diff*0.75)) {
			// 1/2 to 3/4
			g = 255;
			b = 0;
			r = (int)(255 * ((value - (min+(diff*0.5)))/(diff*0.25)));
		} else {
			// 3/4 to 1
			r = 255;
			b = 0;
			g = (int)(255 - (255 * ((value - (min+(diff*0.75)))/(diff*0.25))));
		}

		return new RGB (r,g,b);
	}
	
}
