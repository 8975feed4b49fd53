/*
 * Asks for the microphone permission, then moves on to MainFragment, showing an interstitial in
 * between when one has loaded. Unless ads are removed, consent is requested first, then the
 * interstitial loads. The button is enabled when that ad loads or after 4 seconds, whichever comes
 * first. On grant it notifies MusicProvider by broadcast before changing screens.
 */
package app.ui;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import ads.consent.ConsentManager;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.brinelio.musicfinderfree.R;
import com.brinelio.musicfinderfree.edge.MusicProvider;
import com.brinelio.musicfinderfree.views.MainActivity;

/**
 * Permission request view.
 */
public class PermissionFragment extends Fragment {
    public View permissionButton, loadingView;
    public InterstitialAd interstitial;
    public Bundle adExtras = new Bundle();

    public final void showMainFragment() {
        // No arguments are set, so MainFragment starts with no result and shows nothing until
        // recognition runs.
        MainFragment fragment = new MainFragment();
        ((MainActivity)getActivity()).replaceFragment(fragment, "MainFragment");
    }

    /**
     * When the ad is shown, its close listener calls showMainFragment, so both branches end on the
     * main screen.
     */
    public final void showInterstitialOrMain() {
        if (interstitial != null && interstitial.isLoaded()) {
            interstitial.show();
        } else {
            showMainFragment();
        }
    }

    public final void loadInterstitial() {
        interstitial = new InterstitialAd(getActivity());
        // Uses a different ad unit string from MainFragment's interstitial.
        interstitial.setAdUnitId(getString(R.string.interstitial_ad));
        interstitial.setAdListener(new AdListener() {
            @Override public void onAdClosed() {
                if (PermissionFragment.this.isAdded()) {
                    showMainFragment();
                }
            }

            @Override
            public void onAdLoaded() {
                // A loaded ad enables the button early, before the 4-second fallback.
                if (!isAdded()) {
                    return;
                }

                loadingView.setVisibility(View.INVISIBLE);
                permissionButton.setAlpha(1f);
                permissionButton.setEnabled(true);
            }
        });

        AdRequest adRequest = new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, adExtras)
                .build();
        interstitial.loadAd(adRequest);

        (new Handler()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isAdded()) {
                    loadingView.setVisibility(View.INVISIBLE);
                    permissionButton.setAlpha(1f);
                    permissionButton.setEnabled(true);

                    return;
                }
            }
        }, 4000L);
    }

    /**
     * Explicit broadcast to MusicProvider within the app's package. Unlike MainFragment's update
     * broadcast, it carries no "action" extra.
     */
    public final void sendUpdateBroadcast() {
        Intent updateIntent = new Intent(getContext(), MusicProvider.class);
        updateIntent.setAction("com.brinelio.musicfinderfree.action.UPDATE");
        updateIntent.setPackage(getContext().getPackageName());
        getContext().sendBroadcast(updateIntent);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_permission, container, false);

        if (!isAdded()) return view;

        permissionButton = view.findViewById(R.id.permissionBt);
        loadingView = view.findViewById(R.id.loading);

        permissionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 100 is the only one onRequestPermissionsResult acts on.
                PermissionFragment.this.requestPermissions(new String[] {Manifest.permission.RECORD_AUDIO}, 100);
            }
        });

        SharedPreferences prefs = getContext().getSharedPreferences(getContext().getPackageName() + ".data", Context.MODE_PRIVATE);
        boolean adsRemoved = prefs.getBoolean("adsRemoved", false);

        if (!adsRemoved) {
            new ConsentManager().requestConsent(getActivity(), new ConsentManager.ConsentCallback() {
                @Override
                public void onResult(Bundle extras) {
                    if (PermissionFragment.this.isAdded()) {
                        adExtras = extras;
                        loadInterstitial();
                    }
                }
            });
        } else {
            // With ads removed there is nothing to wait for, so the button is enabled at once.
            loadingView.setVisibility(View.INVISIBLE);
            permissionButton.setAlpha(1f);
            permissionButton.setEnabled(true);
        }

        return view;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (!isAdded()) {
            return;
        }

        // grantResults can be empty when the request is interrupted. Only one permission is
        // requested, so only the first result is checked.
        if (requestCode == 100 && grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED){
                sendUpdateBroadcast();
                showInterstitialOrMain();
            } else {
                Toast.makeText(getActivity(), R.string.needed_permission, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
