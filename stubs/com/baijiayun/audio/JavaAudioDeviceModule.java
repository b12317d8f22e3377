/* Stand-in for the media engine's audio-device callback types. Not the real engine. */
package com.baijiayun.audio;

public class JavaAudioDeviceModule {

    public enum AudioRecordStartErrorCode { AUDIO_RECORD_START_EXCEPTION, AUDIO_RECORD_START_STATE_MISMATCH }

    public enum AudioTrackStartErrorCode { AUDIO_TRACK_START_EXCEPTION, AUDIO_TRACK_START_STATE_MISMATCH }

    public interface AudioRecordStateCallback {
        void onAudioRecordDeviceCreated();

        void onWebRtcAudioRecordStart();

        void onWebRtcAudioRecordStop();

        void onAudioRecordConflict(int audioSourceType);

        void onAudioRecordSilenced();

        void onAudioRecordSilenceCancelled();
    }

    public interface AudioRecordErrorCallback {
        void onWebRtcAudioRecordInitError(String errorMessage);

        void onWebRtcAudioRecordStartError(AudioRecordStartErrorCode errorCode, String errorMessage);

        void onWebRtcAudioRecordError(String errorMessage);
    }

    public interface AudioTrackErrorCallback {
        void onWebRtcAudioTrackInitError(String errorMessage);

        void onWebRtcAudioTrackStartError(AudioTrackStartErrorCode errorCode, String errorMessage);

        void onWebRtcAudioTrackError(String errorMessage);

        void onWebRtcAudioTrackRun();
    }
}
