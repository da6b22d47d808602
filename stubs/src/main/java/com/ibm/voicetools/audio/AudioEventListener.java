/*
 * Stand-in for the host voice toolkit's audio listener interface: how the playback and capture
 * devices report to their user.
 */
package com.ibm.voicetools.audio;

public interface AudioEventListener {

	/** The length in seconds of the audio being played. */
	void updateDuration(double seconds);

	/** Playing or recording has ended; 0 when it went well. */
	void onComplete(int errorCode);
}
