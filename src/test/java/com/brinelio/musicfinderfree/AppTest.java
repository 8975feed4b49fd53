/*
 * Drives MainActivity under Robolectric from the launch intent, then checks which fragment the
 * platform FragmentManager holds under each tag and what screens, shared preferences, SongStore
 * and static ad, push and error-reporting state show. Static state is reset around each test: the
 * choreographer is paused, MobileAds.noFill cleared, and an added error adapter removed. Helpers
 * build the launch with an optional microphone grant and result JSON, idle the looper past pending
 * frames, and recreate an activity from saved state; RecognitionTest reuses start, fragment, data
 * and idle.
 */
package com.brinelio.musicfinderfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import app.storage.SongStore;
import app.ui.MainFragment;
import app.ui.PermissionFragment;
import app.ui.ResultFragment;

import com.brinelio.musicfinderfree.models.Song;
import com.brinelio.musicfinderfree.views.MainActivity;
import com.google.android.gms.ads.MobileAds;

import lib.push.PushService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

/**
 * The app's screens, started from the launcher activity as Android starts them.
 */
@RunWith(RobolectricTestRunner.class)
public class AppTest {
    /**
     * Recognition result in the JSON form the app takes as its data extra: title Hello, one
     * artist, and both a YouTube video id and a Spotify track id, so every result button is shown.
     */
    static final String SONG = "{\"title\":\"Hello\",\"artists\":[{\"name\":\"Adele\"}],"
            + "\"external_metadata\":{\"youtube\":{\"vid\":\"yt1\"},\"spotify\":{\"track\":{\"id\":\"sp1\"}}}}";

    Application app;

    @Before
    public void setUp() {
        // The listen button pulses for ever: frames wait for the clock instead of running at once.
        ShadowChoreographer.setPaused(true);
        // MobileAds.noFill is static, so it is cleared before each test; a test that sets it would
        // otherwise leave ads failing to fill in every later test of the run.
        MobileAds.noFill = false;
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // Cleared again afterwards because RecognitionTest starts the same activity and does not
        // reset noFill itself.
        MobileAds.noFill = false;
    }

    /**
     * Lets the main looper run past the next frames, whose layout passes hold posted tasks back.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * The app's private preferences file, named after the package plus .data; tests read and write
     * the adsRemoved flag and the times counter in it, and the app is seen to obey both.
     */
    static SharedPreferences data(Context context) {
        return context.getSharedPreferences(context.getPackageName() + ".data", Context.MODE_PRIVATE);
    }

    /**
     * Builds MainActivity from the package's launch intent as the launcher would, runs it through
     * create, start and resume, then idles; data, when not null, is the result JSON put in the
     * data extra.
     */
    static MainActivity start(Application app, boolean granted, String data) {
        // The grant must come before setup because the first screen is chosen during start:
        // without it PermissionFragment is shown, with it MainFragment.
        if (granted) shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (data != null) intent.putExtra("data", data);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    /**
     * Looks fragments up by tag in the platform FragmentManager, matching the android.app.Fragment
     * the app uses; null means that screen is not attached.
     */
    static Fragment fragment(MainActivity activity, String tag) {
        return activity.getFragmentManager().findFragmentByTag(tag);
    }

    @Test
    public void startShowsPermissionScreenWithoutMicrophoneAndSetsUpServices() {
        MainActivity activity = start(app, false, null);
        assertTrue(fragment(activity, "PermissionFragment") instanceof PermissionFragment);
        assertNull(fragment(activity, "MainFragment"));
        // Services are checked right after start: ads initialised with two test device ids in the
        // request configuration, push messages shown as notifications, and at least one error
        // adapter registered.
        assertTrue(MobileAds.initialized);
        assertEquals(2, MobileAds.requestConfiguration.testDeviceIds.size());
        assertEquals(PushService.DisplayOption.Notification, PushService.settings.displayOption);
        assertFalse(lib.report.core.ErrorReporter.adapters.isEmpty());
    }

    @Test
    public void startShowsMainScreenWithMicrophone() {
        MainActivity activity = start(app, true, null);
        assertTrue(fragment(activity, "MainFragment") instanceof MainFragment);
    }

    @Test
    public void grantTellsPanelAndShowsMainScreenAfterInterstitial() {
        MainActivity activity = start(app, false, null);
        PermissionFragment permission = (PermissionFragment) fragment(activity, "PermissionFragment");
        // With ads filling, the button is enabled at once; permissionButtonWaitsForAdOrFourSeconds
        // covers the case where they do not fill.
        assertTrue(permission.permissionButton.isEnabled());
        permission.permissionButton.performClick();
        // Robolectric records the platform permission request as an activity started for result,
        // so its request code and the request-permissions action can be read back.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(100, request.requestCode);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, request.intent.getAction());

        // The shadow grant comes before the callback so any permission check the app makes while
        // handling the result sees it granted.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        permission.onRequestPermissionsResult(100, new String[] {Manifest.permission.RECORD_AUDIO},
                new int[] {PackageManager.PERMISSION_GRANTED});
        // The first broadcast after granting carries the UPDATE action, the same one
        // RecognitionTest sends to the panel provider.
        assertEquals("com.brinelio.musicfinderfree.action.UPDATE",
                shadowOf(app).getBroadcastIntents().get(0).getAction());
        assertTrue(fragment(activity, "MainFragment") instanceof MainFragment);
        // The interstitial no longer loaded reads as it having been used on the way to the main
        // screen.
        assertFalse(permission.interstitial.isLoaded());
    }

