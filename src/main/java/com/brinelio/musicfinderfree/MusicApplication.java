/*
 * Sets up the app's libraries once per process start, in onCreate, before any activity, service or
 * receiver of the app runs. It initializes the ads SDK and marks a fixed list of devices as test
 * devices. It then registers an error-report adapter and starts the push library, set to show
 * incoming pushes as notifications.
 */
package com.brinelio.musicfinderfree;

import lib.push.PushService;
import lib.report.core.ErrorReporter;
import lib.report.core.ReportAdapter;

import android.app.Application;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * This application class is used to initialize some APIs or SDK upon the
 * application launch.
 */
public class MusicApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        MobileAds.initialize(this);
        List<String> testDeviceIds = new ArrayList<>();
        testDeviceIds.add("4C4F6E75162CB16D51DCCB57E2EA2DC7");
        testDeviceIds.add("3BE8EFF116150FA91584AAD2DDC4BAB8");
        // The test device list goes into one request configuration applied globally, so ad
        // requests from the listed devices are served as test ads.
        RequestConfiguration configuration =
                new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build();
        MobileAds.setRequestConfiguration(configuration);

        ErrorReporter.addAdapter(new ReportAdapter());
        PushService.Builder notificationRun = PushService.startInit(this);
        notificationRun.setDisplayOption(PushService.DisplayOption.Notification);

        // The builder collects every option before init() is called; options set after init()
        // would not be part of this setup.
        notificationRun.setAutoUnsubscribe(true);
        notificationRun.init();
    }

}
