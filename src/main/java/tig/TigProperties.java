package tig;

import java.lang.reflect.Field;
import java.util.Properties;

/**
Personal Properties class.

 Provides 'set' and 'get' accessors with primitive types.
*/
public class TigProperties extends Properties 
{

/**
 Access to a 'constant' integer field, defined in an another class.  
*/	
 static public int getIntConstant(String classFieldName, String qualifiedClassName)
{
	try 	
	{	
		// Class.forName also initializes the class.
		Class cl = Class.forName(qualifiedClassName);
		// getDeclaredField sees only fields declared in that class, not inherited ones.
		Field f = cl.getDeclaredField(classFieldName);
		// Any failure (unknown class or field, a field that is not a static int, no access)
		// becomes a RuntimeException holding only the message text.
		return f.getInt(null);  // null pour un champ static
	} 
	catch (Exception e) 
	{
		throw new RuntimeException(e.toString());
	}
}

public int getIntProperty(String key)
{	
	// A missing key passes null to parseInt, which throws NumberFormatException.
	return Integer.parseInt(this.getProperty(key));
}

/**
* Returns 'defaultValue' if key is not found or can't be parsed
*/
public int getIntProperty(String key, int defaultValue)
{	
	try
	{
		// Both a missing key and bad text end in the catch below.
		return Integer.parseInt(this.getProperty(key));
	}
	catch (Exception e)
	{
		return defaultValue;
	}	
}


public void setIntProperty(String key, int val)
{	
	this.setProperty(key, Integer.toString(val));
}

public double getDoubleProperty(String key)
{
	// A missing key passes null to parseDouble, which throws NullPointerException rather than
	// NumberFormatException.
	return Double.parseDouble (this.getProperty(key));
}

/**
* Returns 'defaultValue' if key is not found or can't be parsed
*/
public double getDoubleProperty(String key, double defaultValue)
{
	try
	{
		return Double.parseDouble (this.getProperty(key));
	}
	catch (Exception e)
	{
		return defaultValue;
	}	
}

public void setDoubleProperty(String key, double val)
{	
	this.setProperty(key, Double.toString(val));
}

/**
* The parameter corresponding to 'key' can be only : true or false.
*/
public boolean getBooleanProperty(String key)
{
	String s = this.getProperty(key);
	if (s==null) throw new RuntimeException("Parameter 'key' can't be converted to a boolean");	
		
	// The match ignores case ("TRUE" is accepted), but surrounding spaces make it fail.
	if (s.equalsIgnoreCase("true")) return true;
	else
	if (s.equalsIgnoreCase("false")) return false;
	else 
		throw new RuntimeException("Parameter 'key' can't be converted to a boolean");
}

/**
* 
* The parameter corresponding to 'key' must only be 'true' or 'false'
* Returns 'defaultValue' if key is not found or has another value
*/
public boolean getBooleanProperty(String key, boolean defaultValue)
{
	String s = this.getProperty(key);
	if (s==null) return defaultValue;	
		
	if (s.equalsIgnoreCase("true")) return true;
	else
	if (s.equalsIgnoreCase("false")) return false;
	else
		return defaultValue;
}

/**
* Stores the property as true or false
*/
public void setBooleanProperty(String key, boolean val)
{	
	if (val) this.setProperty(key, "true") ; else this.setProperty(key, "false") ;
}

public int[] getIntArrayProperty(String key)
{	
	// The stored text is split on ','. The first piece that parseInt rejects ends the call with a
	// RuntimeException naming that piece.
	String[] s = Strings.stringToStringArray(this.getProperty(key), ',');
	int[] answer = new int[s.length];
	for (int i=0; i<s.length; i++) 
	{
		try
		{
			answer[i] = Integer.parseInt (s[i]);
		}
		catch (Exception e)
		{
			throw new RuntimeException("'"+s[i] + "' can't be converted to an integer");
		}
	}
	
	return answer;		
}

/**
* Returns 'defaultValue' if key is not found or can't be parsed
*/
public int[] getIntArrayProperty(String key, int[] defaultValue)
{	
	try
	{
		String[] s = Strings.stringToStringArray(this.getProperty(key), ',');
		int[] answer = new int[s.length];
		for (int i=0; i<s.length; i++) 
		{
				// A single bad element throws, and the whole default is returned; no partial array
				// is ever returned.
				answer[i] = Integer.parseInt (s[i]);
		}
	
		return answer;
	}	
	catch (Exception e)
	{
		return defaultValue;
	}
}

public void setIntArrayProperty(String key, int[] val)
{	
	setProperty(key, Strings.intArrayToString(val));
}



} //end of class
