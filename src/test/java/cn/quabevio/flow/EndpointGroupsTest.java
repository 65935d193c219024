/*
 * Each test signs in a user, drives one or more screens through the Screens helpers, then checks
 * the visible text and what the stub server's Store now holds. Store rows are found with row or
 * rowOrNull, which lock the store while scanning. waitFor is used both to wait for a condition
 * and, with a supplier that returns null until ready, to hand back the awaited value. Some tests
 * call the Retrofit services directly with toBlocking to prepare server data before a screen
 * opens.
 */
package cn.quabevio.flow;

import static cn.quabevio.flow.Screens.click;
import static cn.quabevio.flow.Screens.follow;
import static cn.quabevio.flow.Screens.show;
import static cn.quabevio.flow.Screens.signedIn;
import static cn.quabevio.flow.Screens.type;
import static cn.quabevio.flow.Screens.waitFor;
import static cn.quabevio.screens.Screens.startupAd;
import static cn.quabevio.screens.Screens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import cn.quabevio.R;
import cn.quabevio.TestServer;
import cn.quabevio.entity.UploadData;
import cn.quabevio.entity.User;
import cn.quabevio.entity.UserKt;
import cn.quabevio.ui.activity.CommunityActivity;
import cn.quabevio.ui.activity.DeviceReported;
import cn.quabevio.ui.activity.FeedbackActivity;
import cn.quabevio.ui.activity.ModifyMyInfoActivity;
import cn.quabevio.ui.activity.PersonalPageActivity;
import cn.quabevio.ui.activity.PostActivity;
import cn.quabevio.ui.activity.RankingActivity;
import cn.quabevio.ui.activity.SearchFriendsActivity;
import cn.quabevio.ui.activity.SetupInfoActivity;
import cn.quabevio.ui.activity.SetupPeriodActivity;
import cn.quabevio.ui.activity.SignUpOrInActivity;
import cn.quabevio.ui.activity.SplashActivity;
import cn.quabevio.ui.fragment.MessageFragment;
import cn.quabevio.utils.extra.IntentAction;
import cn.quabevio.utils.extra.SPHelper;
import cn.quabevio.utils.retrofit.RetrofitFactory;
import cn.quabevio.utils.retrofit.TheRequest;
import java.io.Closeable;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import stubserver.Store;

/** One job of each server endpoint group, driven through the app's screens; checks the screen and what the server stored. */
@RunWith(RobolectricTestRunner.class)
public class EndpointGroupsTest {
    /**
     * The stub server's data, taken fresh in setUp.
     */
    private Store store;

    @Before
    public void setUp() {
        Screens.start();
        store = TestServer.get().store();
    }

    @Test
    public void profileNicknameAndPictureAreSavedFromModifyMyInfo() throws Exception {
        // The row is polled later, so the test relies on Row.g reading the stored values as the
        // server changes them.
        Store.Row me = row(store.users, "uid", signedIn("2").getUid());
        PersonalPageActivity page = show(Robolectric.buildActivity(PersonalPageActivity.class).setup().get());
        // Waits until the profile has loaded and the screen shows the stored nickname.
        waitFor("profile", () -> me.g("nickname").equals(text(page, R.id.nameView)));
        click(page, R.id.modifyMyInfoBtn);
        ModifyMyInfoActivity modify = follow(page, ModifyMyInfoActivity.class);
        click(modify, R.id.nicknameContainer);
        SetupInfoActivity setup = follow(modify, SetupInfoActivity.class);
        type(setup, R.id.editText, "Rosa");
        // The top-bar button finishes the child screen with its result.
        click(setup, R.id.topbarRightTextBtn);
        // Robolectric does not deliver activity results on its own, so the child's result is
        // handed to the modify screen here.
        returnResult(modify, setup);
        waitFor("nickname saved", () -> "Rosa".equals(me.g("nickname")));

        // A gallery photo must exist before picture4 is clicked, since that click picks it.
        galleryImage();
        click(modify, R.id.picture4);
        // Done once the user's img_0 names a file the server stored.
        waitFor("picture saved", () -> store.files.containsKey(me.g("img_0")));
        assertEquals("Rosa", text(modify, R.id.nicknameTextView));
    }

