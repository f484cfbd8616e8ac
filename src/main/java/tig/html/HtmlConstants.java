package tig.html;

/**
 * Tag names without brackets, meant for Html.tag. BR is the exception: it is complete markup.
 */
public interface HtmlConstants
{
//----------------
// HTML constants  
//----------------
// HTML tag name
 String HTML = "HTML";
// BODY tag name
 String BODY = "BODY";
// CENTER tag name
 String CENTER = "CENTER";
// H1 tag name, for Header 1 style
 String H1 = "H1";
// B tag name
 String B = "B";
// <BR> html tag
 String BR = "<BR>";

} // end of class
