/*
 * Checks screen-share permission paths on the core engine only, reusing the ScreenShareJobTest
 * helpers. It covers a refused grant, the system ending a granted projection, and a second start
 * while the first request is still open. Private state is reached through reflection: field()
 * reads one declared field, and screenCapturer() follows a chain of three fields from the BRTC
 * instance to the capturer.
 */
package org.jaltavia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.projection.MediaProjection;

import org.jaltavia.sdk.vcap.BRTCScreenCaptureWrapper.ScreenCaptureAssistantActivity;
import org.junit.Test;
import org.robolectric.ParameterizedRobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.Collections;

/** Screen-share permission rules on the core engine, whose adapter asks for the projection itself. */
public class ScreenSharePermissionTest extends EngineTestBase {
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static Collection<Object[]> engines() {
        // Only one parameter is given, so each test runs once, with "VLOUD" as both its engine and
        // its name.
        return Collections.singletonList(new Object[]{"VLOUD"});
    }

    public ScreenSharePermissionTest(String engine) {
        super(engine);
    }

    @Test
    public void deniedPermissionReachesTheAppAndALaterStartWorks() {
        enterRoom();
        ScreenShareJobTest.startShare(brtc, app);
        ScreenShareJobTest.answerPermission(app, Activity.RESULT_CANCELED);
        // A cancelled grant reaches the app as a start failure; the second start below shows that
        // the denial leaves no state that blocks a new request.
        assertEquals(BRTCAVError.BRTC_ERR_SCREEN_CAPTURE_START_FAIL, await("onError").args[0]);

        ScreenShareJobTest.startShare(brtc, app);
        ScreenShareJobTest.answerPermission(app, Activity.RESULT_OK);
        ScreenShareJobTest.awaitService(app, true);
    }

    @Test
    public void aGrantAfterTheSystemEndedTheShareStartsANewCapture() {
        enterRoom();
        ScreenShareJobTest.startShare(brtc, app);
        ScreenShareJobTest.answerPermission(app, Activity.RESULT_OK);
        ScreenShareJobTest.awaitService(app, true);
        // The capturer field is filled only after the grant has been handled, so it is polled for
        // before its callback is used.
        waitUntil("screen capturer built", () -> screenCapturer() != null);
        // The system ends the projection: the callback the SDK handed the capturer fires.
        ((MediaProjection.Callback) field(screenCapturer(), "mediaProjectionCallback")).onStop();
        assertEquals(BRTCAVError.BRTC_ERR_SCREEN_CAPTURE_STOPPED, await("onError").args[0]);
        // The system ending the share stops the foreground service as well as raising the error.
        ScreenShareJobTest.awaitService(app, false);

        // A new grant makes a new capture, with its foreground service.
        ScreenShareJobTest.startShare(brtc, app);
        ScreenShareJobTest.answerPermission(app, Activity.RESULT_OK);
        ScreenShareJobTest.awaitService(app, true);
    }

    @Test
    public void aStartWhileThePermissionDialogIsOpenIsRefused() {
        enterRoom();
        ScreenShareJobTest.startShare(brtc, app);
        ScreenCaptureAssistantActivity dialog = ScreenShareJobTest.askPermission(app);
        // The capture is stopped while its permission request is still unanswered; sync and pump
        // let that stop finish before the next start.
        brtc.stopScreenCapture();
        sync();
        pump(200);
        ScreenShareJobTest.startShare(brtc, app);
        // While the first request is still open, a new start fails at once with a start error and
        // does not raise a second request.
        assertEquals(BRTCAVError.BRTC_ERR_SCREEN_CAPTURE_START_FAIL, await("onError").args[0]);
        pump(300);
        // The queue was cleared in askPermission, so a null peek means no new assistant activity
        // was started.
        assertNull("no second permission request", shadowOf(app).peekNextStartedActivity());

        // The open dialog's answer ends its request; a later start asks anew.
        dialog.onActivityResult(1001, Activity.RESULT_OK, new Intent());
        ScreenShareJobTest.startShare(brtc, app);
        ScreenShareJobTest.answerPermission(app, Activity.RESULT_OK);
        ScreenShareJobTest.awaitService(app, true);
    }

    /** The core adapter's screen capturer (the stand-in), or null before a grant built it. */
    private Object screenCapturer() {
        // Each step throws AssertionError if the field is missing. getDeclaredField looks only at
        // the runtime class, so fields declared in a superclass are not found.
        return field(field(field(brtc, "brtcAdapter"), "screenCaptureWrapper"), "screenCapturerAndroid");
    }

    private static Object field(Object owner, String name) {
        try {
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
