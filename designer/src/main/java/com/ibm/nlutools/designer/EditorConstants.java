/*
 * Integer codes for three audio path modes: full path, location, relative.
 */
package com.ibm.nlutools.designer;

/**
 * Audio path modes.
 */
public class EditorConstants {
	public final static int AUDIO_FULLPATH = 1;
	public final static int AUDIO_LOCATION = 2;
	public final static int AUDIO_RELATIVE = 3;  
}
