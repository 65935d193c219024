package cn.quabevio.flow;

import static cn.quabevio.flow.Screens.click;
import static cn.quabevio.flow.Screens.follow;
import static cn.quabevio.flow.Screens.show;
import static cn.quabevio.flow.Screens.type;
import static cn.quabevio.flow.Screens.waitFor;
import static cn.quabevio.screens.Screens.returningUser;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.widget.CompoundButton;
import android.widget.TextView;
import cn.quabevio.R;
import cn.quabevio.ui.activity.ChooseGenderActivity;
import cn.quabevio.ui.activity.GuideActivity;
import cn.quabevio.ui.activity.HomeActivity;
import cn.quabevio.ui.activity.PasscodeActivity;
import cn.quabevio.ui.activity.SetPassCodeActivity;
import cn.quabevio.ui.activity.SignUpOrInActivity;
import cn.quabevio.ui.activity.SplashActivity;
import cn.quabevio.utils.extra.IntentAction;
import cn.quabevio.utils.extra.SPHelper;
import cn.quabevio.utils.retrofit.RetrofitFactory;
import cn.quabevio.utils.retrofit.TheRequest;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * A new user, from the launcher: consent, guide, sign-up by phone and SMS code, passcode, gender, home page;
 * then a second start auto-logs in and asks the passcode. Prints each screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SignUpFlowTest {
    /**
     * Indexed by digit value, so KEYS[2] is passKeyboard2.
     */
    private static final int[] KEYS = {R.id.passKeyboard0, R.id.passKeyboard1, R.id.passKeyboard2, R.id.passKeyboard3, R.id.passKeyboard4,
            R.id.passKeyboard5, R.id.passKeyboard6, R.id.passKeyboard7, R.id.passKeyboard8, R.id.passKeyboard9};

    @Before
    public void setUp() {
        // Clears the preferences, so every test starts as a fresh install.
        Screens.start();
        // the phone has Bluetooth on and the user allows location, which the home page needs to scan for the toy
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // Granted before any screen opens, since HomeActivity is reached in these tests.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @Test
    public void newUserSignsUpSetsPasscodeAndIsAskedForItOnNextStart() {
        SplashActivity splash = launch();
        // The consent dialog is the newest AlertDialog the splash screen showed; its positive
        // button accepts it.
        AlertDialog privacy = ShadowAlertDialog.getLatestAlertDialog();
        privacy.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        GuideActivity guide = follow(splash, GuideActivity.class);
        click(guide, R.id.roud_select3);
        click(guide, R.id.toSign);

        SignUpOrInActivity sign = follow(guide, SignUpOrInActivity.class);
        type(sign, R.id.mobilePhoneEditText, Screens.newPhone());
        click(sign, R.id.sendCodeBtn);
        // Waits until the screen holds the code the server sent, then types it in.
        type(sign, R.id.varificationCodeEditText, waitFor("SMS code", sign::getCode));
        click(sign, R.id.nextBtn);

        PasscodeActivity set = follow(sign, PasscodeActivity.class);
        // The same code twice: the first entry sets it and the second confirms it, after which
        // gender is asked.
        enter(set, "2580");
        enter(set, "2580");
        ChooseGenderActivity gender = follow(set, ChooseGenderActivity.class);
        click(gender, R.id.chooseFemaleBtn);
        click(gender, R.id.finishSetupBtn);
        assertFalse(follow(gender, HomeActivity.class).isFinishing());

        // second start: auto-login with the stored passcode, then the passcode screen
        PasscodeActivity ask = follow(launch(), PasscodeActivity.class);
        // The title shows the passcode screen is asking for the passcode, not setting a new one.
        assertEquals(ask.getString(R.string.setting_passcode_4_txt), ((TextView) ask.findViewById(R.id.titleTextView)).getText().toString());
        enter(ask, "1234");
        // A wrong code opens no next screen.
        assertNull(shadowOf(ask).getNextStartedActivity());
        enter(ask, "2580");
        follow(ask, HomeActivity.class);
    }

    @Test
    public void autoLoginRoutesByWhatTheServerKnows() {
        // Unlike the new-user test, it starts from a returning user's preferences. Each case below
        // signs a fresh user up and relaunches.
        SPHelper sp = returningUser();
        // a passcode the server doesn't hold (changed elsewhere): 1004, sign in again
        Screens.signedIn("2");
        // The server holds 1111 while the phone keeps 9999, so auto-login fails and the sign-in
        // screen opens.
        setSecurityCode("1111");
        sp.putStringValue("security_code", "9999");
        follow(launch(), SignUpOrInActivity.class);
        // the server has no passcode for the user: 2005, set one
        Screens.signedIn("2");
        // No setSecurityCode call this time, so the server has no passcode for the user.
        // PasscodeActivity opens in its setting mode, as the extra checked below shows.
        sp.putStringValue("security_code", "1111");
        assertEquals(IntentAction.VALUE.INSTANCE.getACTIVITY_SETTING(),
                follow(launch(), PasscodeActivity.class).getIntent().getStringExtra(IntentAction.NAME.INSTANCE.getFROM()));
        // signed up but no gender chosen yet
        Screens.signedIn(null);
        // A passcode that matches on both sides, so only the missing gender decides the route.
        setSecurityCode("1111");
        sp.putStringValue("security_code", "1111");
        follow(launch(), ChooseGenderActivity.class);
    }

    @Test
    public void passcodeAtStartCanBeSwitchedOffOnceOneIsSet() {
        SPHelper sp = returningUser();
        Screens.signedIn("2");
        SetPassCodeActivity settings = show(Robolectric.buildActivity(SetPassCodeActivity.class).setup().get());
        CompoundButton ask = settings.findViewById(R.id.enabledMyDevicesSwitchBtn);
        ask.performClick();
        // Before any passcode exists, clicking the switch leaves it checked.
        assertTrue("no passcode yet: stays on", ask.isChecked());
        setSecurityCode("2580");
        // The passcode is stored under both keys, so the screen sees a passcode set.
        sp.putStringValue(SPHelper.XML_KEY.INSTANCE.getPASSCODE(), "2580");
        sp.putStringValue("security_code", "2580");
        ask.performClick();
        assertFalse(ask.isChecked());
        // With the switch off, the next start goes straight to the home page without asking.
        follow(launch(), HomeActivity.class);
    }

    private static void setSecurityCode(String code) {
        // Blocks on the calling thread for the single reply, bypassing the screens. It fails
        // unless the server answers 200.
        assertEquals(200, RetrofitFactory.Companion.getInstance().getSignInService().setSecurityCode(new TheRequest().add("security_code", code))
                .toBlocking().single().getCode());
    }

    private static SplashActivity launch() {
        Context app = RuntimeEnvironment.getApplication();
        // Drops activities queued by earlier screens, so follow sees only those started from this
        // launch.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launcher's own intent, as a tap on the app icon would send.
        return show(Robolectric.buildActivity(SplashActivity.class, intent).setup().get());
    }

    private static void enter(PasscodeActivity a, String code) {
        // Maps each digit character to its key, for example '5' minus '0' gives 5. Any other
        // character gives an index outside 0–9 and throws.
        for (char c : code.toCharArray()) click(a, KEYS[c - '0']);
        click(a, R.id.nextBtn);
        show(a);
    }
}
