/*
 * A callback pair fired around a web application's servers, for work that needs those servers
 * running.
 */
package electric.application.web;

/**
 * Hears when a web application has started its servers, before its services start, and when it
 * has stopped them.
 */
public interface IWebApplicationListener
{
  void startedServers();

  void stoppedServers();
}
