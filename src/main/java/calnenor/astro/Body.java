/*
 * Holds one body's computed coordinates. index is package-visible so that AstroContext.getBody can
 * match it, and getCoord reads coordinates 0 to 2 by position.
 */
package calnenor.astro;

/**
 * A body computed by an AstroContext: coordinate 0 is the geocentric distance in AU, 1 the right
 * ascension and 2 the declination in degrees (apparent place of date).
 */
public class Body {
	final int index;
	private final double[] coords;

	Body(int index, double[] coords) {
		this.index = index;
		this.coords = coords;
	}

	public double getCoord(int i) {
		return coords[i];
	}
}
