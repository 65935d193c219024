package cn.quabevio.flow;

import static cn.quabevio.flow.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.provider.Settings;
import cn.quabevio.TestServer;
import cn.quabevio.base.BaseActivity;
import cn.quabevio.utils.AESEncryption;
import cn.quabevio.utils.extra.TheDevice;
import cn.quabevio.utils.retrofit.ProgressSubscriber;
import cn.quabevio.utils.retrofit.RetrofitFactory;
import cn.quabevio.utils.retrofit.SubscriberOnNextListener;
import cn.quabevio.utils.retrofit.TheRequest;
import cn.quabevio.utils.retrofit.TheResponse;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/** TheRequest through RetrofitFactory's services and GsonResponseBodyConverter to the server stand-in and back. */
@RunWith(RobolectricTestRunner.class)
public class ServerRepliesTest {
    /**
     * The context each ProgressSubscriber in call is given. JUnit builds a new test instance per
     * test, so every test gets a fresh one.
     */
    private final Activity screen = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void eachReplyCodeTakesItsBranch() {
        TestServer.get();
        RetrofitFactory api = RetrofitFactory.Companion.getInstance();
        // Stores a signed-in user first, so the user-service calls below have someone to act for.
        Screens.signedIn("2");

        // A fresh number, so sendSMSCode answers 200 with a four-digit code and the wrong code "x"
        // below gets 2012.
        String phone = Screens.newPhone();
        // 200: onNext with the data
        assertTrue(call(api.getSignInService().sendSMSCode(new TheRequest().add("real_mobile", phone)
                .add("mobile", AESEncryption.INSTANCE.encrypt(phone, "AES_KEY_16_BYTES", false)))).matches("onNext 200 SMSCode\\(code=\\d{4}\\)"));
        // 1000-10000: onNext with the server's code and text
        assertEquals("onNext 2012 验证码不正确", call(api.getSignInService().signIn(new TheRequest().add("mobile", phone).add("code", "x"))));
        // any other code: onError with message, data and code
        assertEquals("onError 500 服务器内部错误", call(api.getUserInforService().uploadPictures(new TheRequest()
                .add("upload_data", Collections.singletonList(Collections.singletonMap("path", "a.png"))))));
        // 1004 (signed out) also tells the screens to sign in again
        assertEquals("onNext 200 null", call(api.getUserInforService().logout(new TheRequest())));
        // Order matters: only after the logout just above does getUserInfor answer 1004.
        assertEquals("onNext 1004 登录超时或已在其他设备登录", call(api.getUserInforService().getUserInfor(new TheRequest())));
        // Looks through every broadcast the application sent for one whose action is ACTION_AGAIN.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> BaseActivity.Companion.getACTION_AGAIN().equals(i.getAction())));
    }

    /** Where the build serial reads "unknown" (Android 8 on), two phones still send two device ids. */
    @Test
    public void eachPhoneSendsItsOwnDeviceId() {
        // Both ids are written to the same secure-settings store, one after the other.
        ContentResolver settings = RuntimeEnvironment.getApplication().getContentResolver();
        Settings.Secure.putString(settings, Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        // A new TheDevice is made for each reading, so the second one sees the second ANDROID_ID.
        String first = new TheDevice().getUuid();
        Settings.Secure.putString(settings, Settings.Secure.ANDROID_ID, "0f1e2d3c4b5a6978");
        assertNotEquals(first, new TheDevice().getUuid());
    }

    /** Subscribes as the screens do and tells which listener method got what. */
    private <T> String call(Observable<TheResponse<T>> request) {
        // Filled on the main thread by the listener and read back after waitFor.
        List<String> got = new ArrayList<>();
        // Work runs on the io scheduler but the listener runs on the main thread. Its callbacks
        // therefore arrive only while waitFor runs the main looper.
        request.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new ProgressSubscriber<>(screen, false,
                new SubscriberOnNextListener<TheResponse<T>>() {
                    @Override
                    public void onNext(TheResponse<T> t) {
                        // Code 200 shows the data; any other code shows the message. For example,
                        // code 2012 with text gives "onNext 2012 " followed by that text.
                        got.add("onNext " + t.getCode() + " " + (t.getCode() == 200 ? t.getData() : t.getMsg()));
                    }

                    @Override
                    public void onError(String message) {
                        got.add("onError " + message);
                    }

                    @Override
                    public void onError(String message, Object data, int code) {
                        // Unlike the one-argument onError, this form puts the code ahead of the
                        // message, as in "onError 500 …".
                        got.add("onError " + code + " " + message);
                    }
                }));
        waitFor("reply", () -> !got.isEmpty());
        // Only the first callback counts; any later one is ignored.
        return got.get(0);
    }
}
