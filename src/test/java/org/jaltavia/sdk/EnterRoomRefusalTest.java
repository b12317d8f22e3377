/*
 * Checks the enterRoom refusals that happen before any engine adapter exists. Invalid params
 * produce no listener callback at all, and a failed room-info request or an unknown engine name
 * reaches the app as onError -3301. The test uses a plain Robolectric runner rather than the
 * per-engine base. It registers its own proxy listener, which records each callback's name and
 * arguments in two parallel lists under the names lock. tearDown reuses the base's pump and clears
 * the engine property that the second test sets.
 */
package org.jaltavia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import org.jaltavia.sdk.adapter.BRTCRoomConfig;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Job 2's rules that stop before an adapter: refused params, room-info failure, unparsable answer. */
@RunWith(RobolectricTestRunner.class)
public class EnterRoomRefusalTest {
    /**
     * This list and args stay parallel: entry i of each belongs to the same callback, and both are
     * added under this list's lock.
     */
    private final List<String> names = new ArrayList<>();
    private final List<Object[]> args = new ArrayList<>();
    private BRTC brtc;
    /** Held here: the SDK keeps the listener weakly. */
    private BRTCListener listener;

    @Before
    public void setUp() {
        listener = (BRTCListener) Proxy.newProxyInstance(BRTCListener.class.getClassLoader(),
                new Class<?>[]{BRTCListener.class}, (proxy, method, a) -> {
                    // equals compares by identity and any other Object method gets the identity
                    // hash; only listener methods are recorded.
                    if (method.getDeclaringClass() == Object.class) {
                        return method.getName().equals("equals") ? proxy == a[0] : System.identityHashCode(proxy);
                    }
                    synchronized (names) {
                        names.add(method.getName());
                        args.add(a);
                    }
                    return null;
                });
        brtc = BRTC.sharedInstance(RuntimeEnvironment.getApplication());
        brtc.setListener(listener);
    }

    @After
    public void tearDown() {
        BRTC.destroySharedInstance();
        EngineTestBase.pump(50);
        System.clearProperty("jaltavia.vt.engine");
    }

    private List<String> names() {
        synchronized (names) {
            return new ArrayList<>(names);
        }
    }

    @Test
    public void badEnterRoomParamsAreRefusedWithoutARoomInfoRequest() {
        // A room id of 65 'r' characters.
        String longRoom = new String(new char[65]).replace('\0', 'r');
        // The refused cases are null params, an empty app id, a room id with a space, the
        // 65-character room id, a user id with a slash, and the signature "-12345".
        for (BRTCDef.BRTCParams bad : Arrays.asList(null,
                new BRTCDef.BRTCParams("", "room-1", "alice", "sig-alice"),
                new BRTCDef.BRTCParams("1400000001", "room 1", "alice", "sig-alice"),
                new BRTCDef.BRTCParams("1400000001", longRoom, "alice", "sig-alice"),
                new BRTCDef.BRTCParams("1400000001", "room-1", "al/ice", "sig-alice"),
                new BRTCDef.BRTCParams("1400000001", "room-1", "alice", "-12345"))) {
            brtc.enterRoom(bad);
        }
        EngineTestBase.pump(300);
        // A request that went out would answer with onEnterRoom, onError or a repeat; none came.
        assertEquals(List.of(), names());
    }

    @Test
    public void roomInfoFailureAndUnparsableAnswerReachTheAppAsMinus3301() {
        // A blank app id passes the SDK's checks; the room-info service answers FAILED.
        brtc.enterRoom(new BRTCDef.BRTCParams("   ", "room-1", "alice", "sig-alice"));
        EngineTestBase.waitUntil("onError", () -> names().contains("onError"));
        // The first onError holds the room-info failure; its third argument is null.
        Object[] failed = args.get(names().indexOf("onError"));
        assertEquals(-3301, failed[0]);
        assertTrue(String.valueOf(failed[1]), String.valueOf(failed[1]).contains("appId"));
        assertNull(failed[2]);

        // An engine name the SDK cannot parse makes the room-info answer unparsable, which shows
        // up in the extra Bundle as UNKNOWN_ENGINE's ordinal.
        System.setProperty("jaltavia.vt.engine", "NOPE");
        brtc.enterRoom(new BRTCDef.BRTCParams("1400000001", "room-1", "alice", "sig-alice"));
        // The first onError sits at index 0, so a last index above 0 means a second one came.
        EngineTestBase.waitUntil("second onError", () -> names().lastIndexOf("onError") > 0);
        Object[] unparsable = args.get(names().lastIndexOf("onError"));
        assertEquals(-3301, unparsable[0]);
        assertEquals("Failed to join room", unparsable[1]);
        assertEquals(BRTCRoomConfig.VTParseResult.UNKNOWN_ENGINE.ordinal(), ((Bundle) unparsable[2]).getInt("errorCode", -1));
        EngineTestBase.pump(200);
        // After 200 more ms there are exactly two callbacks: no onEnterRoom and no repeat.
        assertEquals(List.of("onError", "onError"), names());
    }
}
