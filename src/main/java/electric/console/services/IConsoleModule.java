/*
 * Lets a registered console service add its own nodes to the console tree for a session.
 */
package electric.console.services;

import electric.xml.Element;

public interface IConsoleModule
{  
  public Element[] getConsoleTreeViewElement( String sessionId );

}
