/*
 * Drives the main listening screen: a pulsing listen button, the start of recognition through a
 * broadcast and MusicService, and the display of a recognized song's title, artist and YouTube and
 * Spotify links parsed from JSON. A result can arrive as the "data" argument, from saved instance
 * state, or through a package-local broadcast handled by handleServiceResult. Each user action
 * first goes through shouldShowAd, which counts taps in shared preferences. When an interstitial
 * is shown, the action code stored in adAction runs from the ad's close listener instead of at
 * once. Ads load only after the consent callback supplies network extras, and only while the
 * "adsRemoved" preference is false.
 */
package app.ui;

import app.reporting.ErrorReporter;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import ads.consent.ConsentManager;

import app.storage.Logger;
import app.storage.SongStore;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.formats.AdChoicesView;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.brinelio.musicfinderfree.R;
import com.brinelio.musicfinderfree.edge.MusicProvider;
import com.brinelio.musicfinderfree.helpers.MusicService;
import com.brinelio.musicfinderfree.models.Song;
import com.brinelio.musicfinderfree.views.MainActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Main view. Shown when a result is present and also when no result is available.
 */
public class MainFragment extends Fragment {
    public Animation zoomInAnimation, zoomOutAnimation;
    /**
     * 0 while the zoom-in half of the pulse runs, 1 while the zoom-out half runs. The animation
     * start listeners set it, and the stop and listening methods read it to decide which animation
     * to cancel. It starts at 1 because setupAnimations begins with zoom-out.
     */
    public int animPhase = 1;
    public TextView titleView, subtitleView;
    public View progressView, metadataView, youtubeButton, spotifyButton, listenButton, nativeCardView;
    /**
     * Raw recognition JSON and the YouTube video id and Spotify track id taken from it. All three
     * are written in onSaveInstanceState and restored in onCreateView, so the buttons still work
     * after recreation.
     */
    public String resultJson, youtubeVid, spotifyTrack;
    public InterstitialAd interstitial;
    /**
     * Action run by the interstitial's close listener: 2 opens history, 3 opens YouTube, 4 opens
     * Spotify, and any other value, including the initial 0, starts listening.
     */
    public int adAction = 0;
    /**
     * Network extras attached to every ad request. It stays an empty bundle until the consent
     * callback replaces it.
     */
    public Bundle adExtras = new Bundle();
    /**
     * Created once in onStart and reused. It is registered in each onStart and unregistered in
     * each onStop.
     */
    public BroadcastReceiver updateReceiver;
    public View rootView;
    public UnifiedNativeAdView nativeAdView;
    /**
     * Set only by the native ad load callback and destroyed in onDestroy.
     */
    public UnifiedNativeAd nativeAd;

    public MainFragment() {

    }

