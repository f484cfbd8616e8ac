/*
 * Three-component column vector with public coordinates and static helpers that build new vectors
 * from their arguments; mul with a Matrix3 forms the matrix-times-column product, while the other
 * helpers work component by component.
 */
package tig.maths;

/** 
The Vector3 class

For convenience the Vector3 is here defined as a column.
*/


public class Vector3
{
	public double x0, x1, x2;
	
	//-------------------
	// CONSTRUCTORS
	//-------------------
	public Vector3(double x00, double x01, double x02)
	{
		this.x0 = x00;	this.x1 = x01;	this.x2 = x02;
	}
	
	public Vector3(double[] y)
	{
		// Arrays of any length other than 3 are rejected; a null array fails on the length check
		// with NullPointerException.
		if (y.length != 3) throw new IllegalArgumentException( "Array passed to Vector3 constructor must have 3 elements"); 
		x0 =	y[0];	x1 =	y[1];	x2 =	y[2]; 
	}
	
	//-------------------
	// PUBLIC-ORIENTEDS
	//-------------------
	
	@Override
	public String toString()
	{
		return	"(" + x0 + ", " + x1 + ", " + x2 + ")";
	}
	
	public static double norm(Vector3	a)
	{
		final	double	a0 = a.x0, a1 = a.x1, a2 = a.x2;
		// For (1, 2, 2) this returns sqrt(1 + 4 + 4) = 3.
		return	Math.sqrt(a0*a0 +	a1*a1 +	a2*a2);
	}		
	
	//-------------------
	// STATIC-ORIENTEDS
	//-------------------
	public static Vector3 mul(Matrix3	N, Vector3	a)
	{
			// Each result component is the dot product of one row of N with a.
			return	new Vector3(N.m00 * a.x0 + N.m01 * a.x1 +	N.m02 * a.x2, N.m10 * a.x0 + N.m11 * a.x1 + N.m12 * a.x2,	N.m20 * a.x0 + N.m21 * a.x1 +	N.m22 * a.x2);
	}	
	
	public static Vector3 mul(double	x, Vector3	a)
	{
			return	new Vector3(x * a.x0, x * a.x1, x * a.x2);	
	}	
	
	public static Vector3 sub(Vector3	a, Vector3	b)
	{
			return	new Vector3(a.x0 -	b.x0, a.x1 -	b.x1,	a.x2 -	b.x2);
	}	
	
	public static Vector3 add(Vector3	a, Vector3	b)
	{
			return	new Vector3(a.x0 +	b.x0, a.x1 +	b.x1,	a.x2 +	b.x2);
	}	
	
	public static Vector3 negate(Vector3	a)
	{
			return	new Vector3(-a.x0, -a.x1, -a.x2);
	}	

	/**
	 Returns a new vector with the same coordinates
	*/
	public static Vector3 doClone(Vector3	a)
	{
			// A null input yields null rather than throwing.
			if (a == null) return null;
			return	new Vector3(a.x0, a.x1, a.x2);
	}	

}
