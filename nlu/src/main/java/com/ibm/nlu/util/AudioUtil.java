/*
 * Plays sound files through a javax.sound Clip, either on a new background thread or blocking the
 * caller. Text containing "<" is parsed as XML and each audio/src value is played in turn,
 * preferring a copy under WebContent/ when one exists; any other text is a single file path. Each
 * file is opened, played once and polled until it stops; failures are logged and the remaining
 * segments still play.
 */
package com.ibm.nlu.util;

import java.io.File;
import java.io.IOException;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.LineListener;

/** <p>Simple utility for playing audio files.
* </p>
*/
public class AudioUtil {
  private static final Log log = LogFactory.create( AudioUtil.class );
  public static void playAudio( String audio ) {
    playAudio( audio, false );
  }
  
  /**
   * The asynchronous branch starts one new thread per call that reruns this method synchronously;
   * nothing here orders separate calls.
   */
  public static void playAudio( String audio, boolean synchronous ) {
    if( ! synchronous ) {
      final String myAudio = audio;
      Runnable r = new Runnable() {
        public void run() {
          playAudio( myAudio, true );
        }
      };
      new Thread( r ).start();
    } else {
      String[] segments = { audio };
      if( audio.indexOf( "<" ) >= 0 ) {
        segments = new XML( audio ).getStringArray( "audio/src" );
        for( int i=0; i<segments.length; i++ ) {
          // Relative paths resolve against the working directory.
          if( new File( "WebContent/" + segments[i] ).exists() ) {
            playAudio( "WebContent/" + segments[i], true );
          } else {
            playAudio( segments[i], true );
          }
        }
        return;
      }
      for( int i=0; i<segments.length; i++ ) {
        AudioInputStream in = null;
        Clip clip = null;
        try {
          in = AudioSystem.getAudioInputStream( new File( segments[i] ) );
          // Line buffer size in bytes is frame count times frame size, e.g. 1000 frames of 4 bytes
          // gives 4000.
          DataLine.Info info = new DataLine.Info( Clip.class, in.getFormat(), (int) in.getFrameLength() * in.getFormat().getFrameSize() );
          clip = (Clip) AudioSystem.getLine( info );
          // The clip may not be active yet when the wait below starts, so it closes itself when
          // it stops instead of being closed here while it still plays.
          clip.addLineListener( new LineListener() {
            public void update( LineEvent event ) {
              if( event.getType() == LineEvent.Type.STOP ) {
                event.getLine().close();
              }
            }
          } );
          clip.open( in );
          // loop(0) plays the clip once with no repeats.
          clip.loop( 0 );
          clip.flush();
          // Blocks the calling thread, checking every 100 ms until playback ends.
          while( clip.isActive() ) {
            Thread.sleep( 100 );
          }
        } catch (Exception e) {
        	log.error( AudioUtil.class.getName(), "playAudio", "Could not play audio for segment:{0}", segments[i] );
          log.exception( AudioUtil.class.getName(), "playAudio", e );
          // Closed here because a clip that failed may never send the STOP event its listener
          // relies on.
          if( clip != null ) {
            clip.close();
          }
        } finally {
          if( in != null ) {
            try {
              in.close();
            } catch( IOException e ) {
              log.exception( AudioUtil.class.getName(), "playAudio", e );
            }
          }
        }
      }
    }
  }


}
