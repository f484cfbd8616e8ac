/*
 * Wraps text in an opening and closing HTML tag; the StringBuffer overload converts its buffer and
 * delegates to the String version.
 */
package tig.html;

/**
* Html services.
*/
public abstract class Html implements HtmlConstants
{
  
private static final String INF = "<",
                            SLASH = "/",
                            SUP = ">";
 
//---------------
// Public methods  
//---------------

/**
* Returns <tag>buffer</tag>
*/
static public String tag(String buffer, String tag)  
/*--------------*/
{
	// With buffer "Hi" and tag B this yields <B>Hi</B>; neither argument is escaped.
	return new StringBuffer().append(INF).append(tag).append(SUP).append(buffer).append(
				 INF).append(SLASH).append(tag).append(SUP).toString();
} 

static public String tag(StringBuffer buffer, String tag)  
/*----------------*/
{
	return tag(buffer.toString(), tag);
} 
} // end of class
