/*
 * Two-component column vector with public mutable coordinates; the static operations return new
 * vectors and leave their inputs unchanged, and mul applies a Matrix2 on the left or scales by a
 * number.
 */
package tig.maths;

/** 
The Vector2 class

For convenience the Vector2 is here defined as a column.
*/


public class Vector2
{
	public double x0, x1;
	
	//-------------------
	// CONSTRUCTORS
	//-------------------
	public Vector2(double x00, double x01)
	{
		this.x0 = x00;	this.x1 = x01;
	}
	
	public Vector2(double[] y)
	{
		// Only a length of exactly 2 is accepted; a null array fails on this check with
		// NullPointerException.
		if (y.length != 2)
			throw new IllegalArgumentException( "Array passed to Vector2 constructor must have 2 elements"); 
		x0 =	y[0]; 
		x1 =	y[1]; 
	}
	
	//-------------------
	// PUBLIC-ORIENTEDS
	//-------------------
	
	@Override
	public String toString()
	{
		return	"(" + x0 + ", " + x1 + ")";
	}
	
	public static double norm(Vector2	a)
	{
		final	double	a0 = a.x0, a1 = a.x1;
		// Euclidean length: for (3, 4) this gives sqrt(9 + 16) = 5.
		return	Math.sqrt(a0*a0 +	a1*a1);
	}		
	
	//-------------------
	// STATIC-ORIENTEDS
	//-------------------
	public static Vector2 mul(Matrix2	N, Vector2	a)
	{
			// Row-by-column product N·a, treating a as a column.
			return	new Vector2(N.m00 * a.x0 + N.m01 * a.x1,
												N.m10 * a.x0 + N.m11 * a.x1);
	}	
	
	public static Vector2 mul(double	x, Vector2	a)
	{
			return	new Vector2(x * a.x0, x * a.x1);	
	}	
	
	public static Vector2 sub(Vector2	a, Vector2	b)
	{
			return	new Vector2(a.x0 -	b.x0, a.x1 -	b.x1);
	}	
	
	public static Vector2 add(Vector2	a, Vector2	b)
	{
			return	new Vector2(a.x0 +	b.x0, a.x1 +	b.x1);
	}	
	
	public static Vector2 negate(Vector2	a)
	{
			return	new Vector2(-a.x0, -a.x1);
	}	
	
} // end of class
