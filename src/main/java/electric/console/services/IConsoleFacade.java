/*
 * Operations ConsoleFacade offers the console: a by-name call into a registered service, and a
 * system snapshot.
 */
package electric.console.services;

import electric.xml.Document;

public interface IConsoleFacade 
{
   Object getConsoleData( String serviceId, String method, String args, String flag ) throws Exception;
      
   Document getSystemSnapshot( String sessionId );    
}
