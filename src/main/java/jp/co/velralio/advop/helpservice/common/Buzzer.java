/*
 * Plays a 150 ms key-press or error tone at full volume on the system stream through one
 * ToneGenerator, created on the first call and shared by every later call.
 */
package jp.co.velralio.advop.helpservice.common;

import android.media.AudioManager;
import android.media.ToneGenerator;

/**
 * 操作音を鳴らすクラス。
 */
public class Buzzer {
	/** 0: key-press sound, 1: error sound. */
	private static final int[] TONES = { ToneGenerator.TONE_PROP_BEEP, ToneGenerator.TONE_PROP_NACK };
	private static final int DURATION_MS = 150;

	private static ToneGenerator sToneGenerator = null;

	public static synchronized void play(int type) {
		if (sToneGenerator == null) {
			sToneGenerator = new ToneGenerator(AudioManager.STREAM_SYSTEM, ToneGenerator.MAX_VOLUME);
		}
		// type indexes TONES, so only 0 and 1 are valid; any other value throws.
		sToneGenerator.startTone(TONES[type], DURATION_MS);
	}
}
