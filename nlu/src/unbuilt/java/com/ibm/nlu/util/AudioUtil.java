package com.ibm.nlu.util;

import java.io.File;
import java.io.IOException;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.DataLine;

public class AudioUtil {

	/**
	 * Holds javax.sound.sampled.Clip once looked up, so the reflective lookup runs only on first
	 * use.
	 */
	static Class clipClass; // javax.sound.sampled.Clip

	/*****************************************************************
	 * playAudio()
	 * 
	 * Parameters: audio (an audio file path, or an XML concatenation
	 *             of audio segments)
	 *****************************************************************************/
	public static void playAudio( String audio ) {
		//check for concatenation
		String[] segments = { audio };
		// Any "<" marks the input as XML; each audio-segments/audio/src value is played in turn by
		// recursion, so a segment may itself be a concatenation.
		if ( audio.indexOf( "<" ) >= 0 ) {
			XML concatenation = new XML( audio );
			segments = concatenation.getStringArray( "audio-segments/audio/src" );
			for ( int i = 0; i < segments.length; i++ ) {
				// recurse
				playAudio( segments[i] );
			}
			return;
		}
		// my job is to loop through and play each file in audio
		for ( int i = 0; i < segments.length; i++ ) {
			AudioInputStream in = null;
			Clip clip = null;
			try {
				// blocks till current audio ends
				in = AudioSystem
						.getAudioInputStream(new File(segments[i]));

				// The line buffer size is frame count times frame size in bytes; for example 44100
				// frames of 4 bytes give 176400. A frame length above the int range overflows the
				// cast.
				DataLine.Info info = 
					new DataLine.Info(clipClass==null?clipClass=loadClass("javax.sound.sampled.Clip"):clipClass, in.getFormat(),
							(int)in.getFrameLength() * in.getFormat().getFrameSize());

				clip = (Clip) AudioSystem.getLine(info);

				clip.open(in);
				clip.setFramePosition(0);
				// loop(0) plays once with no repeats; drain then blocks until the queued data has
				// played, and the sleep loop waits until the line is no longer active.
				clip.loop(0);
				clip.drain();
				clip.flush();
				while (clip.isActive()) {
					Thread.sleep(100);
				}
			} catch (Exception e) {
				// A failing segment is only logged, so the remaining segments still play.
				Log.logError(null, "Could not play audio for segment:" + segments[i]);
			} finally {
				if (clip != null) {
					clip.close();
				}
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						// nothing more to release
					}
				}
			}
		}
	}
	static Class loadClass( String className ){
        try{
         return Class.forName( className );
        }catch( ClassNotFoundException e ){
        	throw new NoClassDefFoundError( e.getMessage() );
        }
	}
	
}
