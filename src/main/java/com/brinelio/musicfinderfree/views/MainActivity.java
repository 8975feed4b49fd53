/*
 * Hosts the app's screens as fragments in one container. It picks the first screen from the
 * launching intent and the microphone permission, and switches to a result screen when an intent
 * carries a "data" extra. Unless the "adsRemoved" flag in the package's private ".data"
 * preferences is set, it requests consent and then loads a rewarded video ad with the returned
 * extras. Earning the reward sets that flag, hides the remove-ads menu item and tells MainFragment
 * to hide its native card. The homeUpEnabled flag ties the action bar's Up button to back
 * handling.
 */
package com.brinelio.musicfinderfree.views;

import app.ui.MainFragment;
import app.ui.PermissionFragment;
import ads.consent.ConsentManager;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.brinelio.musicfinderfree.R;

/**
 * The main activity for all fragment.
 */

public class MainActivity extends AppCompatActivity {

  /**
   * Kept so the consent button can dismiss it and onDestroy can close it if it is still showing.
   */
  public AlertDialog aboutDialog;
  /**
   * Set in onCreateOptionsMenu and null before the menu exists, so the reward callback checks it
   * before hiding it.
   */
  public MenuItem removeAdsItem;
  public RewardedVideoAd rewardedVideoAd;
  /**
   * Set only by enableHomeButton and cleared by disableHomeButton; onBackPressed reads it to
   * decide between a fresh MainFragment and the default back action.
   */
  public boolean homeUpEnabled;
  /**
   * Empty until the consent callback replaces it; sent as network extras with every rewarded ad
   * request.
   */
  public Bundle adExtras = new Bundle();

  /**
   * Gives an empty body to every listener callback except onRewarded, so a subclass only has to
   * supply that one.
   */
  public static abstract class BaseRewardedAdListener implements RewardedVideoAdListener {

    @Override
    public void onRewardedVideoAdLoaded() {

    }

    @Override
    public void onRewardedVideoAdOpened() {

    }

    @Override
    public void onRewardedVideoStarted() {

    }

    @Override
    public void onRewardedVideoAdClosed() {

    }

    @Override
    public void onRewardedVideoAdLeftApplication() {

    }

    @Override
    public void onRewardedVideoCompleted() {

    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int i) {

    }
  }

  /**
   * This method replaces existing fragment with new ones.
   *
   * @param fragment the fragment to replace.
   * @param tag      the tag of the fragment.
   */
  public void replaceFragment(Fragment fragment, String tag) {
    // Runs the transaction synchronously, and allowing state loss lets it run even after state has
    // been saved, for example from onNewIntent. No back stack entry is added.
    getSupportFragmentManager()
            .beginTransaction()
            .replace(R.id.container, fragment, tag)
            .commitNowAllowingStateLoss();
  }

