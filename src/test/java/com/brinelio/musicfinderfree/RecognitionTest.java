/*
 * Checks recognition from request to outcome: a tap on the main screen or the panel makes the app
 * start MusicService, each test builds that service from the recorded start intent and feeds
 * recognizer replies to onResult, and outcomes go out as broadcasts. BROADCAST_UPDATE carries them
 * to the main screen and UPDATE to the panel provider, whose latest RemoteViews per panel id are
 * re-inflated to read what it shows.
 */
package com.brinelio.musicfinderfree;

import static com.brinelio.musicfinderfree.AppTest.data;
import static com.brinelio.musicfinderfree.AppTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import app.ui.MainFragment;

import com.acrcloud.rec.ACRCloudResult;
import com.brinelio.musicfinderfree.edge.MusicProvider;
import com.brinelio.musicfinderfree.helpers.MusicService;
import com.brinelio.musicfinderfree.views.MainActivity;
import com.samsung.android.sdk.look.cocktailbar.SlookCocktailManager;
import com.samsung.android.sdk.look.cocktailbar.SlookCocktailProvider;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowChoreographer;

/**
 * Recognition through MusicService, and the Edge panel that starts it and shows its outcome.
 */
@RunWith(RobolectricTestRunner.class)
public class RecognitionTest {
    /**
     * Result entry with only a YouTube id, sent as the first of two music entries below.
     */
    static final String MUSIC = "{\"title\":\"Hello\",\"artists\":[{\"name\":\"Adele\"}],"
            + "\"external_metadata\":{\"youtube\":{\"vid\":\"yt1\"}}}";
    /**
     * UPDATE reaches the panel provider; BROADCAST_UPDATE, sent to the app's own package, reaches
     * the main screen.
     */
    static final String UPDATE = "com.brinelio.musicfinderfree.action.UPDATE";
    static final String BROADCAST_UPDATE = "com.brinelio.musicfinderfree.action.BROADCAST_UPDATE";

    Application app;

    @Before
    public void setUp() {
        ShadowChoreographer.setPaused(true);
        app = RuntimeEnvironment.getApplication();
        // recognizing is static, and a run left active by an earlier test would make the next
        // start cancel instead of listen.
        MusicService.recognizing = false;
    }

    /**
     * Builds the service from the start intent that the app sent, and runs that start.
     */
    ServiceController<MusicService> startSentService() {
        // getNextStartedService consumes the recorded start, so each call checks a new request
        // carrying the start action.
        Intent sent = shadowOf(app).getNextStartedService();
        assertEquals(MusicService.class.getName(), sent.getComponent().getClassName());
        assertEquals("start", sent.getStringExtra("action"));
        // Start id 1; secondStartCancels delivers id 2 to the same service.
        return Robolectric.buildService(MusicService.class, sent).create().startCommand(0, 1);
    }

