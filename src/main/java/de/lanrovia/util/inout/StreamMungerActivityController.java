/*
 * Receives a call from StreamMunger for each byte or line read.
 */
package de.lanrovia.util.inout;

public interface StreamMungerActivityController
{
  public abstract void activityCallback();
}