    @Test
    public void periodSettingsAreSavedFromSetupPeriod() {
        Store.Row me = row(store.users, "uid", signedIn("2").getUid());
        SetupPeriodActivity setup = show(Robolectric.buildActivity(SetupPeriodActivity.class).setup().get());
        click(setup, R.id.periodDurationBtn);
        // Picker indexes are one below the saved value: index 6 shows and saves 7, index 30 saves
        // an interval of 31.
        pick(6);
        click(setup, R.id.cycleBtn);
        pick(30);
        assertEquals("7天", text(setup, R.id.periodDurationTextView));
        click(setup, R.id.saveBtn);
        // The screen finishes only after saving, so isFinishing marks the server's reply.
        waitFor("settings saved", setup::isFinishing);
        assertEquals("7/31", me.g("continued_time") + "/" + me.g("interval_time"));
        // The interval is also kept locally in SPHelper.
        assertEquals("31", SPHelper.Companion.getInstance().getStringValue("interval"));
    }

    @Test
    public void playReportIsShownAndPraisedOnDeviceReported() {
        String uid = signedIn("1").getUid();
        UploadData play = new UploadData("", "600", "400", "12", "36.5", "", "");
        DeviceReported report = show(Robolectric.buildActivity(DeviceReported.class, new Intent(RuntimeEnvironment.getApplication(),
                DeviceReported.class).putExtra("type", "play_report").putExtra("deviceModule", "PES322").putExtra("uploadData", play)).setup().get());
        // Returns the latest dialog only once it holds the star view; null keeps waitFor polling.
        Dialog stars = waitFor("score dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.starNum) != null
                ? ShadowDialog.getLatestDialog() : null);
        // By the time the score dialog shows, the play row must exist, because row throws
        // otherwise.
        Store.Row stored = row(store.plays, "uid", uid);
        assertEquals("600", stored.g("total_duration"));
        // The third UploadData value, 400, shows as the first row's value.
        assertEquals("400", ((TextView) show(report).findViewById(R.id.itemView1).findViewById(R.id.valueTextView)).getText().toString());
        // The fourth star gives a point_number of 4.
        stars.findViewById(R.id.fourLin).performClick();
        stars.findViewById(R.id.submitBtn).performClick();
        waitFor("praise saved", () -> "4".equals(stored.g("point_number")));
        waitFor("toast", () -> report.getString(R.string.common_161_txt).equals(ShadowToast.getTextOfLatestToast()));
    }

    /** PGT821 shows duration, calories and pleasure stage; PIS821 all six rows with pressure second. */
    @Test
    public void playReportRowsFollowTheToyModel() {
        signedIn("2");
        // Each entry is a model, the unit expected on the second row and how many texts the third
        // row holds.
        for (String[] model : new String[][]{{"PGT821", "cal", "0"}, {"PIS821", "mPa", "3"}}) {
            DeviceReported report = Robolectric.buildActivity(DeviceReported.class, new Intent(RuntimeEnvironment.getApplication(),
                    DeviceReported.class).putExtra("type", "play").putExtra("deviceModule", model[0])
                    .putExtra("uploadData", new UploadData("", "600", "400", "", "", "", ""))).setup().get();
            // The report is built asynchronously; getReported is null until then.
            waitFor("report", () -> report.getReported() != null);
            View second = report.findViewById(R.id.itemView2), third = report.findViewById(R.id.itemView3);
            // The model name is the failure message, and unit and count are joined so one assert
            // checks both.
            assertEquals(model[0], model[1] + " " + model[2], ((TextView) second.findViewById(R.id.unitTextView)).getText() + " "
                    + texts(third).size());
        }
    }

    @Test
    public void rankingShowsMyScoreFromMyPlayReports() {
        User me = signedIn("1");
        // Three play reports with a total_duration of 3000 each, sent as the signed-in user.
        for (int i = 0; i < 3; i++)
            RetrofitFactory.Companion.getInstance().getToyService().deviceReported(new TheRequest().add("total_duration", "3000")
                    .add("vibration_times", "0")).toBlocking().single();
        RankingActivity ranking = show(Robolectric.buildActivity(RankingActivity.class).setup().get());
        waitFor("ranking", () -> me.getNickname().equals(text(ranking, R.id.myName)));
        // Those three reports must show as 300 followed by the unit string.
        assertEquals("300" + ranking.getString(R.string.common_36_txt), text(show(ranking), R.id.likeMeNum));
    }

