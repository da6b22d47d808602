/*
 * Stand-in for the host voice toolkit's engine error: no speech engine could be reached.
 */
package com.ibm.voicetools.engines;

public class EngineNotFoundException extends Exception {
}
