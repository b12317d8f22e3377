/*
 * Runs one screen-share cycle on each engine and holds the helpers that ScreenSharePermissionTest
 * reuses. startShare asks for a capture on the sub stream, askPermission catches the SDK's
 * assistant activity and its projection request with code 1001, answerPermission hands that
 * activity a result, and awaitService waits for the media service to start or stop. On the core
 * engine, the grant and the service start come between the start call and the started event; on
 * TRTC only the events are awaited.
 */
package org.jaltavia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import org.jaltavia.sdk.adapter.BRTCAdaptCanvas;
import org.jaltavia.sdk.vcap.BRTCScreenCaptureWrapper.ScreenCaptureAssistantActivity;
import org.jaltavia.sdk.vcap.BRTCScreenMediaService;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** Job 10: screen sharing start/pause/resume/stop, its events and its foreground service. */
public class ScreenShareJobTest extends EngineTestBase {
    public ScreenShareJobTest(String engine) {
        super(engine);
    }

    @Test
    public void screenShareRunsThroughItsEventsAndForegroundService() {
        enterRoom();
        startShare(brtc, app);
        if (!isTrtc()) {
            // On the core engine, capture only starts after the grant, so it is answered before
            // the started event is awaited.
            answerPermission(app, Activity.RESULT_OK);
            Intent service = awaitService(app, true);
            // The service goes into the foreground with its notification.
            assertNotNull(shadowOf(Robolectric.buildService(BRTCScreenMediaService.class, service).create().get())
                    .getLastForegroundNotification());
        }
        await("onScreenCaptureStarted");
        brtc.pauseScreenCapture();
        await("onScreenCapturePaused");
        brtc.resumeScreenCapture();
        await("onScreenCaptureResumed");
        brtc.stopScreenCapture();
        // The stopped event's first argument, 0, is its result code.
        assertEquals(0, await("onScreenCaptureStoped").args[0]);
        if (!isTrtc()) {
            // On the core engine, stopping the capture must also stop the media service.
            awaitService(app, false);
        }
    }

    static void startShare(BRTC brtc, Application app) {
        // The sub stream type is passed by its ordinal, with default encoder and share params and
        // a new canvas for each start.
        brtc.startScreenCapture(BRTCDef.BRTCVideoStreamType.BRTCVideoStreamTypeSub.ordinal(), new BRTCAdaptCanvas(app),
                new BRTCDef.BRTCVideoEncParam(), new BRTCDef.BRTCScreenShareParams());
    }

    /** Plays the system's answer to the projection request through the SDK's assistant activity. */
    static void answerPermission(Application app, int resultCode) {
        // 1001 is the request code that isProjectionRequest checks for; the activity is answered
        // directly and does not wait for a real dialog.
        askPermission(app).onActivityResult(1001, resultCode, new Intent());
    }

    /** Opens the SDK's assistant activity and waits for its projection request, left unanswered. */
    static ScreenCaptureAssistantActivity askPermission(Application app) {
        // Peeking first leaves the intent queued, so getNextStartedActivity on the next line takes
        // that same intent.
        waitUntil("assistant activity started", () -> shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(ScreenCaptureAssistantActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<ScreenCaptureAssistantActivity> activity =
                Robolectric.buildActivity(ScreenCaptureAssistantActivity.class, intent).create();
        // A one-element array lets the lambda keep the result: once the request is seen, later
        // polls stop taking more started-for-result intents.
        boolean[] asked = {false};
        waitUntil("projection permission asked", () -> asked[0] || (asked[0] = isProjectionRequest(
                shadowOf(activity.get()).getNextStartedActivityForResult())));
        // Clearing the queue means a later peek sees only activities started after this point; the
        // refused-start test depends on that.
        shadowOf(app).clearNextStartedActivities();
        return activity.get();
    }

    private static boolean isProjectionRequest(ShadowActivity.IntentForResult started) {
        // There is nothing to match yet while no activity has been started for a result.
        return started != null && started.requestCode == 1001;
    }

    static Intent awaitService(Application app, boolean started) {
        Intent[] intent = new Intent[1];
        // The first intent found is kept, so later polls do not take the next start or stop from
        // the queue.
        waitUntil("screen service " + (started ? "started" : "stopped"), () -> intent[0] != null || (intent[0] = started
                ? shadowOf(app).getNextStartedService() : shadowOf(app).getNextStoppedService()) != null);
        // The intent must target the media service; a start or stop of any other service fails
        // here.
        assertEquals(BRTCScreenMediaService.class.getName(), intent[0].getComponent().getClassName());
        return intent[0];
    }
}
