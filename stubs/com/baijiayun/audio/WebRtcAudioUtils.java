/* Stand-in for the media engine's audio helpers. Not the real engine. */
package com.baijiayun.audio;

import android.media.AudioManager;

public class WebRtcAudioUtils {
    /** Sets the voice-call stream to volumePercent (0-100) of its maximum. */
    public static void adjustSpeakerVolume(AudioManager audioManager, int volumePercent) {
        if (audioManager == null) {
            return;
        }
        int percent = Math.max(0, Math.min(100, volumePercent));
        int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
        audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, Math.round(max * percent / 100f), 0);
    }
}
