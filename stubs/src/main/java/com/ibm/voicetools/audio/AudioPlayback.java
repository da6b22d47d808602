/*
 * Stand-in for the host voice toolkit's audio playback device. No sound device is driven: playing
 * a wave file reports its length (read from the file's header) and then its end to the listener,
 * from a thread of its own as a device would. A missing or unreadable file ends with error code 1.
 */
package com.ibm.voicetools.audio;

import java.io.File;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioSystem;

public class AudioPlayback {

	private final AudioEventListener listener;
	private String file;
	private long position = 0;
	private boolean paused = false;

	public AudioPlayback(AudioEventListener listener) {
		this.listener = listener;
	}

	public void setTargetFile(String file) {
		this.file = file;
	}

	public void start() {
		position = 0;
		play();
	}

	public void pause() {
		paused = true;
	}

	public void resume(long fromPosition) {
		position = fromPosition;
		play();
	}

	/** Frames played so far. */
	public long getPlaybackposition() {
		return position;
	}

	public void stop() {
		paused = false;
		position = 0;
	}

	private void play() {
		paused = false;
		final String target = file;
		new Thread("AudioPlayback") { //$NON-NLS-1$
			public void run() {
				int error = 0;
				try {
					AudioFileFormat format = AudioSystem.getAudioFileFormat(new File(target));
					long frames = format.getFrameLength();
					listener.updateDuration(frames / (double) format.getFormat().getFrameRate());
					if (!paused)
						position = frames;
				} catch (Exception e) {
					error = 1;
				}
				if (!paused)
					listener.onComplete(error);
			}
		}.start();
	}
}
