/*
 * Stand-in for the host voice toolkit's audio capture device. No microphone is read: a recording
 * writes a silent wave file (8 kHz, 16 bit, mono) as long as the time between start and stop. A
 * file that cannot be written is reported to the listener with error code 1.
 */
package com.ibm.voicetools.audio;

import java.io.ByteArrayInputStream;
import java.io.File;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

public class AudioCapture {

	private static final float RATE = 8000f;

	private final AudioEventListener listener;
	private String file;
	private long started = -1;

	public AudioCapture(AudioEventListener listener) {
		this.listener = listener;
	}

	public void setTargetFile(String file) {
		this.file = file;
	}

	public void start() {
		started = System.currentTimeMillis();
	}

	public void stop() {
		if (started < 0)
			return;
		int frames = (int) ((System.currentTimeMillis() - started) * RATE / 1000);
		started = -1;
		try {
			AudioFormat format = new AudioFormat(RATE, 16, 1, true, false);
			AudioInputStream silence = new AudioInputStream(new ByteArrayInputStream(new byte[frames * 2]), format, frames);
			AudioSystem.write(silence, AudioFileFormat.Type.WAVE, new File(file));
		} catch (Exception e) {
			listener.onComplete(1);
		}
	}
}
