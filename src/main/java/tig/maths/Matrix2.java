/*
 * A plain 2x2 matrix of four public doubles, with no operations of its own.
 */
package tig.maths;

/**
 * 2x2 matrix; mij is the element of row i, column j.
 */
public class Matrix2
{
	public double m00, m01;
	public double m10, m11;
}
