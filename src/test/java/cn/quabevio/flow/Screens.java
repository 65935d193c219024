package cn.quabevio.flow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import cn.quabevio.TestServer;
import cn.quabevio.entity.User;
import cn.quabevio.entity.UserKt;
import cn.quabevio.utils.AESEncryption;
import cn.quabevio.utils.extra.SPHelper;
import cn.quabevio.utils.retrofit.RetrofitFactory;
import cn.quabevio.utils.retrofit.TheRequest;
import cn.quabevio.utils.retrofit.TheResponse;
import cn.quabevio.utils.retrofit.service.SignInService;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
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
        return "201" + (2000000 + new Random().nextInt(7999999));
    }

    /** Runs the main looper until the condition holds (the io threads answer meanwhile), at most 5 s. */
    static void waitFor(String what, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    static <T> T waitFor(String what, Supplier<T> value) {
        List<T> got = new ArrayList<>();
        waitFor(what, () -> got.add(value.get()) && got.get(got.size() - 1) != null);
        return got.get(got.size() - 1);
    }

    /** The screen the activity opens next, started from that Intent and shown. */
    static <T extends Activity> T follow(Activity from, Class<T> to) {
        Intent next = waitFor(to.getSimpleName() + " from " + from.getClass().getSimpleName(), () -> shadowOf(from).getNextStartedActivity());
        assertEquals(to.getName(), next.getComponent().getClassName());
        return show(Robolectric.buildActivity(to, next).setup().get());
    }

    /** Prints the screen's name and visible texts (what a user sees). */
    static <T extends Activity> T show(T activity) {
        System.out.println("Screen " + activity.getClass().getSimpleName() + ": " + texts(activity.getWindow().getDecorView()));
        return activity;
    }

    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) return texts;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        return texts;
    }

    static void click(Activity a, int id) {
        View v = a.findViewById(id);
        assertNotNull(v);
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Signs a new user up through the sign-in service and stores what SignUpOrInActivity stores; sex null: none chosen yet. */
    static User signedIn(String sex) {
        String phone = newPhone();
        SignInService s = RetrofitFactory.Companion.getInstance().getSignInService();
        String code = s.sendSMSCode(new TheRequest().add("mobile", AESEncryption.INSTANCE.encrypt(phone, "AES_KEY_16_BYTES", false))
                .add("real_mobile", phone)).toBlocking().single().getData().getCode();
        TheResponse<User> r = s.signIn(new TheRequest().add("mobile", phone).add("code", code).add("clientId", "")).toBlocking().single();
        assertEquals(r.getMsg(), 200, r.getCode());
        UserKt.saveUserInfo(r.getData());
        if (sex == null) return r.getData();
        assertEquals(200, s.checkSex(new TheRequest().add("sex", sex)).toBlocking().single().getCode());
        r.getData().setSex(sex);
        return r.getData();
    }
}
