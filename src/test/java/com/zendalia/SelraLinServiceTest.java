package com.zendalia;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zendalia.preference.SharedPreference;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.List;

/** The car key service: each EventBus command and its answer, over the key module stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SelraLinServiceTest {
    /** Records every String event on the bus; public, as EventBus calls it by reflection. */
    public static class Events {
        public final List<String> seen = new ArrayList<>();

        @Subscribe
        public void on(String event) {
            seen.add(event);
        }

        /** Posts a command, lets the key module answer, and returns what was posted after it. */
        public List<String> ask(String command) {
            seen.clear();
            EventBus.getDefault().post(command);
            shadowOf(Looper.getMainLooper()).idle();
            return seen.subList(1, seen.size());
        }
    }

    /** Replaces the process-wide bus, so subscribers that other tests left behind hear nothing. */
    public static void freshEventBus() throws Exception {
        java.lang.reflect.Field instance = EventBus.class.getDeclaredField("defaultInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    private final Events events = new Events();
    private ServiceController<SelraLinService> service;

    /** Starts the service, as the screens do, with a token for the car of the given key module. */
    private void start(String uuid, long validUntil) throws Exception {
        freshEventBus();
        new SharedPreference(RuntimeEnvironment.getApplication()).putkeylessToken(uuid + ":" + validUntil);
        service = Robolectric.buildService(SelraLinService.class).create().startCommand(0, 1);
        EventBus.getDefault().register(events);
    }

    @After
    public void tearDown() {
        service.destroy();
        EventBus.getDefault().unregister(events);
    }

    private void check(String command, String... answers) {
        assertEquals(command, List.of(answers), events.ask(command));
    }

    @Test
    public void everyCommandGetsItsAnswer() throws Exception {
        start("6E400001-0000-0000-0000-000000000001", System.currentTimeMillis() / 1000 + 3600);
        check("check-connection-state", "ConnectionState-false");
        check("connect", "connected");
        check("check-connection-state", "ConnectionState-true");
        // The car enables the ignition only once it is checked in.
        check("unlock-all", "failed");
        check("check-in", "checkIn-success");
        check("unlock-all", "unLockAll-success");
        check("lock", "lock-success");
        check("unlock-pre-rental", "unLockPreRental-success");
        check("ignition-enable", "ignitionEnable-success");
        check("imMobilize", "imMobilize-success");
        check("lock-final-screen", "lock-final-screen-success");
        check("disconnect");
        check("check-connection-state", "ConnectionState-false");
        check("re-connect", "re-connected");
        check("lock", "lock-success");
    }

    @Test
    public void expiredTokenFailsCommands() throws Exception {
        start("6E400001-0000-0000-0000-000000000002", System.currentTimeMillis() / 1000 - 1);
        check("connect", "connected");
        check("check-in", "failed");
    }
}
