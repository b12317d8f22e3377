package org.jaltavia.io.agora.rtc;

import org.jaltavia.sdk.BRTCDef;

/**
 * RtcEngine 常量。
 */
public class Constants {
    public static final int CLIENT_ROLE_BROADCASTER = 1;
    public static final int CLIENT_ROLE_AUDIENCE = 2;

    /**
     * setAudioProfile's profile, read by index.
     */
    public enum AudioProfile {
        DEFAULT,
        SPEECH_STANDARD,
        MUSIC_STANDARD,
        MUSIC_STANDARD_STEREO,
        MUSIC_HIGH_QUALITY,
        MUSIC_HIGH_QUALITY_STEREO,
    }

    /**
     * setAudioProfile's scenario, read by index.
     */
    public enum AudioScenario {
        DEFAULT,
        MEET,
        SHOWROOM,
    }

    /**
     * {width, height, kbps} in landscape for each resolution named by the VIDEO_PROFILE_* ids,
     * indexed by the tens of the landscape id: 0x 120P, 1x 180P, 2x 240P, 3x (and 100) 360P,
     * 4x 480P, 5x 720P, 6x 1080P. 16:9 throughout, 360P being BRTC's default encoder setting.
     */
    private static final int[][] VIDEO_PROFILES = {
            {212, 120, 80},
            {320, 180, 200},
            {424, 240, 250},
            {640, 360, 400},
            {848, 480, 600},
            {1280, 720, 1200},
            {1920, 1080, 2000},
    };

    /**
     * Maps a VIDEO_PROFILE_* id to encoder params at 15 fps. A portrait id is the landscape id
     * + 1000 with width and height swapped. The numbered variants (_3, _4 ...) share their
     * resolution's values. Unknown ids give the default params. Returns a new object each time.
     */
    public static BRTCDef.BRTCVideoEncParam convertToBrtcVideoEncParam(int profile) {
        BRTCDef.BRTCVideoEncParam param = new BRTCDef.BRTCVideoEncParam();
        boolean portrait = profile >= 1000;
        int id = portrait ? profile - 1000 : profile;
        if (id < 0 || (id >= VIDEO_PROFILES.length * 10 && id != 100)) {
            return param;
        }
        int[] p = VIDEO_PROFILES[(id == 100) ? 3 : id / 10];
        param.width = portrait ? p[1] : p[0];
        param.height = portrait ? p[0] : p[1];
        param.fps = 15;
        param.bandWidth = p[2];
        param.resolutionMode = portrait ? BRTCDef.BRTCVideoResolutionMode.BRTCVideoResolutionModePortrait
                : BRTCDef.BRTCVideoResolutionMode.BRTCVideoResolutionModeLandscape;
        return param;
    }
}
