package electric.servlet;

import electric.util.array.ArrayUtil;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class ServletMapper {

    /**
     * registered mappings
     */
    private Hashtable mappings = new Hashtable();

    /**
     * cached mappings
     */
    protected Hashtable cachedMappings = new Hashtable();

    /**
     * maximum size of cache
     */
    protected int maxCacheSize = -1;

    /**
     * Gets the patterns mapped to a servlet
     * 
     * @param servlet the servlet config
     * @return the patterns mapped to the servlet
     */
    public synchronized String[] getServletMappings(Config servlet) {
        String[] patterns = new String[0];
        Enumeration keys = mappings.keys();
        while (keys.hasMoreElements()) {
            String pattern = (String)keys.nextElement();
            // Compared by identity, so only this exact Config object counts.
            if (mappings.get(pattern) == servlet)
                patterns =
                        (String[])ArrayUtil.addElement(patterns, pattern);
        }
        return patterns;
    }

    /**
     * sets servlet mapping
     * 
     * @param servlet the servlet object config
     * @param pattern the pattern that describes the mapping
     */
    public synchronized void addServletMapping(Config servlet, String pattern) {
        // Re-adding a pattern replaces its servlet. The cache is cleared so stale cached results
        // are not returned.
        mappings.put(pattern, servlet);
        clearCache();
    }

    public synchronized void removeServletMapping(Config servlet, String url) {
        if (url == null) {
            return;
        }

        // Only the url is used, so the pattern is removed whichever servlet it maps to.
        mappings.remove(url);
        clearCache();
    }

    /**
     * removes all mappings for the specified servlet
     * 
     * @param servlet the servlet object config
     */
    public synchronized void removeAllMappings(Config servlet) {

        if (servlet == null) {
            return;
        }

        // Keys are copied first so that entries are not removed while mappings is being
        // enumerated.
        Vector keyList = new Vector();
        Enumeration keys = mappings.keys();
        while (keys.hasMoreElements()) {
            keyList.addElement(keys.nextElement());
        }

        for (int loop1 = 0; loop1 < keyList.size(); loop1++) {
            String url = (String)keyList.elementAt(loop1);
            if (getServletMapping(url) == servlet) {
                mappings.remove(url);
            }
        }

        clearCache();
    }

    /**
     * gets the mappings
     * 
     * @return a clone of the mappings hashtable
     */
    public Hashtable getServletMappings() {
        // The clone is shallow, so the Config objects are shared with this mapper.
        return (Hashtable)mappings.clone();
    }

    /**
     * gets the servlet mapping for a url
     * 
     * @param url describes the mapping
     * @return the Config for the servlet mapped
     */
    public Config getServletMapping(String url) {
        return (Config)mappings.get(url);
    }

    /**
     * clear the cache
     */
    public void clearCache() {
        cachedMappings.clear();
    }

    /**
     * gets the max size of the cache
     * 
     * @return the maximum size, 0 for no caching, -1 for no limit
     */
    public int getMaxCacheSize() {
        return maxCacheSize;
    }

    /**
     * sets the max cache size for cachedMappings
     * 
     * @param maxCacheSize the maximum size
     */
    public void setMaxCacheSize(int maxCacheSize) {
        this.maxCacheSize = maxCacheSize;
    }

    /**
     * caches the mapping if caching is on and the cache is not full
     * 
     * @param url the url for the mapping
     * @param servlet the servlet object
     */
    private void cacheMapping(String url, MappedServlet servlet) {
        // Example: with a limit of 100, new paths stop being cached after 100 entries. The
        // existing entries stay until clearCache.
        if (maxCacheSize != 0
                && (maxCacheSize == -1 || cachedMappings.size() < maxCacheSize)) {
            cachedMappings.put(url, servlet);
        }
    }

    /**
     * maps the pathInfo to a servlet, using the cache
     * 
     * @param pathInfo the path to map
     * @return the mapped servlet
     */
    public MappedServlet mapPathToServlet(String pathInfo) {

        MappedServlet result = null;

        if (maxCacheSize != 0) {
            result = (MappedServlet)cachedMappings.get(pathInfo);

            if (result != null) {
                return result;
            }
        }

        result = mapPathToServletNoCache(pathInfo);

        // Null results are never cached, so unmatched paths are resolved again on every call.
        if (result != null) {
            if (maxCacheSize != 0) {
                cacheMapping(pathInfo, result);
            }
        }

        return result;
    }

    /**
     * maps the pathInfo to a servlet
     * 
     * @param pathInfo the path to map
     * @return the mapped servlet
     */
    public MappedServlet mapPathToServletNoCache(String pathInfo) {
        // A null path never matches anything.
        if (pathInfo == null) {
            return null;
        }

        MappedServlet result;

        // try exact match
        result = findExactMatch(pathInfo);
        if (result != null) {
            return result;
        }

        // try prefix match
        result = findPrefixMatch(pathInfo);
        if (result != null) {
            return result;
        }

        // try suffix match
        result = findSuffixMatch(pathInfo);
        if (result != null) {
            return result;
        }

        // try the default mapping '/'
        return findDefault(pathInfo);
    }

    /**
     * try exact match
     * 
     * @param pathInfo path to find match
     * @return the matched mapped servlet
     */
    protected MappedServlet findExactMatch(String pathInfo) {
        Config servlet = getServletMapping(pathInfo);
        if (servlet != null) {
            // An exact match uses the whole path as the servlet path, with no extra path.
            return new MappedServlet(servlet, pathInfo, null);
        }
        return null;
    }

    /**
     * try prefix match
     * 
     * @param pathInfo path to find match
     * @return the maped servlet
     */
    protected MappedServlet findPrefixMatch(String pathInfo) {

        String matchPath = null;
        String candidate = pathInfo;
        Config servlet = null;

        while (true) {
            servlet = getServletMapping(candidate + "/*");
            if (servlet != null) {
                matchPath = candidate;
                break;
            }
            int slashPos = candidate.lastIndexOf('/');
            if (slashPos >= 0) {
                candidate = candidate.substring(0, slashPos);
            } else {
                break;
            }
        }

        if (servlet != null) {
            String prefix = matchPath;
            String extra = pathInfo.substring(matchPath.length());
            return new MappedServlet(servlet, prefix, extra);
        }

        return null;
    }

    /**
     * try suffix match
     * 
     * @param pathInfo path to find match
     * @return the mapped servlet
     */
    protected MappedServlet findSuffixMatch(String pathInfo) {
        int index = pathInfo.lastIndexOf('/');
        String last = null;
        // The extension comes from the last segment only. "/x.y/z" has none, and "/f.tar.gz" gives
        // "gz".
        if (index != -1) {
            last = pathInfo.substring(index);
        } else {
            last = pathInfo;
        }

        index = last.lastIndexOf('.');
        if (index == -1) {
            return null;
        }
        String extension = last.substring(index + 1);

        String suffixMatch = "*." + extension;
        Config servlet = getServletMapping(suffixMatch);
        if (servlet != null) {
            // Extension and default matches use the whole path as the servlet path, with null
            // extra.
            return new MappedServlet(servlet, pathInfo, null);
        }

        return null;
    }

    /**
     * try default
     * 
     * @param pathInfo path to find match
     * @return the mapped servlet
     */
    protected MappedServlet findDefault(String pathInfo) {
        // "/" is the default mapping, used only after every other kind of match has failed.
        Config servlet = getServletMapping("/");
        if (servlet != null) {
            return new MappedServlet(servlet, pathInfo, null);
        }

        return null;
    }
}
