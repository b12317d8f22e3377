/*
 * Runs one whole session against the SDK under Robolectric, from joining a room to leaving it. It
 * first fakes the device: camera and microphone permissions granted and a single front camera. It
 * then installs a listener that prints every callback, joins a room, starts audio, a local preview
 * and one remote view, sends one custom message, exits and destroys the shared instance. Between
 * stages, pump runs the main looper, so callbacks that the SDK's threads post there are delivered
 * and printed in order instead of staying queued.
 */
package org.jaltavia.example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Looper;

import org.jaltavia.sdk.BRTC;
import org.jaltavia.sdk.BRTCDef;
import org.jaltavia.sdk.BRTCListener;
import org.jaltavia.sdk.BRTCVideoView;
import org.jaltavia.sdk.adapter.BRTCAdaptCanvas;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCameraCharacteristics;

import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;

/**
 * What an app does with the SDK: join a room, publish audio and a camera preview, show a remote user,
 * send a message, leave. Every event the SDK reports is printed. Run under Robolectric (see README).
 */
@RunWith(RobolectricTestRunner.class)
public class BRTCExample {

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Both permissions are granted on the shadowed application before any SDK call, so later
        // camera and microphone steps see them as already held.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        // The device: one front camera.
        CameraCharacteristics front = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(front).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_FRONT);
        // Registers the characteristics under camera id "1" with the shadow CameraManager, so
        // enumerating cameras finds exactly this front-facing one.
        shadowOf(app.getSystemService(CameraManager.class)).addCamera("1", front);

        // An app implements BRTCListener; here every callback is printed.
        BRTCListener listener = (BRTCListener) Proxy.newProxyInstance(BRTCListener.class.getClassLoader(),
                new Class<?>[]{BRTCListener.class}, (proxy, method, args) -> {
                    // Object methods reach the same handler as the callbacks; they are answered
                    // here, without printing, so the proxy can be compared and hashed: equals by
                    // identity, anything else with the identity hash.
                    if (method.getDeclaringClass() == Object.class) {
                        return method.getName().equals("equals") ? proxy == args[0] : System.identityHashCode(proxy);
                    }
                    // args is null for callbacks that take no arguments; deepToString also prints
                    // the contents of array arguments instead of their identity.
                    System.out.println("event: " + method.getName() + (args == null ? "()" : Arrays.deepToString(args)));
                    return null;
                });

        // The shared instance is released by destroySharedInstance at the end, after the exit
        // callbacks have been pumped.
        BRTC brtc = BRTC.sharedInstance(app);
        System.out.println("SDK version: " + brtc.getSDKVersion());
        // The listener is set before enterRoom so that join events are printed too.
        brtc.setListener(listener);
        brtc.enterRoom(new BRTCDef.BRTCParams("1400000001", "room-1", "alice", "sig-alice"));
        // A 500 ms pump makes about 25 passes of roughly 20 ms each.
        pump(500);

        brtc.startLocalAudio(BRTCDef.BRTCAudioQuality.BRTCAudioQualityDefault);
        BRTCVideoView localView = new BRTCAdaptCanvas(app);
        brtc.startLocalPreview(true, localView);
        BRTCVideoView remoteView = new BRTCAdaptCanvas(app);
        brtc.startRemoteView("bob", BRTCDef.BRTCVideoStreamType.BRTCVideoStreamTypeBig, remoteView);
        pump(500);

        boolean sent = brtc.sendCustomCmdMsg(1, "hello".getBytes(StandardCharsets.UTF_8), true, true);
        System.out.println("custom message sent: " + sent);

        brtc.exitRoom();
        pump(500);
        // Comes after exitRoom and its pump, so the leave callbacks are delivered while the
        // instance still exists.
        BRTC.destroySharedInstance();
        System.out.println("done");
    }

    /** Lets the SDK's threads work and delivers what they post to the main thread. */
    private static void pump(long millis) throws InterruptedException {
        // The loop is bounded by real wall-clock time, not by looper time.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            // Runs the main-looper tasks that fall due within the next 20 ms of shadowed time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            // The real sleep gives the SDK's background threads time to post more work before the
            // next pass.
            Thread.sleep(20);
        }
    }
}