  /**
   * This method creates and shows the about dialog.
   */
  public final void showAboutDialog() {
    View view = getLayoutInflater().inflate(R.layout.dialog_about, null, false);
    view.findViewById(R.id.privacy).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://developer.example/privacy/"));
        startActivity(browserIntent);
      }
    });
    view.findViewById(R.id.consent).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Closes the about dialog so the consent dialog does not open on top of it.
        if (aboutDialog != null) aboutDialog.dismiss();
        showRestartNotice();
      }
    });
    view.findViewById(R.id.acrcloud).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://www.acrcloud.com"));
        startActivity(browserIntent);
      }
    });
    aboutDialog = new AlertDialog.Builder(this)
            .setTitle(R.string.about)
            .setView(view)
            .setPositiveButton(android.R.string.ok, null)
            .create();
    aboutDialog.show();
  }

  /**
   * This method handles new incoming intent.
   *
   * @param intent the intent to handle.
   */
  public final void handleIntent(Intent intent) {
    // The "data" extra carries a result as JSON. When it is present, any song list is removed and
    // the top back stack entry is popped before the result screen is shown. Without it, the first
    // screen is chosen again.
    String resultJson = intent.getStringExtra("data");
    if (resultJson != null) {
      FragmentManager fragmentManager = getSupportFragmentManager();
      Fragment listFragment = fragmentManager.findFragmentByTag("SongListFragment");
      if (listFragment != null) {
        fragmentManager
                .beginTransaction()
                .remove(listFragment)
                .commitNowAllowingStateLoss();
        fragmentManager.popBackStack();
      }
      replaceFragment(MainFragment.newInstance(resultJson), "MainFragment");
    } else {
      showInitialFragment();
    }
  }

  public void disableHomeButton() {
    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      actionBar.setHomeButtonEnabled(false);
      actionBar.setDisplayHomeAsUpEnabled(false);
      homeUpEnabled = false;
    }
  }

  /**
   * This method will show the first fragment based on the if RECORD_AUDIO permission is granted.
   */
  public final void showInitialFragment() {
    Fragment fragment;
    String tag;
    // The permission screen comes first until RECORD_AUDIO is granted; after that, MainFragment
    // opens directly.
    if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.RECORD_AUDIO)
            != PackageManager.PERMISSION_GRANTED) {
      fragment = new PermissionFragment();
      tag = "PermissionFragment";
    } else {
      fragment = new MainFragment();
      tag = "MainFragment";
    }
    replaceFragment(fragment, tag);
  }

  public final void loadRewardedAd() {
    // Each call stores a new reference and listener. The listener holds this activity, which
    // onDestroy releases.
    rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
    rewardedVideoAd.setRewardedVideoAdListener(new BaseRewardedAdListener() {
      @Override
      public void onRewarded(RewardItem rewardItem) {
        // Writes the same file and key that onCreate and onCreateOptionsMenu read, so later
        // launches skip consent and ad loading and keep the menu item hidden.
        SharedPreferences preferences = getSharedPreferences(
                getPackageName().concat(".data"), MODE_PRIVATE);
        preferences.edit().putBoolean("adsRemoved", true).apply();
        if (removeAdsItem != null) {
          removeAdsItem.setVisible(false);
        }
        notifyMainFragment();
        Toast.makeText(MainActivity.this, R.string.ads_removed, Toast.LENGTH_SHORT).show();
      }
    });
    // The ad unit id comes from the "rewarded" string resource, and adExtras carries the consent
    // result into the request.
    rewardedVideoAd.loadAd(getString(R.string.rewarded), new AdRequest.Builder()
            .addNetworkExtrasBundle(AdMobAdapter.class, adExtras)
            .build());
  }

  public final void notifyMainFragment() {
    Fragment fragment = getSupportFragmentManager()
            .findFragmentByTag("MainFragment");
    // instanceof is also false when no fragment has that tag, so the call does nothing if the main
    // screen is absent.
    if (fragment instanceof MainFragment) {
      ((MainFragment) fragment).hideNativeCard();
    }
  }

  public void enableHomeButton() {
    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      actionBar.setHomeButtonEnabled(true);
      actionBar.setDisplayHomeAsUpEnabled(true);
      homeUpEnabled = true;
    }
  }

  @Override
  public void onBackPressed() {
    // Up is shown only on a secondary screen; back then returns to a new MainFragment and hides Up
    // instead of finishing the activity.
    if (homeUpEnabled) {
      disableHomeButton();
      replaceFragment(new MainFragment(), "MainFragment");
    } else {
      super.onBackPressed();
    }
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_main);
    // The first fragment is shown before any consent or ad work, so the screen never waits on it.
    // After a recreation the system has already restored the fragments; history gets its Up back.
    if (savedInstanceState == null) {
      handleIntent(getIntent());
    } else if (getSupportFragmentManager().findFragmentByTag("SongListFragment") != null) {
      // After a recreation, the song list is the screen that needs Up restored, so homeUpEnabled
      // matches what the restored fragments show.
      enableHomeButton();
    }

    SharedPreferences preferences = getSharedPreferences(
            getPackageName().concat(".data"), MODE_PRIVATE);
    // Once the reward is earned, consent and ad loading are skipped entirely. rewardedVideoAd then
    // stays null, so showRewardedAd reports that no ad is ready.
    if (!preferences.getBoolean("adsRemoved", false)) {
      ConsentManager consentManager = new ConsentManager();
      consentManager.requestConsent(this, new ConsentManager.ConsentCallback() {
        @Override
        public void onResult(Bundle extra) {
          adExtras = extra;
          loadRewardedAd();
        }
      });
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.main, menu);
    removeAdsItem = menu.findItem(R.id.menu_remove_ads);
    SharedPreferences preferences = getSharedPreferences(
            getPackageName().concat(".data"), MODE_PRIVATE);
    boolean adsRemoved = preferences.getBoolean("adsRemoved", false);
    // The item stays hidden only when the menu exists and the flag is already set.
    if (removeAdsItem != null && adsRemoved) removeAdsItem.setVisible(false);
    return true;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    if (aboutDialog != null && aboutDialog.isShowing()) aboutDialog.dismiss();
    // Released with its listener, which holds this activity; onCreate loads a new one.
    if (rewardedVideoAd != null) rewardedVideoAd.destroy(this);
  }

  @Override
  public void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    handleIntent(intent);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Remove-ads and Up are handled here; about is checked separately below. Every selection still
    // reaches the superclass, whose result is returned.
    switch (item.getItemId()) {
      case R.id.menu_remove_ads:
        showRemoveAdsDialog();
        break;
      case android.R.id.home:
        // Sends the Up button through onBackPressed so both controls behave the same.
        onBackPressed();
        break;
    }
    if (item.getItemId() == R.id.about) showAboutDialog();
    return super.onOptionsItemSelected(item);
  }

  public final void showRestartNotice() {
    // The extras returned here are not stored in adExtras; only a notice appears, since the
    // consent result is read in onCreate on the next start.
    ConsentManager.showConsentDialog(this, new ConsentManager.ConsentCallback() {
      @Override
      public void onResult(Bundle extra) {
        // This message is hard-coded rather than taken from a string resource like the other
        // toasts.
        Toast.makeText(MainActivity.this, "Changes will apply on next app restart",
                Toast.LENGTH_SHORT).show();
      }
    });
  }

  public final void showRemoveAdsDialog() {
    new AlertDialog.Builder(this)
            .setTitle(getString(R.string.remove_ads))
            .setMessage(getString(R.string.remove_ads_desc))
            .setPositiveButton(R.string.watch_now, new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialogInterface, int i) {
                showRewardedAd();
              }
            })
            .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
              }
            })
            .show();
  }

  public final void showRewardedAd() {
    // Null when ads were removed or consent has not returned yet, and not loaded until its request
    // completes. Both cases show the not-ready toast.
    if (rewardedVideoAd != null && rewardedVideoAd.isLoaded()) {
      rewardedVideoAd.show();
    } else {
      Toast.makeText(MainActivity.this, R.string.ad_not_ready, Toast.LENGTH_SHORT).show();
    }
  }
}
