/*
 * Measures wall-clock milliseconds between successive calls, and offers a shared instance in
 * timer.
 */
package com.ibm.nlu.util;

public class Timer {
  public static Timer timer = new Timer();
  
  protected long startTime;
  protected long lastTime;
  
  public Timer() {
    startTime = lastTime = System.currentTimeMillis();
  }
  
  public double printTimeStamp(String message) {
    double delta = getTimeStamp();
    System.out.println("Delta:"+ delta + "ms Notes:"+message);
    return delta;
  }
  
  public double getTimeStamp() {
    long currTime = System.currentTimeMillis();
    // Each call resets lastTime, so the delta is the time since the previous call or since
    // construction.
    long delta = currTime - lastTime;
    lastTime = currTime;
    return delta;
  }
}