    /**
     * The result JSON travels as the "data" argument. When there is no saved state, onCreateView
     * reads it and shows it with saveSong true, so the song is stored in history.
     */
    public static MainFragment newInstance(String data) {
        Bundle bundle = new Bundle();
        bundle.putString("data", data);
        MainFragment fragment = new MainFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    public void hideNativeCard() {
        if (isAdded()) {
            nativeCardView.setVisibility(View.GONE);
        }
    }

    public final void stopListeningAnimation() {
        if (!isAdded()) {
            return;
        }

        progressView.setVisibility(View.GONE);

        // Idle pulse is 3000 ms per half, against 500 ms in showListeningState, so the button
        // pulses slowly at rest and quickly while listening. The durations are set before the
        // restart below so the next half uses them.
        zoomInAnimation.setDuration(3000);
        zoomOutAnimation.setDuration(3000);

        // Cancelling the running half invokes its end listener, which starts the opposite half on
        // the button, so the pulse keeps going at the new speed instead of stopping.
        if (animPhase == 0) {
            zoomInAnimation.cancel();
            zoomInAnimation.reset();
        } else {
            zoomOutAnimation.cancel();
            zoomOutAnimation.start();
        }
    }

    public final void startListening(){
        // Explicit broadcast to MusicProvider, tagged with action "loading" and limited to the
        // app's package, sent before recognition starts.
        Intent updateIntent = new Intent(getContext(), MusicProvider.class);
        updateIntent.setAction("com.brinelio.musicfinderfree.action.UPDATE");
        updateIntent.setPackage("com.brinelio.musicfinderfree");
        updateIntent.putExtra("action", "loading");
        getContext().sendBroadcast(updateIntent);

        showListeningState();

        // Results come back as BROADCAST_UPDATE intents to the receiver registered in onStart,
        // which passes them to handleServiceResult.
        MusicService.startRecognition(getContext());
    }

    /**
     * Also called when the service broadcasts "start". It shows the spinner, hides the artist and
     * link rows, and switches the pulse to 500 ms halves.
     */
    public final void showListeningState() {
        if (!isAdded()) {
            return;
        }

        progressView.setVisibility(View.VISIBLE);

        subtitleView.setVisibility(View.GONE);
        metadataView.setVisibility(View.GONE);

        titleView.setText(getString(R.string.listening));

        zoomInAnimation.setDuration(500);
        zoomOutAnimation.setDuration(500);

        if (animPhase == 0) {
            zoomInAnimation.cancel();
            zoomInAnimation.reset();
        } else {
            zoomOutAnimation.cancel();
            zoomOutAnimation.start();
        }
    }

    /**
     * Parses resultJson, records the song in history when saveSong is set, then fills the views.
     * Bad JSON, a missing title, an empty artists array or missing external_metadata all end in
     * the not-recognized toast. By then the song may already be saved and the title shown.
     */
    public final void showResult(boolean saveSong) {
        // Runs before parsing, so the spinner and fast pulse end even when the JSON turns out to
        // be unusable.
        stopListeningAnimation();

        String title, artist;

        try {
            JSONObject jsonObject = new JSONObject(resultJson);
            title = jsonObject.getString("title");
            JSONArray artists = jsonObject.getJSONArray("artists");
            // An empty artists array makes getJSONObject(0) throw, so control jumps to the outer
            // catch before anything is saved or displayed.
            artist = artists.getJSONObject(0).getString("name");

            // Restores from saved state pass false, so recreating the fragment does not add the
            // same result to history again.
            if (saveSong) {
                Song song = new Song(title, artist, System.currentTimeMillis());
                SongStore.addSong(getContext(), song);
            }

            titleView.setText(title);
            subtitleView.setVisibility(View.VISIBLE);
            subtitleView.setText(artist.toUpperCase());

            JSONObject meta = jsonObject.getJSONObject("external_metadata");

            // Cleared first so an id from an earlier result cannot carry into this one and keep
            // the metadata row visible.
            youtubeVid = null;
            spotifyTrack = null;

            // Each service has its own try. A missing youtube or spotify block only hides that one
            // button, and the outer not-recognized catch is not reached.
            try {
                JSONObject youtube = meta.getJSONObject("youtube");
                youtubeVid = youtube.getString("vid");
                youtubeButton.setVisibility(View.VISIBLE);
                youtubeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onYoutubeClicked();
                    }
                });
            } catch (JSONException e) {
                ErrorReporter.report(e, "JSONException getting youtube metadata");
                youtubeButton.setVisibility(View.GONE);
            }

