package tig.maths;

import tig.GeneralConstants;

/**
3x3 matrix.

Contains the method to compute the inverse matrix.

 <pre>
 |a00 a01 a02| 
 |a10 a11 a12| = a00(a11 a22 - a21a12) - a10(a22 a01 - a21a02) + a20(a01 a12 - a02 a11)
 |a20 a21 a22|
</pre>
*/
public class Matrix3 implements GeneralConstants
{

/**
 * Public mutable fields named m<row><col>, e.g. m12 is row 1, column 2.
 */
public double m00, m01, m02,
					    m10, m11, m12,
					    m20, m21, m22;

//---------------------
// CONSTRUCTORS
//---------------------
public Matrix3( double x00, double x01, double x02, 
						double x10, double x11, double x12,
						double x20, double x21, double x22)
{
	this.m00 = x00;
	this.m01 = x01;
	this.m02 = x02;
	this.m10 = x10;
	this.m11 = x11;
	this.m12 = x12;
	this.m20 = x20;
	this.m21 = x21;
	this.m22 = x22;
}


//---------------------------
// PUBLIC-ORIENTEDs
//---------------------------

@Override
public String toString()
{
	return m00 + "\t" + m01 + "\t" + m02+LS+
				 m10 + "\t" + m11 + "\t" + m12+LS+
				 m20 + "\t" + m21 + "\t" + m22+LS ;
}

//---------------------------
// STATIC-ORIENTEDs
//---------------------------

public static Matrix3 getIdentityMatrix()  
{  
	return new Matrix3(1, 0 ,0,
										 0, 1, 0,
										 0, 0, 1);}

/**
* Rotation matrix around the X axis, the angle is in radian.
*
* <pre>
* Rx = 1       0       0
*      0   cos x   sin x
*      0  -sin x   cos x
* </pre>
*/
public static Matrix3 getRotX(double x) 
{
	double cosx = Math.cos( x ), sinx = Math.sin( x );
	
	return new 	 Matrix3 (1,0,0,0,cosx,sinx,0,-sinx,cosx);
}

/**
* Rotation matrix around the Y axis, the angle is in radian.
*
* <pre>
* Ry = cos y   0  -sin y
*          0   1       0
*      sin y   0   cos y
* </pre>
*/
public static Matrix3 getRotY(double y) 
{
	double cosy = Math.cos( y ), siny = Math.sin( y );
	
	return new Matrix3 (cosy,0,-siny,0,1,0,siny,0,cosy);
}

/**
* Rotation matrix around the Z axis, the angle is in radian.
*
* <pre>
* Rz =  cos z   sin z   0
*      -sin z   cos z   0
*           0       0   1
* </pre>
*/
public static Matrix3 getRotZ(double z) 
{
	double cosz = Math.cos( z ), sinz = Math.sin( z );
	
	return new Matrix3 (cosz,sinz,0,-sinz,cosz,0,0,0,1);
}

/**
* Returns the product a x b
*/
public static Matrix3 mul(Matrix3 a, Matrix3 b)  
{
	// Inputs are read once into locals and never written, and a new matrix is returned, so a and b
	// may be the same object.
	final double am00 = a.m00,
					     am10 = a.m10,
						   am20 = a.m20,
							 am01 = a.m01,
							 am11 = a.m11,
							 am21 = a.m21,
							 am02 = a.m02,
							 am12 = a.m12,
							 am22 = a.m22,
							 bm00 = b.m00,
							 bm01 = b.m01,
							 bm02 = b.m02,
							 bm10 = b.m10,
							 bm11 = b.m11,
							 bm12 = b.m12,
							 bm20 = b.m20,
							 bm21 = b.m21,
							 bm22 = b.m22;
	// Arguments are in row-major order, and entry (i, j) is the sum over k of a(i,k) * b(k,j).
	return new Matrix3(am00*bm00+am01*bm10+am02*bm20, am00*bm01+am01*bm11+am02*bm21,
										 am00*bm02+am01*bm12+am02*bm22,am10*bm00+am11*bm10+am12*bm20, 
										 am10*bm01+am11*bm11+am12*bm21,am10*bm02+am11*bm12+am12*bm22,
										 bm00*am20+bm10*am21+bm20*am22,am20*bm01+am21*bm11+bm21*am22,
										 am20*bm02+am21*bm12+am22*bm22);
}

public static double det(Matrix3 M)
{
	final double  	aM00 = M.m00, aM01 = M.m01, aM02 = M.m02, 
											  	aM10 = M.m10, aM11 = M.m11, aM12 = M.m12,
											  	aM20 = M.m20, aM21 = M.m21, aM22 = M.m22;
	
	// This is a cofactor expansion down the first column, as in the class comment. For the test
	// matrix in testInvert it gives 210 - 67 - 128 = 15.
	return aM00 * (aM11*aM22 - aM12*aM21) - aM10 * (aM22*aM01 - aM21*aM02) + aM20 * (aM01*aM12 - aM02*aM11);
}

public static Matrix3 invert(Matrix3 M)
{
	// A zero determinant throws nothing here: the divisions below give Infinity or NaN entries, so
	// callers must test det first, as testInvert does.
	double		det =	det(M);
	
	// This is the adjugate over det: entry (i, j) is (-1)^(i+j) * minor(j, i) / det. The swapped
	// indices perform the transpose.
	return	new	Matrix3(M.minor(0,0) / det,		-M.minor(1,0) / det,		M.minor(2,0) / det,
													-M.minor(0,1) / det,		M.minor(1,1) / det,		-M.minor(2,1) / det,
															M.minor(0,2) / det,		-M.minor(1,2) / det,		M.minor(2,2) / det);
}


//---------------------
// PRIVATE
//---------------------	
private double minor(int row, int col)
{
	// minor(row, col) is the determinant of the 2x2 left after deleting that row and column. It
	// carries no sign; invert applies the signs.
	double result;
	
	switch(row)
	{
		case	0:
					switch(col)
					{
						case	0:		result =		(m11*m22)	-	(m21*m12);	break;
						case	1:		result =		(m10*m22)	-	(m20*m12);	break;
						case	2:		result =		(m10*m21)	-	(m20*m11);	break;
						default	:		throw new	IllegalArgumentException("'col' must be between 0 and 2");
					}
					break;
		case	1:
					switch(col)
					{
						case	0:		result =		(m01*m22)	-	(m21*m02);	break;
						case	1:		result =		(m00*m22)	-	(m20*m02);	break;
						case	2:		result =		(m00*m21)	-	(m20*m01);	break;
						default	:		throw new	IllegalArgumentException("'col' must be between 0 and 2");
					}
					break;
		case	2:
					switch(col)
					{
						case	0:		result =		(m01*m12)	-	(m11*m02);	break;
						case	1:		result =		(m00*m12)	-	(m10*m02);	break;
						case	2:		result =		(m00*m11)	-	(m10*m01);	break;
						default	:		throw new	IllegalArgumentException("'col' must be between 0 and 2");
					}
					break;
		default	:		throw new	IllegalArgumentException("'row' must be between 0 and 2");
	}
	
	return	result;
}

//---------------------
//MAIN
//---------------------


public static void main(String[] args)  
{
	// Called without arguments this throws ArrayIndexOutOfBoundsException.
	if (args[0].equalsIgnoreCase("testInvert"))
	{
		testInvert();	
	}
	else System.out.println("first argument must be " + "'testInvert'");
}

private static void testInvert()  
{
	Matrix3 M, Minors, MInvert, IDM, IDM2;
	double det;
	
	M = new Matrix3(2, -1, 22, -1,3, -34, 4, 3, 1);
	System.out.println("Matrix : "+LS + M.toString());
	
	Minors = new Matrix3(	M.minor(0,0), M.minor(0,1), M.minor(0,2),
	                       		M.minor(1,0), M.minor(1,1), M.minor(1,2),
	                       		M.minor(2,0), M.minor(2,1), M.minor(2,2));
	System.out.println("minors : "+LS + Minors.toString());
	
	det = det(M);
	System.out.println("det : "+det);
	
	// The exact comparison only catches a determinant of exactly 0; here it is 15.
	if(det == 0)	return;
	
	MInvert = invert(M);
	System.out.println("invert : "+LS + MInvert.toString());
	// Both products should print the identity, up to rounding in the last digits.
	IDM = mul(MInvert, M);
	System.out.println("identity M-1 x M: "+LS + IDM.toString());	
	IDM2 = mul(M, MInvert);
	System.out.println("identity : M x M-1"+LS + IDM2.toString());
	
}


} // End of class
