package tig.maths;

/**
* Maths services.
*
*/
public abstract class Maths // only statics members
{
  
// ---------------
// PUB-CST-VARS_V
// ---------------
public static final double TWOPI = 6.283185307179586;
// (180 / PI) * 3600
public static final double RAD_TO_ARCSEC = 206264.80624709636;
// (PI / 180) / 3600
public static final double ARCSEC_TO_RAD = 4.84813681109536e-06;

/**
Natural logarithm of 10
*/
    public static final double ln10 = 2.302585092994046;

//---------------------
// PUB-METHOD-ORIENTED
//---------------------

/** 
* Brings the angle into [0, 360]
*/
public static double mod360(double angle)
{
    while (angle>360.0) angle-= 360.0;
    while (angle<0.0) angle += 360.0;

    // Both 0 and 360 are returned unchanged, so the range is closed at both ends: 725 gives 5 and
    // -30 gives 330.
    return angle;			
}

/** 
* Brings the angle into [0, 360]
*/
public static int mod360(int angle)
{
    while (angle>360) angle-= 360;
    while (angle<0) angle += 360;

    return angle;			
}

public static double modX(double val, double modulo)
{		
    // For val > 0 the result lies in [0, modulo): 7 with modulo 3 gives 1; otherwise in
    // (-modulo, 0]: -7 gives -1.
    if (val > 0.0)
        return val - Math.floor(val / modulo) * modulo;
    else
        return val - Math.ceil(val / modulo) * modulo;
}

/** 
* Like Math.atan2, but the result is in [0, 2PI[
*/
public static double atan3(double y, double x)
{
double res = Math.atan2(y,x);

            // atan2 returns (-PI, PI], and negative results are shifted up by 2PI: atan3(-1, 0) =
            // -PI/2 + 2PI = 3PI/2.
            if (res >= 0.0) return res;
        else
            return res+TWOPI;
}   

/**
Base 10 logarithm
*/
public static double log10(double b) 
{
    // A zero argument gives -Infinity and a negative one gives NaN; neither throws.
    return Math.log(b)/Maths.ln10;
}


public static int max(int[] a)
{
    if (a==null) throw new IllegalArgumentException("paramater 'a' can't be null");
    int leng = a.length;
    // null is refused above, but an empty array throws ArrayIndexOutOfBoundsException here.
    int r = a[0];

    for(int i=1;i<leng;i++)
        if(a[i] > r) r=a[i];
    return r;
}

public static double max(double[] a)
{
    if (a==null) throw new IllegalArgumentException("paramater 'a' can't be null");
    int leng = a.length;
    // A NaN element never replaces r because comparisons with NaN are false; only a NaN in slot 0
    // is returned.
    double r = a[0];

    for(int i=1;i<leng;i++)
        if(a[i] > r) r=a[i];
    return r;
}

public static double min(double[] a)
{
    if (a==null) throw new IllegalArgumentException("paramater 'a' can't be null");
    int leng = a.length;
    double r = a[0];

    for(int i=1;i<leng;i++)
        if(a[i] < r)
            r=a[i];
    return r;
}

}// end of class
