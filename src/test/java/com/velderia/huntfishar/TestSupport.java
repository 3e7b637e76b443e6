package com.velderia.huntfishar;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.velderia.huntfishar.data.DataBaseHelper;
import com.velderia.huntfishar.server.AgencyServer;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/** What the app's tests share: a fresh database, the agency stand-in, and waiting for background work. */
public final class TestSupport {

    public static final String DATA = "stubs/server/data";

    private static AgencyServer server;
    private static String serverData;

    private TestSupport() {
    }

    /** Drops the helper's static instance, so that the next test opens a new database. */
    public static void resetDatabase() throws Exception {
        Field f = DataBaseHelper.class.getDeclaredField("mInstance");
        f.setAccessible(true);
        DataBaseHelper helper = (DataBaseHelper) f.get(null);
        if (helper != null) {
            helper.close();
        }
        f.set(null, null);
    }

    /** Serves the given data folder on the port the URL strings name; null stops the server. */
    public static synchronized void serve(String dataDir) throws Exception {
        if (server != null && dataDir != null && dataDir.equals(serverData)) {
            return;
        }
        if (server != null) {
            server.stop();
            server = null;
            serverData = null;
        }
        if (dataDir != null) {
            server = AgencyServer.start(dataDir, AgencyServer.PORT);
            serverData = dataDir;
        }
    }

    /** The text of a TextView found by id on a screen. */
    public static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The text of a TextView found by id under a view. */
    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Lets background work finish and runs what it posts to the main thread, until the condition holds. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            Thread.sleep(20);
        }
    }
}
