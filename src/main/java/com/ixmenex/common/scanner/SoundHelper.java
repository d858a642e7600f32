package com.ixmenex.common.scanner;

import android.media.AudioManager;
import android.media.ToneGenerator;

/** Scanner sounds, played as tones. */
public class SoundHelper {
    public enum Type {
        BEEP_BARCODE(ToneGenerator.TONE_PROP_BEEP), FAIL(ToneGenerator.TONE_PROP_NACK);

        final int tone;

        Type(int tone) {
            this.tone = tone;
        }
    }

    private static ToneGenerator sTone;
    private static Type sLast;

    static void play(Type type) {
        sLast = type;
        try {
            if (sTone == null) {
                sTone = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, 80);
            }
            sTone.startTone(type.tone, 150);
        } catch (RuntimeException | LinkageError e) {
            // A device without a tone generator plays nothing; the sound is still recorded as last played.
            sTone = null;
        }
    }

    /** The sound played last (null before any). */
    public static Type getLastPlayed() {
        return sLast;
    }
}
