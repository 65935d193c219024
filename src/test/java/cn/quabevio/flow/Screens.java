package cn.quabevio.flow;

import static cn.quabevio.screens.Screens.signIn;
import static cn.quabevio.screens.Screens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import cn.quabevio.TestServer;
import cn.quabevio.ble.FakeToy;
import cn.quabevio.entity.User;
import cn.quabevio.entity.UserKt;
import cn.quabevio.utils.extra.SPHelper;
import java.util.Random;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;
import org.robolectric.Robolectric;

/** Steps a user takes through the screens, against the server stand-in (or the server -Dquabevio.server names). */
final class Screens {
    private Screens() {
    }

    /** The server stand-in (unless -Dquabevio.server names one) and a fresh install: the preferences object outlives each test's app. */
    static void start() {
        if (System.getProperty("quabevio.server") == null) TestServer.get();
        SPHelper.Companion.getInstance().clear();
    }

    /** A phone number no earlier run has used (US, as Robolectric's locale picks). */
    static String newPhone() {
        // 2000000 plus 0 to 7999998 is always seven digits, so numbers run from 2012000000 to
        // 2019999998.
        return "201" + (2000000 + new Random().nextInt(7999999));
    }

    /** Runs the main looper until the condition holds (the io threads answer meanwhile), at most 5 s. */
    static void waitFor(String what, BooleanSupplier done) {
        FakeToy.waitFor("timed out waiting for " + what, done);
    }

    /** The first non-null value; not asked for again once there (asking may take it, as getNextStartedActivity does). */
    static <T> T waitFor(String what, Supplier<T> value) {
        AtomicReference<T> got = new AtomicReference<>();
        waitFor(what, () -> {
            // The supplier is not asked again once it has given a value.
            if (got.get() == null) got.set(value.get());
            return got.get() != null;
        });
        return got.get();
    }

    /** The screen the activity opens next, started from that Intent and shown. */
    static <T extends Activity> T follow(Activity from, Class<T> to) {
        Intent next = waitFor(to.getSimpleName() + " from " + from.getClass().getSimpleName(), () -> shadowOf(from).getNextStartedActivity());
        // Fails here if the screen started some other activity.
        assertEquals(to.getName(), next.getComponent().getClassName());
        return show(Robolectric.buildActivity(to, next).setup().get());
    }

    /** Prints the screen's name and visible texts (what a user sees). */
    static <T extends Activity> T show(T activity) {
        System.out.println("Screen " + activity.getClass().getSimpleName() + ": " + texts(activity.getWindow().getDecorView()));
        return activity;
    }

    static void click(Activity a, int id) {
        View v = a.findViewById(id);
        assertNotNull(v);
        v.performClick();
        // Runs the work the click posted to the main looper before the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Signs a new user up through the sign-in service and stores what SignUpOrInActivity stores; sex null: none chosen yet. */
    static User signedIn(String sex) {
        User user = signIn(sex);
        UserKt.saveUserInfo(user);
        return user;
    }
}
