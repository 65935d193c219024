/*
 * Launches the app the way the home screen would. It resolves the package's launcher intent from
 * the manifest and builds that activity with Robolectric. It then checks that the first screen is
 * SplashActivity and that it shows a line starting "Edition v".
 */
package cn.quabevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import cn.quabevio.application.App;
import cn.quabevio.screens.Screens;
import cn.quabevio.ui.activity.SplashActivity;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Starts the app from its launcher entry, as the home screen would, and prints what the first screen shows. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Test
    public void launcherStartsAppAndShowsSplash() throws Exception {
        // Started before any activity so the quabevio.server setting is in place before the app
        // builds its client.
        TestServer.get();
        Context app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof App);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> first = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        // setup() runs the activity through create, start and resume before its views are read.
        Activity activity = Robolectric.buildActivity(first, launch).setup().get();
        List<String> texts = Screens.texts(activity.getWindow().getDecorView());
        System.out.println("First screen: " + activity.getClass().getSimpleName() + " shows " + texts);
        assertEquals(SplashActivity.class, activity.getClass());
        // The message lists every text found, so a failure shows what the screen held instead.
        assertTrue(texts.toString(), texts.stream().anyMatch(t -> t.startsWith("Edition v")));
    }
}
