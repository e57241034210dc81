/*
 * Drives the app from JVM tests under Robolectric. It pumps the main looper while polling for a
 * condition, takes the intents a screen starts and builds the next screen from them, and reads
 * what ended up on screen. waitUntil is the base every other wait here rests on, because replies
 * from background work only reach the UI when the main looper is idled. demoSession fixes the
 * order a test needing a logged-in user depends on: start StubServer, empty the static Cache, then
 * log in. The view helpers walk a view tree depth first, so their lists come back in layout order.
 */
package ru.ralledor.android.mytask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * Test helper: runs the app the way Android would, following the intents it starts and waiting
 * for its background requests.
 */
public class Jobs {

    /**
     * Idles the main looper until the condition holds, at most ten seconds.
     */
    public static void waitUntil(BooleanSupplier condition) {
        // The deadline is fixed once, so the whole wait is capped at 10000 ms, not each round of
        // it.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Idling comes first, so posted work runs before every check, and a condition that is
            // already true still gets one idle pass; a result delivered in the last round still
            // counts because the condition is tested before the deadline.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
                return;
            // fail throws an AssertionError, which is the only way out of the loop other than the
            // return.
            if (System.currentTimeMillis() > end)
                fail("condition not reached in time");
            try {
                // The short sleep gives threads outside the looper time to post their results
                // before the next idle.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Waits for the next intent the activity starts.
     */
    public static Intent nextStarted(Activity from) {
        // getNextStartedActivity removes the intent it returns, so the one-slot array keeps the
        // intent from the same call that saw it non-null; a second call would take the next one,
        // or null.
        final Intent[] started = new Intent[1];
        waitUntil(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        return started[0];
    }

    /**
     * Waits for the activity to start the expected screen, and builds that screen as Android would.
     */
    public static <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent intent = nextStarted(from);
        // Comparing class names makes a hand-over to the wrong screen fail here rather than later.
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        // The screen is built from that very intent, so its extras reach it, and setup takes it
        // through its lifecycle to visible.
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /**
     * Logs the demo user in through the log-in screen; returns that screen.
     */
    public static AuthActivity logInAsDemo() {
        AuthActivity auth = Robolectric.buildActivity(AuthActivity.class).setup().get();
        ((TextView) auth.findViewById(R.id.editLogin)).setText("agent@mytask.example");
        ((TextView) auth.findViewById(R.id.editPassword)).setText("agent123");
        // The click sends the log-in request; nextStarted then waits for the screen opened after
        // the reply and consumes its intent without building that screen.
        auth.findViewById(R.id.btnLogin).performClick();
        nextStarted(auth);
        return auth;
    }

    /**
     * Waits for a dialog other than a progress dialog to show, and gives its title and text.
     */
    public static String shownDialogText() {
        waitUntil(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            // Progress dialogs are skipped, so the wait lasts until the request behind them has
            // answered.
            return d != null && d.isShowing() && !(d instanceof ProgressDialog);
        });
        Dialog d = ShadowDialog.getLatestDialog();
        // A dialog without a content view yields the title alone: title T gives "T", and with
        // content C it gives "T: C".
        TextView content = d.findViewById(R.id.textContent);
        return ((TextView) d.findViewById(R.id.textTitle)).getText() + (content == null ? "" : ": " + content.getText());
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The day of a unix time in the default time zone, as dd.MM.yyyy.
     */
    public static String day(long unixSeconds) {
        // Example with UTC as the default zone: 86400 gives 02.01.1970.
        return DateTimeFormatter.ofPattern("dd.MM.yyyy").format(Instant.ofEpochSecond(unixSeconds).atZone(ZoneId.systemDefault()));
    }

    /**
     * The unix time at which a day starts in the default time zone.
     */
    public static String unixTime(int year, int month, int day) {
        // Uses the same zone as day, so day(Long.parseLong(unixTime(y, m, d))) gives back that
        // date; in UTC, unixTime(1970, 1, 2) is "86400".
        return String.valueOf(LocalDate.of(year, month, day).atStartOfDay(ZoneId.systemDefault()).toEpochSecond());
    }

    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /**
     * A fresh app process with the demo user logged in against a freshly seeded backend stand-in.
     */
    public static stub.server.StubServer demoSession() throws Exception {
        // StubServer starts before logging in, so the log-in request has something to answer it.
        stub.server.StubServer backend = stub.server.StubServer.start();
        // Cache.inst is static, so tasks cached by an earlier test would otherwise still be there.
        clearTaskCache();
        logInAsDemo();
        return backend;
    }

    /**
     * Empties the process-wide task cache, as a new app process starts with.
     */
    public static void clearTaskCache() throws ReflectiveOperationException {
        // The two maps are reached by reflection because they are private; a renamed field makes
        // getDeclaredField throw.
        for (String field : new String[]{"assignedTasks", "availableTasks"}) {
            java.lang.reflect.Field f = Cache.class.getDeclaredField(field);
            f.setAccessible(true);
            ((java.util.Map<?, ?>) f.get(Cache.inst)).clear();
        }
        Cache.inst.toAdd = null;
        Cache.inst.toRemove = null;
    }

    /**
     * The views of a type under a root, in layout order.
     */
    public static <T extends View> List<T> views(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        // The root itself is included when it matches, and it comes before its children.
        if (type.isInstance(root))
            found.add(type.cast(root));
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
                found.addAll(views(((ViewGroup) root).getChildAt(i), type));
        return found;
    }

    /**
     * The views under a root that carry an id, in layout order.
     */
    public static List<View> withId(View root, int id) {
        // Every view is collected first and filtered afterwards, so order is kept, and no match
        // gives an empty list.
        List<View> found = views(root, View.class);
        found.removeIf(v -> v.getId() != id);
        return found;
    }
}