    @Test
    public void splashShowsTheStartupAdAndItsSkipLeadsOn() throws Exception {
        // Held in try-with-resources so the ad is closed even when an assertion fails.
        try (Closeable ad = startupAd("ads_data_id", store.id(), "title", "Ad", "click_jump_type", "0", "click_jump_content", "",
                "pic_url", "uploadfile/woman_default_img_top.jpg", "duration", "3")) {
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            waitFor("ad countdown", () -> splash.findViewById(R.id.ad_time_tv).getVisibility() == View.VISIBLE);
            assertEquals(View.VISIBLE, show(splash).findViewById(R.id.ad_rl).getVisibility());
            // The countdown reads the skip label followed by the ad's duration of 3.
            assertEquals(splash.getString(R.string.common_1_txt) + " 3", text(splash, R.id.ad_time_tv));
            click(splash, R.id.ad_time_tv);
            // Clicking the countdown skips the ad and leads to the sign-in screen.
            follow(splash, SignUpOrInActivity.class);
        }
    }

    @Test
    public void postIsPublishedAndLikedInTheCommunityFeed() throws Exception {
        String uid = signedIn("2").getUid();
        PostActivity post = show(Robolectric.buildActivity(PostActivity.class).setup().get());
        type(post, R.id.postContent, "First ride");
        galleryImage();
        click(post, R.id.addImageBtn);
        click(post, R.id.topbarRightTextBtn);
        waitFor("post published", post::isFinishing);
        // Found by its content; its img_url must name a file the upload stored.
        Store.Row stored = row(store.posts, "content", "First ride");
        assertTrue(store.files.containsKey(stored.g("img_url")));

        // The activity-type extra opens the screen in its community mode.
        CommunityActivity feed = show(Robolectric.buildActivity(CommunityActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                CommunityActivity.class).putExtra(IntentAction.NAME.INSTANCE.getACTIVITY_TYPE(), IntentAction.VALUE.INSTANCE.getACTIVITY_COMMUNITY())).setup().get());
        RecyclerView list = feed.findViewById(R.id.recyclerView);
        // itemWith returns null until the post is laid out, so this keeps polling.
        View item = waitFor("my post in the feed", () -> itemWith(list, "First ride"));
        item.findViewById(R.id.likeBtn).performClick();
        // The like must be stored for this post's id and the posting user.
        waitFor("like stored", () -> store.likes.stream().anyMatch(l -> l.g("post_id").equals(stored.g("id")) && l.g("uid").equals(uid)));
    }

    @Test
    public void searchFindsAUserByPatooIdAndSendsAFriendRequest() {
        User other = signedIn("1");
        // User 1 is captured first; the later call makes user 2 the one who acts, as the apply row
        // below confirms.
        String me = signedIn("2").getUid();
        SearchFriendsActivity search = show(Robolectric.buildActivity(SearchFriendsActivity.class).setup().get());
        type(search, R.id.searchEdit, other.getPa_id());
        ListView list = search.findViewById(R.id.listView);
        waitFor("search result", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        // A ListView creates its row views only after layout, so it is laid out before getChildAt.
        list.layout(0, 0, 1000, 1000);
        assertEquals(other.getNickname(), ((TextView) list.getChildAt(0).findViewById(R.id.usernameTextView)).getText().toString());
        list.performItemClick(list.getChildAt(0), 0, 0);
        waitFor("request toast", () -> search.getString(R.string.common_118_txt).equals(ShadowToast.getTextOfLatestToast()));
        // The stored apply goes from user 2 to the searched user, and a PRIVATE_APPLY push is
        // queued for them.
        assertEquals(me, row(store.applies, "m_uid", other.getUid()).g("uid"));
        assertTrue(store.takePushes(other.getUid()).stream().anyMatch(p -> p.contains("PRIVATE_APPLY")));
    }

    @Test
    public void latestNewsListsAFriendsMessage() {
        User friend = signedIn("1");
        User me = signedIn("2");
        // User 2 asks the friend, then the friend accepts the stored apply and messages user 2,
        // before user 2's info is saved back.
        RetrofitFactory.Companion.getInstance().getDiscoverService().applyFriend(new TheRequest().add("pa_id", friend.getPa_id())).toBlocking().single();
        String apply = row(store.applies, "uid", me.getUid()).g("id");
        UserKt.saveUserInfo(friend);
        RetrofitFactory.Companion.getInstance().getChatService().setFriendApply(new TheRequest().add("id", apply).add("accept", "1")).toBlocking().single();
        RetrofitFactory.Companion.getInstance().getChatService().sendMessage(new TheRequest().add("m_uid", me.getUid()).add("type", "1")
                .add("content", "See you at eight")).toBlocking().single();
        UserKt.saveUserInfo(me);

        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow adds the fragment at once, so its list exists for the lookup below.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MessageFragment()).commitNow();
        ListView list = host.findViewById(R.id.swipeMenuListView);
        // Exactly one conversation is expected in the latest news.
        waitFor("latest news", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        list.layout(0, 0, 1000, 1000);
        show(host);
        assertTrue(texts(list).contains(friend.getNickname()));
    }

    @Test
    public void feedbackIsStoredAndThanked() {
        String uid = signedIn("1").getUid();
        FeedbackActivity feedback = show(Robolectric.buildActivity(FeedbackActivity.class).setup().get());
        type(feedback, R.id.leaveWord, "The toy will not pair");
        type(feedback, R.id.contactWay, "me@example.org");
        click(feedback, R.id.feedbackBtn);
        // rowOrNull yields null until the feedback arrives, so waitFor returns the row.
        Store.Row stored = waitFor("feedback stored", () -> rowOrNull(store.feedback, "uid", uid));
        assertEquals("The toy will not pair|me@example.org", stored.g("leave_message") + "|" + stored.g("contact_info"));
        // The thanks dialog must be showing with the expected text.
        waitFor("thanks dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && feedback.getString(R.string.common_19_txt).equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.contentTextView)).getText().toString()));
    }

    // ---- helpers

    private static Store.Row row(List<Store.Row> rows, String key, String value) {
        // Fails with the key and value when no row matches.
        Store.Row r = rowOrNull(rows, key, value);
        if (r == null) throw new AssertionError("no row with " + key + "=" + value);
        return r;
    }

    private static Store.Row rowOrNull(List<Store.Row> rows, String key, String value) {
        // Locks the store object, so the scan does not interleave with code that locks the same
        // object; the first match wins.
        synchronized (TestServer.get().store()) {
            for (Store.Row r : rows) if (r.g(key).equals(value)) return r;
        }
        return null;
    }

    private static String text(Activity a, int id) {
        // Fails with a ClassCastException if the view is not a TextView.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The parent screen gets the result the child finished with. */
    private static void returnResult(Activity parent, Activity child) {
        Intent started = child.getIntent();
        // Passes the child's own start intent with its result code and data.
        shadowOf(parent).receiveResult(started, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /** Chooses the option at index in the picker dialog just shown and submits it. */
    private static void pick(int index) {
        Dialog d = ShadowDialog.getLatestDialog();
        // Walks the picker layout: the content's first child holds a button row at index 0, whose
        // second button submits, and the NumberPicker at index 1.
        ViewGroup root = (ViewGroup) ((ViewGroup) d.findViewById(android.R.id.content)).getChildAt(0);
        ((NumberPicker) root.getChildAt(1)).setValue(index);
        ((Button) ((ViewGroup) root.getChildAt(0)).getChildAt(1)).performClick();
    }

    /** A photo in the folder the app's gallery picks from, with storage permission granted. */
    private static void galleryImage() throws Exception {
        // Storage permission is granted before the file is written.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File dir = new File(Environment.getExternalStorageDirectory(), "/Gallery/Pictures");
        dir.mkdirs();
        // The photo's bytes are a default image already held in the store.
        Files.write(new File(dir, "photo.jpg").toPath(), TestServer.get().store().files.get("uploadfile/man_default_img_top.jpg"));
    }

    private static View itemWith(RecyclerView list, String text) {
        // Measures and lays out at 1000 by 4000 so the RecyclerView creates its item views;
        // returns the first item containing the text, or null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 4000);
        for (int i = 0; i < list.getChildCount(); i++) if (texts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        return null;
    }
}
