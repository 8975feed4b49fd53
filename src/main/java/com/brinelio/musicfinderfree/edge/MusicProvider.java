/*
 * Drives a Samsung Edge panel from which the user starts song recognition and sees its status.
 * Each update rebuilds the whole panel layout: without microphone permission it shows the
 * permission prompt, otherwise it wires the listen button to an UPDATE broadcast back to this
 * provider. MusicService reports progress with the same UPDATE action and "action"/"data" extras,
 * and onReceive routes those through updateCocktails into updateWidgetForAction. A "start" tap
 * thus starts MusicService, and a later "success" or "finished" broadcast stops it.
 */
package com.brinelio.musicfinderfree.edge;

import app.storage.Logger;

import android.Manifest;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.View;
import android.widget.RemoteViews;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.brinelio.musicfinderfree.R;
import com.brinelio.musicfinderfree.helpers.MusicService;
import com.brinelio.musicfinderfree.views.MainActivity;
import com.samsung.android.sdk.look.cocktailbar.SlookCocktailManager;
import com.samsung.android.sdk.look.cocktailbar.SlookCocktailProvider;

import lib.report.core.ErrorReporter;

/**
 * This AppWidgetProvider distributes application widgets targeted to Galaxy
 * Edge Panels slook cocktails.
 */

public class MusicProvider extends SlookCocktailProvider {
    /**
     * Changes only the given RemoteViews; the caller must still push them to the panels. An intent
     * with no "action" extra, or an unknown value, leaves the views as built.
     */
    public final void updateWidgetForAction(Context context, Intent intent, RemoteViews remoteViews) {

        String action = intent.getStringExtra("action");
        if (action != null) {
            switch (action) {
                case "start":
                    Logger.log("Edge ACTION_START");

                    remoteViews.setViewVisibility(R.id.progress, View.VISIBLE);
                    remoteViews.setTextViewText(R.id.result, context.getString(R.string.listening));

                    // start recognize
                    Intent serviceRecStart = new Intent(context, MusicService.class);
                    serviceRecStart.putExtra("action", "start");
                    // From Android O a service started from the background must be a foreground
                    // service; MusicService meets that by calling startForeground in
                    // onStartCommand.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        context.startForegroundService(serviceRecStart);
                    } else {
                        context.startService(serviceRecStart);
                    }
                    break;
                // Shows the same listening state as "start" but does not start the service.
                case "loading":
                    Logger.log("Edge ACTION_SHOW_LOADING");
                    remoteViews.setViewVisibility(R.id.progress, View.VISIBLE);
                    remoteViews.setTextViewText(R.id.result, context.getString(R.string.listening));
                    break;
                case "success":
                    Logger.log("Edge ACTION_SUCCESS");

                    remoteViews.setTextViewText(R.id.result, context.getString(R.string.tap_to_listen));

                    remoteViews.setViewVisibility(R.id.progress, View.GONE);
                    // For "success" the data extra is the JSON of the first music match built by
                    // MusicService, handed on to MainActivity under the same key.
                    String resultSuccess = intent.getStringExtra("data");
                    Intent activityIntent = new Intent(context, MainActivity.class);
                    activityIntent.putExtra("data", resultSuccess);
                    // NEW_TASK is needed because this runs with a broadcast receiver's context,
                    // not an activity's.
                    activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(activityIntent);
                    // stop service
                    context.stopService(new Intent(context, MusicService.class));
                    break;
                case "finished":
                    Logger.log("Edge ACTION_FINISHED");

                    remoteViews.setViewVisibility(R.id.progress, View.GONE);
                    // For "finished" the data extra is a message such as the error or
                    // tap-to-listen text; a null message keeps the text already in the layout.
                    String resultFinished = intent.getStringExtra("data");
                    if (resultFinished != null) {
                        remoteViews.setTextViewText(R.id.result, resultFinished);
                    }
                    // stop service
                    context.stopService(new Intent(context, MusicService.class));
                    break;
            }
        }

    }

    /**
     * A fresh RemoteViews is built every call, so each update fully replaces the panel state. A
     * null intent, as from onUpdate, gives the idle layout with no action applied.
     */
    public void updateCocktails(Context context, @Nullable Intent intent,
                                 SlookCocktailManager manager, int[] cocktailIds) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.edge_music);
        int permission = ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO);

        if (permission != PackageManager.PERMISSION_GRANTED) {

            remoteViews.setViewVisibility(R.id.result, View.GONE);
            remoteViews.setViewVisibility(R.id.permission, View.VISIBLE);
            remoteViews.setTextViewText(R.id.actionBt, context.getString(R.string.enable));

        } else {

            remoteViews.setViewVisibility(R.id.result, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.permission, View.GONE);
            remoteViews.setTextViewText(R.id.actionBt, context.getString(R.string.open_app));

            Intent listenIntent = new Intent(context, MusicProvider.class);
            listenIntent.setAction("com.brinelio.musicfinderfree.action.UPDATE");
            listenIntent.setPackage(context.getPackageName());
            listenIntent.putExtra("action", "start");

            // The fixed request code means every rebuild reuses one PendingIntent, and
            // FLAG_UPDATE_CURRENT refreshes its "start" extra.
            final PendingIntent listenPI = PendingIntent.getBroadcast(context, 2, listenIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setOnClickPendingIntent(R.id.listen, listenPI);

            // Actions are applied only when the microphone permission is granted; otherwise the
            // incoming status is not shown.
            if (intent != null) {
                updateWidgetForAction(context, intent, remoteViews);
            }
        }

        // the action button opens the app
        Intent openIntent = new Intent(context, MainActivity.class);
        // In both branches the action button opens the app; only its label differs, "enable"
        // without permission and "open app" with it.
        final PendingIntent openPI = PendingIntent.getActivity(context, 1, openIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.actionBt, openPI);

        // With null ids the views are built but pushed to no panel.
        if (cocktailIds != null) {
            for (int id : cocktailIds) {
                manager.updateCocktail(id, remoteViews);
            }
        }
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // The superclass handles the panel's own lifecycle broadcasts, such as the one that
            // ends in onUpdate; the UPDATE action is handled here in addition.
            super.onReceive(context, intent);

            if (intent.getAction() != null && intent.getAction().equals("com.brinelio.musicfinderfree.action.UPDATE")) {
                Logger.log("onReceive update");
                SlookCocktailManager cocktailManager = SlookCocktailManager.getInstance(context);
                int[] ids = cocktailManager.getCocktailIds(new ComponentName(context, MusicProvider.class));
                // With no panel placed the id list is empty, and the status broadcast is ignored
                // by this provider.
                if (ids.length > 0) {
                    updateCocktails(context, intent, cocktailManager, ids);
                }
            }
        } catch (Throwable t) {
            // Any Throwable is caught and logged, so a failed panel update does not crash the
            // receiver.
            ErrorReporter.logError(t, "Exception updating the panel");
        }
    }

    @Override
    public void onUpdate(Context context, SlookCocktailManager manager, int[] cocktailIds) {
        // Periodic system updates carry no status, so the panel returns to its idle or permission
        // layout.
        updateCocktails(context, null, manager, cocktailIds);
    }
}
