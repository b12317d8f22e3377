package org.jaltavia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** Jobs 1-3: start and stop the SDK, enter and exit a room, switch role. */
public class RoomJobTest extends EngineTestBase {
    public RoomJobTest(String engine) {
        super(engine);
    }

    @Test
    public void sdkStartsEntersSwitchesRoleAndExits() {
        assertNull(BRTC.sharedInstance(null));
        assertEquals("3.6.0-rc1", brtc.getSDKVersion());

        enterRoom();
        // TRTC also reports the role it joins with: count the switches after the call.
        long before = events().stream().filter(e -> e.name.equals("onSwitchRole")).count();
        brtc.switchRole(BRTCDef.BRTCRoleType.BRTCRoleAudience);
        waitUntil("onSwitchRole", () -> events().stream().filter(e -> e.name.equals("onSwitchRole")).count() > before);
        remoteUserEnters("bob");
        assertEquals("bob", await("onRemoteUserEnterRoom").args[0]);

        brtc.exitRoom();
        assertNotNull(await("onExitRoom"));
    }
}
