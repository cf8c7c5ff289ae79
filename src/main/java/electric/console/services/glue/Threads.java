/*
 * Reports and adjusts a thread pool for the console: getThreadsInfo copies the pool's counters
 * into a "Threads" XML document, setThreadPoolSize applies a new maximum taken from the arguments,
 * and getConsoleTreeViewElement hands out one "Threads" tree node per application id.
 */
package electric.console.services.glue;

import electric.console.services.IConsoleModule;
import electric.util.thread.ThreadPool;
import electric.xml.Document;
import electric.xml.Element;

import java.util.HashMap;
import java.util.Hashtable;

public class Threads implements IConsoleModule {
    private ThreadPool threadPool = ThreadPool.getShared();
    
    /**
     * Only the keys matter here; each value is stored as null and is never read, because the check
     * uses containsKey.
     */
    private HashMap sessionListeners = new HashMap();    
    
    /**
     * Gets system thread information
     */
    public Document getThreadsInfo() {        
        Document statsDoc=new Document();
        Element statsElem=statsDoc.setRoot("Threads");
        statsElem.setInt("poolSize",threadPool.getMaxThreads());
        statsElem.setInt("allocated",threadPool.getAllocated());
        statsElem.setInt("waiting",threadPool.getWaiting());
        statsElem.setInt("running",threadPool.getRunning());
        statsElem.setInt("overallocated",threadPool.getOverflow());
        // The "totalTasks" element carries the task queue size, not a count of finished tasks.
        statsElem.setInt("totalTasks",threadPool.getTaskQueueSize());
        return statsDoc;
    }

    /**
    * Sets new thread pool size
    */
    public void setThreadPoolSize(Hashtable arguments) {
        // If "newSize" is missing or not an integer string, parseInt throws NumberFormatException
        // before the pool is changed.
        int newThreadPoolSize=Integer.parseInt((String)arguments.get("newSize"));
        threadPool.setMaxThreads(newThreadPoolSize);
    }
    
    /**
     * Returns the tree view element once per id; later calls with the same id return null.
     */
    public Element[] getConsoleTreeViewElement(String appID) {
        if (!sessionListeners.containsKey(appID)) {
            Element threads=new Element("TREE");
            threads.addText("Threads");
            threads.setAttribute("Name","Threads");
            threads.setAttribute("Function","showDetails");
            threads.setAttribute("Params","Threads");
            threads.setAttribute("TARGET","_root");
            sessionListeners.put(appID, null);
            return new Element[]{threads};              
        }
        
        return null;
    }
}