            try {
                JSONObject spotify = meta.getJSONObject("spotify");
                JSONObject track = spotify.getJSONObject("track");
                spotifyTrack = track.getString("id");
                spotifyButton.setVisibility(View.VISIBLE);
                spotifyButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onSpotifyClicked();
                    }
                });
            } catch (JSONException e) {
                ErrorReporter.report(e, "JSONException getting spotify metadata");
                spotifyButton.setVisibility(View.GONE);
            }

            // The metadata row shows when at least one id was found. For example, YouTube present
            // and Spotify absent gives a visible row holding only the YouTube button.
            if (youtubeVid == null && spotifyTrack == null) {
                metadataView.setVisibility(View.GONE);
            } else {
                metadataView.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            ErrorReporter.report(e, "Exception");
            Toast.makeText(getActivity(), R.string.not_recognized, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Must run before setupAnimations and showResult, since both use the views bound here, above
     * all listenButton.
     */
    public final void bindViews(View view) {
        titleView = view.findViewById(R.id.result);
        subtitleView = view.findViewById(R.id.subtitle);
        progressView = view.findViewById(R.id.progress);
        metadataView = view.findViewById(R.id.metadata);
        youtubeButton = view.findViewById(R.id.youtube);
        spotifyButton = view.findViewById(R.id.spotify);
        listenButton = view.findViewById(R.id.listen);

        listenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onListenClicked();
            }
        });

        nativeCardView = view.findViewById(R.id.nativeCard);
        nativeAdView = view.findViewById(R.id.nativeAd);
    }

    /**
     * Called only from the consent callback, so adExtras is already set for this request and for
     * the native ad request that loadNativeAd makes at the end.
     */
    public final void setupInterstitial() {
        interstitial = new InterstitialAd(getActivity());
        interstitial.setAdUnitId(getString(R.string.interstitial_action));
        interstitial.setAdListener(new AdListener() {
            // The user's deferred action runs after the ad closes. A new ad is then requested so a
            // later action can show one.
            @Override public void onAdClosed() {
                switch (adAction) {
                    case 2: {
                        openHistory();
                        break;
                    }

                    case 3: {
                        openYoutube();
                        break;
                    }

                    case 4: {
                        openSpotify();
                        break;
                    }

                    // Covers adAction 0, set by onListenClicked, and any value not listed above.
                    default: {
                        startListening();
                        break;
                    }
                }

                AdRequest adRequest = new AdRequest.Builder()
                        .addNetworkExtrasBundle(AdMobAdapter.class, adExtras)
                        .build();
                interstitial.loadAd(adRequest);
            }
        });

        AdRequest adRequest = new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, adExtras)
                .build();
        interstitial.loadAd(adRequest);

        loadNativeAd();
    }

    /**
     * The two end listeners start each other on listenButton, forming an endless zoom-out, zoom-in
     * pulse. The start listeners record which half is running in animPhase.
     */
    public final void setupAnimations() {
        zoomInAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.zoomin);
        zoomOutAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.zoomout);

        zoomInAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                animPhase = 0;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                listenButton.startAnimation(zoomOutAnimation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        zoomOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                animPhase = 1;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                listenButton.startAnimation(zoomInAnimation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        listenButton.startAnimation(zoomOutAnimation);
    }

    /**
     * Needs rootView from onCreateView and nativeAd from the load callback. It is called only from
     * that callback, after both are set.
     */
    public final void populateNativeAd() {
        nativeCardView.setVisibility(View.VISIBLE);

        TextView adHeadline = rootView.findViewById(R.id.adHeadline);
        TextView adDescription = rootView.findViewById(R.id.adDescription);
        Button adCallToAction = rootView.findViewById(R.id.adAction);
        ImageView adIcon = rootView.findViewById(R.id.adIcon);
        RatingBar rating = rootView.findViewById(R.id.rating);
        AdChoicesView choices = rootView.findViewById(R.id.adChoices);


        adHeadline.setText(nativeAd.getHeadline());
        adDescription.setText(nativeAd.getBody());
        adCallToAction.setText(nativeAd.getCallToAction());

        // Icon and star rating are optional in a native ad. When either is null, its view is
        // hidden instead of left showing old content.
        if (nativeAd.getIcon() != null) {
            adIcon.setVisibility(View.VISIBLE);
            adIcon.setImageDrawable(nativeAd.getIcon().getDrawable());
            adIcon.setBackground(null);
        } else {
            adIcon.setVisibility(View.GONE);
        }

        if (nativeAd.getStarRating() != null) {
            rating.setVisibility(View.VISIBLE);
            rating.setRating(nativeAd.getStarRating().floatValue());
        } else {
            rating.setVisibility(View.GONE);
        }

        // Each asset view is registered with the ad view before setNativeAd, so the SDK links
        // these views to the ad it receives.
        nativeAdView.setHeadlineView(adHeadline);
        nativeAdView.setBodyView(adDescription);
        nativeAdView.setCallToActionView(adCallToAction);
        nativeAdView.setIconView(adIcon);
        nativeAdView.setStarRatingView(rating);
        nativeAdView.setAdChoicesView(choices);


        nativeAdView.setNativeAd(nativeAd);
    }

    /**
     * Needs the host activity to be MainActivity. It opens ResultFragment under the tag
     * "SongListFragment" and enables the home button first.
     */
    public final void openHistory() {
        if (isAdded()) {
            ResultFragment fragment = new ResultFragment();

            ((MainActivity)getActivity()).enableHomeButton();
            ((MainActivity)getActivity()).replaceFragment(fragment, "SongListFragment");
        }
    }

    public final void openSpotify() {
        if (!isAdded()) {
            return;
        }

        PackageManager packageManager = getContext().getPackageManager();

        boolean installed;
        try {
            // getPackageInfo throws NameNotFoundException when the package is absent. The code
            // uses that exception as its check for whether the Spotify app is installed.
            packageManager.getPackageInfo("com.spotify.music", 0);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }

        // An installed Spotify app gets a spotify:track: URI with this app as referrer. Otherwise
        // the open.spotify.com web URL opens in whatever handles it.
        if (installed) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("spotify:track:" + spotifyTrack));
            intent.putExtra(Intent.EXTRA_REFERRER, Uri.parse("android-app://" + getContext().getPackageName()));
            startActivity(intent);
        } else {
            String spotifyUrl = "https://open.spotify.com/track/" + spotifyTrack;
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(spotifyUrl));
            startActivity(intent);
        }
    }

    public final void openYoutube() {
        if (!isAdded()) {
            return;
        }

        // The vnd.youtube: app URI is tried first. If no activity can handle it, the youtube.com
        // web URL is started instead.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + youtubeVid));
        Intent backup = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/watch?v=" + youtubeVid));
        try {
            getContext().startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            getContext().startActivity(backup);
        }
    }

    /**
     * Re-checks adsRemoved and ad readiness. Returning true means the interstitial is now showing
     * and the caller's action will run from onAdClosed.
     */
    public final boolean showInterstitialIfReady() {
        SharedPreferences prefs = getContext().getSharedPreferences(getContext().getPackageName() + ".data", Context.MODE_PRIVATE);
        boolean adsRemoved = prefs.getBoolean("adsRemoved", false);

        if (!adsRemoved && interstitial != null && interstitial.isLoaded()) {
            interstitial.show();
            return true;
        } else {
            return false;
        }
    }

    /**
     * The four user actions share one pattern. If shouldShowAd allows it, the action code goes
     * into adAction and an interstitial is shown, and the action runs after the ad closes.
     * Otherwise the action runs at once.
     */
    public final void onHistorySelected() {
        if (shouldShowAd()) {
            adAction = 2;

            if (showInterstitialIfReady()) {
                return;
            }
        }

        openHistory();
    }

    public final void onListenClicked() {
        // While recognition is running, no tap is counted and no ad is considered; startListening
        // is simply called again.
        if (!MusicService.isRecognizing()) {
            if (shouldShowAd()) {
                adAction = 0;

                if (showInterstitialIfReady()) {
                    return;
                }
            }
        }

        startListening();
    }

    public final void onSpotifyClicked() {
        if (shouldShowAd()) {
            adAction = 4;

            if (showInterstitialIfReady()) {
                return;
            }
        }

        openSpotify();
    }

    public final void onYoutubeClicked() {
        if (shouldShowAd()) {
            adAction = 3;

            if (showInterstitialIfReady()) {
                return;
            }
        }

        openYoutube();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so menu taps, such as the history item, reach onOptionsItemSelected.
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Kept in a field because populateNativeAd later looks up the ad asset views through it.
        rootView = inflater.inflate(R.layout.fragment_main, container, false);
        if (!isAdded()) {
            // Fragment is no longer added to its parent Activity
            return rootView;
        }
        // bindViews must come before setupAnimations, because the animations start on listenButton
        // at once.
        bindViews(rootView);
        setupAnimations();

        // After recreation, the result fields come back from the bundle written in
        // onSaveInstanceState and are shown again without saving the song twice. Otherwise the
        // result comes from the "data" argument. Nothing is shown when there is no result.
        if (savedInstanceState != null) {
            adAction = savedInstanceState.getInt("adAction");
            resultJson = savedInstanceState.getString("data");
            youtubeVid = savedInstanceState.getString("ytVid");
            spotifyTrack = savedInstanceState.getString("spotyTrack");
            if (resultJson != null) {
                showResult(false);
            }
        } else {
            String data = null;
            if (getArguments() != null) {
                data = getArguments().getString("data");
            }

            resultJson = data;

            if (resultJson != null) {
                showResult(true);
            }
        }

        SharedPreferences prefs = getContext().getSharedPreferences(getContext().getPackageName() + ".data", Context.MODE_PRIVATE);
        boolean adsRemoved = prefs.getBoolean("adsRemoved", false);

        // With ads removed, no consent is requested and no ad is ever loaded, so interstitial
        // stays null and shouldShowAd always returns false.
        if (!adsRemoved) {
            new ConsentManager().requestConsent(getActivity(), new ConsentManager.ConsentCallback() {
                @Override
                public void onResult(Bundle extras) {
                    // The consent result can arrive after the fragment has left its activity. In
                    // that case nothing is loaded.
                    if (!isAdded()) return;
                    // Assigned before setupInterstitial because every ad request built there reads
                    // adExtras.
                    adExtras = extras;
                    setupInterstitial();
                }
            });
        } else {
            hideNativeCard();
        }

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (nativeAd != null) {
            nativeAd.destroy();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.history) {
            onHistorySelected();
        }

        // Returns the superclass result even for the history item, so the tap is not reported as
        // consumed here.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("adAction", adAction);
        outState.putString("data", resultJson);
        outState.putString("ytVid", youtubeVid);
        outState.putString("spotyTrack", spotifyTrack);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Built only once. Later onStart calls re-register this same instance, which onStop can
        // then unregister.
        if (updateReceiver == null) {
            updateReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    Logger.log("main fragment broadcast receive");

                    if (!isAdded()) {
                        return;
                    }

                    if (intent.getAction() == null) {
                        return;
                    }

                    if (intent.getAction().equals("com.brinelio.musicfinderfree.action.BROADCAST_UPDATE")) {
                        handleServiceResult(intent);
                    }
                }
            };
        }

        if (isAdded()) {
            IntentFilter filter = new IntentFilter("com.brinelio.musicfinderfree.action.BROADCAST_UPDATE");
            // Not exported, so only broadcasts from within this app reach the receiver.
            ContextCompat.registerReceiver(getContext(), updateReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
            Logger.log("registerReceiver");
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        if (updateReceiver != null && isAdded()) {
            // Unregistering a receiver that is not registered throws IllegalArgumentException, for
            // example when onStart skipped registration because the fragment was not added.
            try {
                getContext().unregisterReceiver(updateReceiver);
                Logger.log("unregisterReceiver");
            } catch (Exception ex) {
                Logger.logException(ex);
            }
        }
    }

    /**
     * Counts user actions in the "times" preference. An ad is allowed from the second action on,
     * and only once one is loaded. Example: stored 0 becomes 1, so no ad and 1 is stored. Next
     * call, times is 2; if the interstitial is loaded, it returns true and 0 is stored, otherwise
     * 2 is stored and the count keeps rising until an ad is ready.
     */
    public final boolean shouldShowAd() {
        SharedPreferences prefs = getActivity().getSharedPreferences(getActivity().getPackageName() + ".data", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        int times = prefs.getInt("times", 0) + 1;
        boolean adsRemoved = prefs.getBoolean("adsRemoved", false);
        boolean shouldShow = times >= 2 && !adsRemoved && interstitial != null && interstitial.isLoaded();

        if (shouldShow) {
            editor.putInt("times", 0);
        } else {
            editor.putInt("times", times);
        }

        editor.apply();

        return shouldShow;
    }

    /**
     * Reached only through setupInterstitial, so it runs after consent and only when ads are not
     * removed. It asks for landscape media.
     */
    public final void loadNativeAd() {

        AdLoader.Builder builder = new AdLoader.Builder(getContext(), getString(R.string.native_ad));
        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd ad) {
                if (!MainFragment.this.isAdded()) {
                    return;
                }

                nativeAd = ad;
                populateNativeAd();
            }
        });

        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                if (!MainFragment.this.isAdded()) {
                    return;
                }

                // On failure the native card is hidden, so no empty placeholder stays on screen.
                nativeCardView.setVisibility(View.GONE);
            }
        }).withNativeAdOptions(new NativeAdOptions.Builder()
                .setMediaAspectRatio(NativeAdOptions.NATIVE_MEDIA_ASPECT_RATIO_LANDSCAPE)
                .build()).build();

        adLoader.loadAd(new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, adExtras)
                .build());
    }

    /**
     * Handles the service's update broadcasts keyed by the "action" extra. A null action, or any
     * value other than the three cases, does nothing.
     */
    public final void handleServiceResult(Intent intent) {
        String action = intent.getStringExtra("action");
        Logger.log("main fragment handle result " + action);

        if (action == null) {
            return;
        }

        switch (action) {
            case "start": {
                showListeningState();
                break;
            }

            case "finished": {
                stopListeningAnimation();
                // For "finished", the "data" extra, when present, is shown as the title after the
                // animation stops.
                String error = intent.getStringExtra("data");
                if (error != null) {
                    titleView.setText(error);
                }

                if (isAdded()) {
                    getContext().stopService(new Intent(getContext(), MusicService.class));
                }

                // falls through to the result handling
            }

            case "success": {
                // The "data" extra becomes the new result and is stored in history by
                // showResult(true).
                resultJson = intent.getStringExtra("data");
                showResult(true);

                if (isAdded()) {
                    getContext().stopService(new Intent(getContext(), MusicService.class));
                }

                break;
            }
        }
    }
}