    @Test
    public void refusalShowsToast() {
        MainActivity activity = start(app, false, null);
        PermissionFragment permission = (PermissionFragment) fragment(activity, "PermissionFragment");
        // A denied result leaves the permission screen in place and only shows a toast.
        permission.onRequestPermissionsResult(100, new String[] {Manifest.permission.RECORD_AUDIO},
                new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals(app.getString(R.string.needed_permission), ShadowToast.getTextOfLatestToast());
        assertNull(fragment(activity, "MainFragment"));
    }

    @Test
    public void permissionButtonWaitsForAdOrFourSeconds() {
        MobileAds.noFill = true;
        MainActivity activity = start(app, false, null);
        PermissionFragment permission = (PermissionFragment) fragment(activity, "PermissionFragment");
        assertFalse(permission.permissionButton.isEnabled());
        // Only after the full four seconds of looper time does the button turn on when no ad
        // fills.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
        assertTrue(permission.permissionButton.isEnabled());
    }

    @Test
    public void removedAdsSkipConsentAndAds() {
        // commit writes synchronously, so the flag is in place before the activity starts and
        // reads it.
        data(app).edit().putBoolean("adsRemoved", true).commit();
        MainActivity activity = start(app, false, null);
        // With ads removed the permission button does not wait for an ad, and no rewarded ad is
        // created.
        assertTrue(((PermissionFragment) fragment(activity, "PermissionFragment")).permissionButton.isEnabled());
        assertNull(activity.rewardedVideoAd);

        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // showInitialFragment picks the screen again, now finding the microphone granted; idle
        // lets the fragment transaction run.
        activity.showInitialFragment();
        idle();
        MainFragment main = (MainFragment) fragment(activity, "MainFragment");
        assertNull(main.interstitial);
        assertEquals(View.GONE, main.nativeCardView.getVisibility());
        assertFalse(activity.removeAdsItem.isVisible());
    }

    @Test
    public void resultShowsTitleArtistButtonsAndIsSavedOnce() {
        MainActivity activity = start(app, true, SONG);
        MainFragment main = (MainFragment) fragment(activity, "MainFragment");
        // The title shows as given while the artist shows in capitals; the store keeps the artist
        // as received.
        assertEquals("Hello", main.titleView.getText().toString());
        assertEquals("ADELE", main.subtitleView.getText().toString());
        assertEquals(View.VISIBLE, main.youtubeButton.getVisibility());
        assertEquals(View.VISIBLE, main.spotifyButton.getVisibility());

        // Delivering the same song again still leaves one stored entry, so a repeated result is
        // not saved twice.
        activity.onNewIntent(new Intent().putExtra("data", SONG));
        assertEquals(1, SongStore.loadSongs(app).size());
        assertEquals("Adele", SongStore.loadSongs(app).get(0).artist);
    }

    /**
     * Destroys the activity and builds it again from its saved state, as a rotation does.
     */
    static ActivityController<MainActivity> recreate(ActivityController<MainActivity> controller) {
        Bundle state = new Bundle();
        controller.saveInstanceState(state).pause().stop().destroy();
        controller = Robolectric.buildActivity(MainActivity.class, controller.getIntent()).setup(state);
        idle();
        return controller;
    }

    @Test
    public void recreationKeepsScreenAndResultWithoutToastOrSecondSave() {
        // This test keeps its own ActivityController because recreate needs one, not the activity
        // that start returns.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("data", SONG)).setup();
        // The screen turns a minute after the song was saved.
        List<Song> songs = SongStore.loadSongs(app);
        songs.get(0).time -= 60000;
        // The shifted list is written back so the recreated activity sees the older time.
        SongStore.saveSongs(app, songs);
        controller = recreate(controller);
        assertEquals("Hello", ((MainFragment) fragment(controller.get(), "MainFragment")).titleView.getText().toString());
        // One entry after recreation shows that restoring the result, with the data extra
        // delivered again, added nothing even though the stored entry is now older.
        assertEquals(1, SongStore.loadSongs(app).size());

        // Second part: a fresh activity with no data, where the history screen must survive
        // recreation under its SongListFragment tag and keep home-up on.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(controller.get()).clickMenuItem(R.id.history);
        controller = recreate(controller);
        assertTrue(fragment(controller.get(), "SongListFragment") instanceof ResultFragment);
        assertTrue(controller.get().homeUpEnabled);
        // Back from history and one more recreation, then none of the rebuilds may have raised a
        // toast.
        controller.get().onBackPressed();
        controller = recreate(controller);
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void buttonsShowOnlyForIdsPresent() {
        MainActivity activity = start(app, true,
                "{\"title\":\"A\",\"artists\":[{\"name\":\"B\"}],\"external_metadata\":{\"youtube\":{\"vid\":\"v\"}}}");
        MainFragment main = (MainFragment) fragment(activity, "MainFragment");
        // YouTube id only: its button shows, Spotify's is gone, and the metadata area stays
        // visible while any service id exists.
        assertEquals(View.VISIBLE, main.youtubeButton.getVisibility());
        assertEquals(View.GONE, main.spotifyButton.getVisibility());
        assertEquals(View.VISIBLE, main.metadataView.getVisibility());

        // An empty external_metadata object hides the whole metadata area.
        activity.onNewIntent(new Intent().putExtra("data",
                "{\"title\":\"A\",\"artists\":[{\"name\":\"B\"}],\"external_metadata\":{}}"));
        // Looked up again rather than reusing main, so the check holds whether or not the new
        // intent replaces the fragment.
        main = (MainFragment) fragment(activity, "MainFragment");
        assertEquals(View.GONE, main.metadataView.getVisibility());
    }

    @Test
    public void badResultShowsNotRecognizedAndReportsError() {
        // Collects every reported message, each followed by a semicolon, through an adapter added
        // to the static reporter list.
        final StringBuilder reported = new StringBuilder();
        lib.report.core.ErrorReporter.addAdapter(new lib.report.core.ReportAdapter() {
            @Override
            public void logError(Throwable error, String message) {
                reported.append(message).append(';');
            }
        });
        // An empty artists array is not a result: a not-recognized toast shows and nothing is
        // stored.
        start(app, true, "{\"title\":\"A\",\"artists\":[]}");
        assertEquals(app.getString(R.string.not_recognized), ShadowToast.getTextOfLatestToast());
        assertTrue(SongStore.loadSongs(app).isEmpty());

        // A result with no youtube object still shows, but the missing key is reported through
        // ErrorReporter with a JSONException message.
        start(app, true, "{\"title\":\"A\",\"artists\":[{\"name\":\"B\"}],\"external_metadata\":{}}");
        assertTrue(reported.toString().contains("JSONException getting youtube metadata"));
        // Removes the adapter added above, taken as the last in the static list, so later tests in
        // the run do not keep appending to this builder.
        lib.report.core.ErrorReporter.adapters.remove(lib.report.core.ErrorReporter.adapters.size() - 1);
    }

    @Test
    public void youtubeAndSpotifyOpenWithTheirIds() {
        MainActivity activity = start(app, true, SONG);
        MainFragment main = (MainFragment) fragment(activity, "MainFragment");
        // adsRemoved makes shouldShowAd false, as the interstitial test shows, so no interstitial
        // can come between a tap and the link it opens.
        data(app).edit().putBoolean("adsRemoved", true).commit();

        // By default Robolectric does not check that a started intent resolves, so the first tap
        // starts the vnd.youtube app link.
        main.youtubeButton.performClick();
        assertEquals("vnd.youtube:yt1", shadowOf(app).getNextStartedActivity().getDataString());
        // With checking on and only the web watch link resolvable, the app link has no handler and
        // the tap falls back to the web link.
        shadowOf(app).checkActivities(true);
        Intent watch = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("http://www.youtube.com/watch?v=yt1"));
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(watch, new android.content.pm.ResolveInfo());
        main.youtubeButton.performClick();
        assertEquals("http://www.youtube.com/watch?v=yt1", shadowOf(app).getNextStartedActivity().getDataString());
        // Checking is turned back off so the Spotify intents start without resolve entries.
        shadowOf(app).checkActivities(false);

        // Spotify opens its web track link until a package named com.spotify.music is installed,
        // then its own spotify:track URI.
        main.spotifyButton.performClick();
        assertEquals("https://open.spotify.com/track/sp1", shadowOf(app).getNextStartedActivity().getDataString());
        PackageInfo spotify = new PackageInfo();
        spotify.packageName = "com.spotify.music";
        shadowOf(app.getPackageManager()).installPackage(spotify);
        main.spotifyButton.performClick();
        assertEquals("spotify:track:sp1", shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void interstitialShowsFromSecondTapAndRunsTheTappedAction() {
        MainActivity activity = start(app, true, SONG);
        MainFragment main = (MainFragment) fragment(activity, "MainFragment");
        // The interstitial is loaded at start, but the first tap does not show it.
        assertTrue(main.interstitial.isLoaded());

        main.youtubeButton.performClick();
        // times counts taps: the first tap leaves 1 and the ad unused, the second shows the ad and
        // resets times to 0, and each tapped link still opens.
        assertEquals(1, data(app).getInt("times", -1));
        assertTrue(main.interstitial.isLoaded());
        assertEquals("vnd.youtube:yt1", shadowOf(app).getNextStartedActivity().getDataString());

        main.spotifyButton.performClick();
        assertEquals(0, data(app).getInt("times", -1));
        assertFalse(main.interstitial.isLoaded());
        assertEquals("https://open.spotify.com/track/sp1", shadowOf(app).getNextStartedActivity().getDataString());

        // idle runs whatever the shown ad left posted before the preferences are edited.
        idle();
        data(app).edit().putBoolean("adsRemoved", true).putInt("times", 5).commit();
        // With adsRemoved set, shouldShowAd returns false yet still counts the call: times goes
        // from 5 to 6.
        assertFalse(main.shouldShowAd());
        assertEquals(6, data(app).getInt("times", -1));
    }

    @Test
    public void historyListsRemovesAndReturns() {
        // Two songs are stored before start and history lists them in stored order; the third Song
        // argument is not shown on screen.
        SongStore.addSong(app, new Song("One", "First", 1000));
        SongStore.addSong(app, new Song("Two", "Second", 100000));
        MainActivity activity = start(app, true, null);
        shadowOf(activity).clickMenuItem(R.id.history);

        ResultFragment history = (ResultFragment) fragment(activity, "SongListFragment");
        assertTrue(activity.homeUpEnabled);
        ListView list = history.listView;
        // A ListView creates child rows only on layout, so it is measured and laid out at 320 by
        // 400 before getChildAt can return a row.
        list.measure(0, 0);
        list.layout(0, 0, 320, 400);
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getChildAt(0);
        assertEquals("One", ((TextView) row.findViewById(android.R.id.text1)).getText().toString());
        assertEquals("First", ((TextView) row.findViewById(android.R.id.text2)).getText().toString());

        // The listener is called directly with position 0; it removes One from both the adapter
        // and the store, leaving Two first.
        list.getOnItemLongClickListener().onItemLongClick(list, row, 0, 0);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Two", SongStore.loadSongs(app).get(0).title);

        // Back leaves history: home-up turns off, MainFragment returns and the history fragment is
        // gone.
        activity.onBackPressed();
        assertFalse(activity.homeUpEnabled);
        assertTrue(fragment(activity, "MainFragment") instanceof MainFragment);
        assertNull(fragment(activity, "SongListFragment"));

        // A result arriving while history is open closes history and shows the song on the main
        // screen.
        shadowOf(activity).clickMenuItem(R.id.history);
        activity.onNewIntent(new Intent().putExtra("data", SONG));
        assertNull(fragment(activity, "SongListFragment"));
        assertEquals("Hello", ((MainFragment) fragment(activity, "MainFragment")).titleView.getText().toString());
    }

    @Test
    public void aboutDialogOpensLinksAndConsent() {
        MainActivity activity = start(app, true, null);
        // About dialog: the two link rows each start a view intent with their address, and the
        // consent row closes the dialog and opens a consent alert.
        shadowOf(activity).clickMenuItem(R.id.about);
        assertTrue(activity.aboutDialog.isShowing());

        activity.aboutDialog.findViewById(R.id.privacy).performClick();
        assertEquals("https://developer.example/privacy/", shadowOf(app).getNextStartedActivity().getDataString());
        activity.aboutDialog.findViewById(R.id.acrcloud).performClick();
        assertEquals("https://www.acrcloud.com", shadowOf(app).getNextStartedActivity().getDataString());

        activity.aboutDialog.findViewById(R.id.consent).performClick();
        assertFalse(activity.aboutDialog.isShowing());
        AlertDialog consent = ShadowAlertDialog.getLatestAlertDialog();
        // Choosing the negative button and idling gives a toast saying the change applies on the
        // next restart.
        consent.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals("Changes will apply on next app restart", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rewardRemovesAds() {
        MainActivity activity = start(app, true, null);
        MainFragment main = (MainFragment) fragment(activity, "MainFragment");
        // Menu remove-ads, then the positive button of the offer dialog; after idle lets the
        // reward arrive, the flag is stored, the menu item and native card hide, and an
        // ads-removed toast shows.
        shadowOf(activity).clickMenuItem(R.id.menu_remove_ads);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertTrue(data(app).getBoolean("adsRemoved", false));
        assertFalse(activity.removeAdsItem.isVisible());
        assertEquals(View.GONE, main.nativeCardView.getVisibility());
        assertEquals(app.getString(R.string.ads_removed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rewardNotLoadedSaysNotReady() {
        // With noFill no rewarded ad loads, so asking to show one only toasts not ready and leaves
        // the flag false.
        MobileAds.noFill = true;
        MainActivity activity = start(app, true, null);
        activity.showRewardedAd();
        assertEquals(app.getString(R.string.ad_not_ready), ShadowToast.getTextOfLatestToast());
        assertFalse(data(app).getBoolean("adsRemoved", false));
    }

    @Test
    public void nativeCardFilledFromLoadedAdOrHiddenOnFailure() {
        MainActivity activity = start(app, true, null);
        MainFragment main = (MainFragment) fragment(activity, "MainFragment");
        // A filled native ad makes the card visible and copies headline, body and call to action
        // into its text views; icon and rating are hidden for this ad, and the ad view is bound to
        // the same ad object.
        assertNotNull(main.nativeAd);
        assertEquals(View.VISIBLE, main.nativeCardView.getVisibility());
        assertEquals(main.nativeAd.getHeadline(),
                ((TextView) main.rootView.findViewById(R.id.adHeadline)).getText().toString());
        assertEquals(main.nativeAd.getBody(),
                ((TextView) main.rootView.findViewById(R.id.adDescription)).getText().toString());
        assertEquals(main.nativeAd.getCallToAction(),
                ((TextView) main.rootView.findViewById(R.id.adAction)).getText().toString());
        assertEquals(View.GONE, main.rootView.findViewById(R.id.adIcon).getVisibility());
        assertEquals(View.GONE, main.rootView.findViewById(R.id.rating).getVisibility());
        assertEquals(main.nativeAd, main.nativeAdView.nativeAd);

        // Reloading with noFill hides the card once the failure is delivered on idle.
        MobileAds.noFill = true;
        main.loadNativeAd();
        idle();
        assertEquals(View.GONE, main.nativeCardView.getVisibility());
    }
}
