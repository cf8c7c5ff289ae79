/*
 * Integer codes 1 to 5 for the lifecycle states of applications and their managed objects.
 */
package electric.application.web;

/**
 * The states of applications and of their managed objects.
 */
public interface IStateConstants
{
  int NEW = 1;
  int STARTING = 2;
  int LIVE = 3;
  int STOPPED = 4;
  int FAILED = 5;
}
