/*
 * Shared markup fragments for colour-highlighted output: bold and font tag names, font tags
 * carrying fixed colours, and the bracket placeholder tokens they are combined with.
 */
package electric.console;

public interface IConsoleConstants
{
  String OPEN_BRACKET = "!bracketopen!";
  String CLOSE_BRACKET = "!bracketclose!";
  
  String CLOSE_FONT = "/font";
  String BOLD = "B";
  String CLOSE_BOLD= "/B";
  
  String ELEMENT_COLOR = "font color=!apos!#800000!apos!";
  String ATTRIBUTE_COLOR = "font color=!apos!#FF0000!apos!";
  String ATTVALUE_COLOR = "font color=!apos!#0000FF!apos!";
  String COMMENT_COLOR = "font color=!apos!#008000!apos!";
}
