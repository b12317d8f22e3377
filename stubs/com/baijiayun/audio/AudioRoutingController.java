/* Stand-in for the media engine's audio-route types. Not the real engine. */
package com.baijiayun.audio;

public class AudioRoutingController {
    /** Order is read by ordinal: HEADSET=0, EARPIECE=1, HEADSET_BLUETOOTH=5. */
    public enum AudioRoute {
        HEADSET,
        EARPIECE,
        SPEAKERPHONE,
        HEADSET_USB,
        HEARING_AID,
        HEADSET_BLUETOOTH
    }

    /** Told the new route whenever the active audio route changes. */
    public interface AudioRouteStateCallback {
        void onAudioRouteChanged(AudioRoute audioRoute);
    }
}
