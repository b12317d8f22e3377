package org.jaltavia.sdk;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import org.jaltavia.sdk.adapter.BRTCAdaptCanvas;
import org.junit.Test;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Job 9: a snapshot of the local preview reaches the app as a bitmap of the captured size. */
public class SnapshotJobTest extends EngineTestBase {
    public SnapshotJobTest(String engine) {
        super(engine);
    }

    @Test
    public void snapshotOfLocalPreviewIsABitmap() {
        enterRoom();
        BRTCDef.BRTCVideoEncParam encParam = new BRTCDef.BRTCVideoEncParam();
        encParam.width = 480;
        encParam.height = 270;
        encParam.resolutionMode = BRTCDef.BRTCVideoResolutionMode.BRTCVideoResolutionModeLandscape;
        brtc.setVideoEncoderParam(encParam);
        brtc.startLocalPreview(true, new BRTCAdaptCanvas(app));
        await("onFirstVideoFrame");

        List<Object[]> shots = new CopyOnWriteArrayList<>();
        brtc.snapShotVideo("alice", BRTCDef.BRTCVideoStreamType.BRTCVideoStreamTypeBig,
                (userId, bitmap) -> shots.add(new Object[]{userId, bitmap}));
        waitUntil("onSnapShotVideo", () -> !shots.isEmpty());
        Bitmap bitmap = (Bitmap) shots.get(0)[1];
        assertEquals("alice", shots.get(0)[0]);
        assertEquals(480, bitmap.getWidth());
        assertEquals(270, bitmap.getHeight());

        // The one-shot sink leaves the frame delivery it ran in intact: a second snapshot comes too.
        brtc.snapShotVideo("alice", BRTCDef.BRTCVideoStreamType.BRTCVideoStreamTypeBig,
                (userId, shot) -> shots.add(new Object[]{userId, shot}));
        waitUntil("a second onSnapShotVideo", () -> shots.size() == 2);
    }
}
