package org.jaltavia.sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Looper;

import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudListener;

import org.jaltavia.webrtc.sdk.BRTCCoreCallbackListener;
import org.jaltavia.webrtc.sdk.BRTCCoreService;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCameraCharacteristics;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Runs each job test once per engine: the room-info stand-in picks the engine from jaltavia.vt.engine.
 * Events that reach the app's BRTCListener are recorded in {@link #events}.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public abstract class EngineTestBase {
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static Collection<Object[]> engines() {
        return Arrays.asList(new Object[][]{{"VLOUD"}, {"TRTC"}});
    }

    protected final String engine;
    protected Application app;
    protected BRTC brtc;
    protected final List<Event> events = new ArrayList<>();
    /** Held here: the SDK keeps the listener weakly. */
    protected BRTCListener listener;

    public static final class Event {
        public final String name;
        public final Object[] args;

        Event(String name, Object[] args) {
            this.name = name;
            this.args = args == null ? new Object[0] : args;
        }

        @Override
        public String toString() {
            return name + Arrays.deepToString(args);
        }
    }

    protected EngineTestBase(String engine) {
        this.engine = engine;
    }

    protected boolean isTrtc() {
        return "TRTC".equals(engine);
    }

    @Before
    public void setUpEngine() {
        System.setProperty("jaltavia.vt.engine", engine);
        // Error reports go to this machine (a closed port), never to the default report host.
        BRTCExtraParamsParser.getInstance().parseExtraParams("{\"brtc.global.config\":{\"sdk_domain\":\"http://127.0.0.1:9/report\"}}");
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        addCamera("0", CameraCharacteristics.LENS_FACING_BACK);
        addCamera("1", CameraCharacteristics.LENS_FACING_FRONT);
        listener = (BRTCListener) Proxy.newProxyInstance(BRTCListener.class.getClassLoader(),
                new Class<?>[]{BRTCListener.class}, (proxy, method, args) -> {
                    if (method.getDeclaringClass() == Object.class) {
                        return method.getName().equals("equals") ? proxy == args[0] : System.identityHashCode(proxy);
                    }
                    synchronized (events) {
                        events.add(new Event(method.getName(), args));
                    }
                    return null;
                });
        brtc = BRTC.sharedInstance(app);
        brtc.setListener(listener);
    }

    @After
    public void tearDownEngine() {
        BRTC.destroySharedInstance();
        pump(50);
        System.clearProperty("jaltavia.vt.engine");
    }

    private void addCamera(String id, int facing) {
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(characteristics).set(CameraCharacteristics.LENS_FACING, facing);
        shadowOf(app.getSystemService(CameraManager.class)).addCamera(id, characteristics);
    }

    protected static BRTCDef.BRTCParams params(String roomId, String userId) {
        return new BRTCDef.BRTCParams("1400000001", roomId, userId, "sig-" + userId);
    }

    /** Enters room-1 as alice and waits for onEnterRoom. */
    protected void enterRoom() {
        brtc.enterRoom(params("room-1", "alice"));
        await("onEnterRoom");
    }

    /** Lets the SDK's threads run and delivers what they post to the main thread, with the clock moving. */
    protected static void pump(long millis) {
        for (long t = 0; t < millis; t += 10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(2);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Gives up after 10 s of real time, so a busy machine only slows it down. */
    protected static void waitUntil(String what, BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            pump(10);
        }
        assertTrue("timed out waiting for " + what, condition.getAsBoolean());
    }

    /** Waits for the first event of that name and returns it. */
    protected Event await(String name) {
        waitUntil(name + " in " + events(), () -> find(name) != null);
        return find(name);
    }

    protected Event find(String name) {
        synchronized (events) {
            for (Event event : events) {
                if (event.name.equals(name)) {
                    return event;
                }
            }
        }
        return null;
    }

    protected List<Event> events() {
        synchronized (events) {
            return new ArrayList<>(events);
        }
    }

    /** What the engine stand-in was last handed under that key (see both stand-ins' getSetting). */
    protected Object handed(String key) {
        return isTrtc() ? TRTCCloud.sharedInstance(app).getSetting(key) : BRTCCoreService.getSetting(key);
    }

    /** Waits for the API thread: a synchronous getter runs after every call queued before it. */
    protected void sync() {
        brtc.getAudioPlayoutVolume();
        pump(50);
    }

    protected void clearEvents() {
        synchronized (events) {
            events.clear();
        }
    }

    /** The listener the SDK's adapter registered with the engine stand-in, for a remote user's events. */
    protected void remoteUserEnters(String userId) {
        if (isTrtc()) {
            TRTCCloudListener trtc = TRTCCloud.sharedInstance(app).getListener();
            trtc.onRemoteUserEnterRoom(userId);
            trtc.onUserVideoAvailable(userId, true);
            trtc.onUserAudioAvailable(userId, true);
        } else {
            BRTCCoreCallbackListener core = BRTCCoreService.getBRTCCoreCallbackListener();
            core.onRemoteUserEnterRoom(userId);
            core.onUserVideoAvailable(userId, true);
            core.onUserAudioAvailable(userId, true);
        }
    }
}
