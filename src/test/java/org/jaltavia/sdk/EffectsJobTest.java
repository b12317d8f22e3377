/*
 * Tests, run once for each engine, for music playback through the audio effect manager and for
 * beauty levels. A generated WAV is played while the observer reports start and completion, pause,
 * seek and stop move the reported position, and each volume, pitch, speed and ear-monitor value is
 * read back from the core service. On the TRTC run, music calls report -1 and raise no observer
 * events, and beauty levels come out scaled to that engine's 0..9 range. Observer callbacks go
 * into one list that record and has guard with its own monitor, because they may arrive on SDK
 * threads while the test polls.
 */
package org.jaltavia.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tencent.trtc.TRTCCloud;

import org.jaltavia.webrtc.sdk.BRTCCoreBeautyManager;
import org.jaltavia.webrtc.sdk.BRTCCoreService;
import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Jobs 14 and 15: music and ear monitor through the audio effect manager; beauty levels. */
public class EffectsJobTest extends EngineTestBase {
    public EffectsJobTest(String engine) {
        super(engine);
    }

    @Test
    public void musicPlaysPausesSeeksAndCompletesWithObserverEvents() throws Exception {
        enterRoom();
        String path = wav(400);
        BRTCAudioEffectManager fx = brtc.getAudioEffectManager();
        List<String> calls = new ArrayList<>();
        // The observer for id 1 is set before playback starts, so that onStart is caught; only
        // start and complete are recorded, and progress is ignored.
        fx.setMusicObserver(1, new BRTCAudioEffectManager.BRTCMusicPlayObserver() {
            @Override
            public void onStart(int id, int errCode) {
                record(calls, "start:" + id + ":" + errCode);
            }

            @Override
            public void onPlayProgress(int id, long curPtsMS, long durationMS) {
            }

            @Override
            public void onComplete(int id, int errCode) {
                record(calls, "complete:" + id + ":" + errCode);
            }
        });
        fx.startPlayMusic(new BRTCAudioEffectManager.BRTCAudioMusicParam(1, path));
        if (isTrtc()) {
            // The other engine's adapter plays no music and knows no file.
            assertEquals(-1L, (long) fx.getMusicDurationInMS(path));
            assertEquals(-1L, (long) fx.getMusicCurrentPosInMS(1));
            assertTrue(calls.isEmpty());
            return;
        }
        // 400 matches the 400 ms file written by wav(400).
        assertEquals(400L, (long) fx.getMusicDurationInMS(path));
        waitUntil("onStart", () -> has(calls, "start:1:0"));
        fx.pausePlayMusic(1);
        long paused = fx.getMusicCurrentPosInMS(1);
        // The position read right after the pause must stay the same after 250 ms of real time,
        // which shows the clock stopped.
        Thread.sleep(250); // the engine's music clock is real time
        assertEquals(paused, (long) fx.getMusicCurrentPosInMS(1));
        // The seek takes effect at once: the position reads back as 300 without any pumping.
        fx.seekMusicToPosInMS(1, 300);
        assertEquals(300L, (long) fx.getMusicCurrentPosInMS(1));
        fx.setAllMusicVolume(60);
        fx.setMusicPublishVolume(1, 70);
        fx.setMusicPlayoutVolume(1, 80);
        fx.setMusicPitch(1, 0.5f);
        fx.setMusicSpeedRate(1, 2f);
        fx.enableVoiceEarMonitor(true);
        fx.setVoiceEarMonitorVolume(90);
        fx.resumePlayMusic(1);
        waitUntil("onComplete", () -> has(calls, "complete:1:0"));
        // Once playback completes, the position query for that id answers -1, as for an id that is
        // not playing.
        assertEquals(-1L, (long) fx.getMusicCurrentPosInMS(1));
        // Arrays.asList compares boxed values, so each setting must come back with its own type:
        // Integer 60, Float 0.5f, Boolean true. Per-music keys take the form "name:id".
        assertEquals(Arrays.asList(60, 70, 80, 0.5f, 2f, true, 90), Arrays.asList(
                BRTCCoreService.getSetting("setAllMusicVolume"), BRTCCoreService.getSetting("setMusicPublishVolume:1"),
                BRTCCoreService.getSetting("setMusicPlayoutVolume:1"), BRTCCoreService.getSetting("setMusicPitch:1"),
                BRTCCoreService.getSetting("setMusicSpeedRate:1"), BRTCCoreService.getSetting("enableVoiceEarMonitor"),
                BRTCCoreService.getSetting("setVoiceEarMonitorVolume")));

        // A second id with no observer: its position is at least 0 while it plays and -1 once it
        // stops.
        fx.startPlayMusic(new BRTCAudioEffectManager.BRTCAudioMusicParam(2, path));
        assertTrue(fx.getMusicCurrentPosInMS(2) >= 0);
        fx.stopPlayMusic(2);
        assertEquals(-1L, (long) fx.getMusicCurrentPosInMS(2));
    }

    @Test
    public void beautyAndWhitenessLevelsReachTheEngine() {
        enterRoom();
        brtc.getBeautyManager().setBeautyLevel(0.5f);
        brtc.getBeautyManager().setWhitenessLevel(1f);
        if (isTrtc()) {
            // The other engine counts levels 0..9.
            waitUntil("levels", () -> Arrays.equals(new float[]{4.5f, 9f}, TRTCCloud.sharedInstance(app).getBeautyLevels()));
            return;
        }
        BRTCCoreBeautyManager beauty = BRTCCoreService.getBeautyManager();
        // The wait is on whiteness because it is set last; the assertion that follows compares
        // both levels exactly, with a delta of 0.
        waitUntil("levels", () -> beauty.getWhitenessLevel() == 1f);
        assertArrayEquals(new float[]{0.5f, 1f}, new float[]{beauty.getBeautyLevel(), beauty.getWhitenessLevel()}, 0f);
        assertTrue(beauty.isEnabled());
    }

    private static void record(List<String> calls, String call) {
        // The same lock as has, so the test's reads never overlap an add from a callback thread.
        synchronized (calls) {
            calls.add(call);
        }
    }

    private static boolean has(List<String> calls, String call) {
        synchronized (calls) {
            return calls.contains(call);
        }
    }

    /** A silent 8 kHz mono 8-bit WAV of that length in the app's files dir. */
    private String wav(int millis) throws IOException {
        // 8000 samples a second at one byte each is 8 bytes per ms, so 400 ms gives 3200 data
        // bytes.
        int size = millis * 8;
        // The 44-byte header is little-endian, as the RIFF format requires.
        ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        // The RIFF size 36 + size is the file length minus 8. The 16-byte fmt chunk gives PCM
        // format 1, 1 channel, 8000 Hz, byte rate 8000, block align 1 and 8 bits.
        header.put("RIFF".getBytes()).putInt(36 + size).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8)
                .put("data".getBytes()).putInt(size);
        // The name is fixed, so each call overwrites the same file.
        File file = new File(app.getFilesDir(), "music.wav");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(header.array());
            // The data bytes are all zero.
            out.write(new byte[size]);
        }
        return file.getPath();
    }
}
