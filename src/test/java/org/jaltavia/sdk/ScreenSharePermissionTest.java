package org.jaltavia.sdk;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;
import org.robolectric.ParameterizedRobolectricTestRunner;

import java.util.Collection;
import java.util.Collections;

/** Screen-share permission rule on the core engine, whose adapter asks for the projection itself. */
public class ScreenSharePermissionTest extends EngineTestBase {
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static Collection<Object[]> engines() {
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
        assertEquals(BRTCAVError.BRTC_ERR_SCREEN_CAPTURE_START_FAIL, await("onError").args[0]);

        ScreenShareJobTest.startShare(brtc, app);
        ScreenShareJobTest.answerPermission(app, Activity.RESULT_OK);
        ScreenShareJobTest.awaitService(app, true);
    }
}