    /**
     * Scans every recorded broadcast and keeps the last with that action, or null when none
     * matches.
     */
    Intent lastBroadcast(String action) {
        Intent last = null;
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) last = intent;
        }
        return last;
    }

    /**
     * Delivers a cocktail update for one panel id straight to the provider, as when a panel is
     * placed.
     */
    void placePanel(int id) {
        Intent place = new Intent(SlookCocktailProvider.ACTION_COCKTAIL_UPDATE)
                .putExtra(SlookCocktailProvider.EXTRA_COCKTAIL_IDS, new int[] {id});
        new MusicProvider().onReceive(app, place);
    }

    View panel(int id) {
        // Inflates the latest RemoteViews for that id into fresh views; views inflated earlier do
        // not change, so callers fetch again after each update.
        RemoteViews views = SlookCocktailManager.getInstance(app).panels.get(id);
        return views.apply(app, new FrameLayout(app));
    }

    String text(View panel, int id) {
        return ((TextView) panel.findViewById(id)).getText().toString();
    }

    @Test
    public void listenStartsServiceAndSuccessReachesMainScreenAndPanel() throws Exception {
        MainActivity activity = AppTest.start(app, true, null);
        placePanel(7);
        MainFragment main = (MainFragment) AppTest.fragment(activity, "MainFragment");
        main.listenButton.performClick();
        assertEquals(app.getString(R.string.listening), main.titleView.getText().toString());
        assertEquals("loading", lastBroadcast(UPDATE).getStringExtra("action"));

        ServiceController<MusicService> controller = startSentService();
        assertTrue(MusicService.isRecognizing());
        assertTrue(MusicService.recognizerClient.recognizing);
        assertEquals(2, data(app).getInt("times", 0));
        assertNotNull(shadowOf(controller.get()).getLastForegroundNotification());
        assertNotNull(((NotificationManager) app.getSystemService(NotificationManager.class))
                .getNotificationChannel("music_recognition_service"));

        // Status code 0 with two music entries: only the first is sent on as the success data.
        controller.get().onResult(new ACRCloudResult(
                "{\"status\":{\"code\":0},\"metadata\":{\"music\":[" + MUSIC + ",{\"title\":\"Other\"}]}}"));
        assertFalse(MusicService.isRecognizing());
        Intent success = lastBroadcast(BROADCAST_UPDATE);
        assertEquals("success", success.getStringExtra("action"));
        // Compared through JSONObject.toString so both sides share org.json's formatting.
        assertEquals(new JSONObject(MUSIC).toString(), success.getStringExtra("data"));
        assertEquals("success", lastBroadcast(UPDATE).getStringExtra("action"));
        idle();
        assertEquals("Hello", main.titleView.getText().toString());
        assertEquals("ADELE", main.subtitleView.getText().toString());
        // Success also opens MainActivity with the same data in its extra.
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(success.getStringExtra("data"), opened.getStringExtra("data"));
    }

    @Test
    public void secondStartCancels() {
        MusicService.startRecognition(app);
        ServiceController<MusicService> controller = startSentService();
        assertTrue(MusicService.isRecognizing());

        // A start while recognizing cancels the run and finishes with the tap-to-listen text.
        controller.withIntent(new Intent(app, MusicService.class).putExtra("action", "start")).startCommand(0, 2);
        assertFalse(MusicService.isRecognizing());
        assertFalse(MusicService.recognizerClient.recognizing);
        Intent finished = lastBroadcast(BROADCAST_UPDATE);
        assertEquals("finished", finished.getStringExtra("action"));
        assertEquals(app.getString(R.string.tap_to_listen), finished.getStringExtra("data"));
    }

    @Test
    public void unmatchedRepliesFinishNotRecognized() {
        MusicService.startRecognition(app);
        MusicService service = startSentService().get();
        // A non-zero status, a reply without music, and text that is not JSON all end as not
        // recognized.
        String[] replies = {
                "{\"status\":{\"code\":1001},\"metadata\":{\"music\":[" + MUSIC + "]}}",
                "{\"status\":{\"code\":0},\"metadata\":{}}",
                "not json"};
        for (String reply : replies) {
            // Cleared per reply so lastBroadcast sees only this reply's broadcasts; the reply is
            // the assert message to name a failing case.
            shadowOf(app).clearBroadcastIntents();
            service.onResult(new ACRCloudResult(reply));
            Intent finished = lastBroadcast(BROADCAST_UPDATE);
            assertEquals(reply, "finished", finished.getStringExtra("action"));
            assertEquals(reply, app.getString(R.string.not_recognized), finished.getStringExtra("data"));
            assertEquals(reply, "finished", lastBroadcast(UPDATE).getStringExtra("action"));
        }
    }

    @Test
    public void finishedReachesMainScreen() {
        MainActivity activity = AppTest.start(app, true, null);
        MainFragment main = (MainFragment) AppTest.fragment(activity, "MainFragment");
        // A finished broadcast puts its data on the main screen as the title and stops the
        // service.
        app.sendBroadcast(new Intent(BROADCAST_UPDATE).setPackage(app.getPackageName())
                .putExtra("action", "finished").putExtra("data", "Nothing heard"));
        idle();
        assertEquals("Nothing heard", main.titleView.getText().toString());
        assertEquals(MusicService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void panelWithoutPermissionAsksToEnable() {
        placePanel(3);
        View panel = panel(3);
        // Without the microphone the panel shows its permission view and an enable button instead
        // of the result.
        assertEquals(View.VISIBLE, panel.findViewById(R.id.permission).getVisibility());
        assertEquals(View.GONE, panel.findViewById(R.id.result).getVisibility());
        assertEquals(app.getString(R.string.enable), text(panel, R.id.actionBt));
    }

    @Test
    public void panelListenStartsServiceAndShowsOutcome() {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        placePanel(5);
        View panel = panel(5);
        assertEquals(View.VISIBLE, panel.findViewById(R.id.result).getVisibility());
        assertEquals(app.getString(R.string.open_app), text(panel, R.id.actionBt));

        // The tap is read from a newly inflated panel, which shows the listening text.
        panel.findViewById(R.id.listen).performClick();
        idle();
        assertEquals(app.getString(R.string.listening), text(panel(5), R.id.result));
        startSentService();

        // A finished update addressed to the provider shows its text and hides the progress view.
        app.sendBroadcast(new Intent(app, MusicProvider.class).setAction(UPDATE)
                .putExtra("action", "finished").putExtra("data", "No match"));
        idle();
        assertEquals("No match", text(panel(5), R.id.result));
        assertEquals(View.GONE, panel(5).findViewById(R.id.progress).getVisibility());
        // Unlike success, finishing opens no activity.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
