/*
 * Runs song recognition for the panel and the app: a started service that holds a recognition
 * client in remote mode and reports each outcome by broadcast. onCreate decrypts values from a
 * native library into the client configuration and starts pre-recording. Every start command first
 * enters the foreground, and a "start" action then toggles recognition on or off. Results from the
 * listener callbacks go out through sendResult to MusicProvider and to any BROADCAST_UPDATE
 * receiver. The client and its flags are static, so other classes can read the state through
 * isRecognizing.
 */
package com.brinelio.musicfinderfree.helpers;

import app.storage.Logger;
import lib.report.core.ErrorReporter;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;
import android.util.Base64;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

import com.acrcloud.rec.ACRCloudClient;
import com.acrcloud.rec.ACRCloudConfig;
import com.acrcloud.rec.ACRCloudResult;
import com.acrcloud.rec.IACRCloudListener;
import com.brinelio.musicfinderfree.R;
import com.brinelio.musicfinderfree.edge.MusicProvider;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MusicService extends Service implements IACRCloudListener {

    static {
        // Loads the native library when the class is loaded, before any nk method can be called;
        // without it those native calls throw UnsatisfiedLinkError.
        System.loadLibrary("keys");
    }

    /**
     * Created in initRecognizer and released and nulled in onDestroy, so a null client means no
     * usable recognizer.
     */
    public static ACRCloudClient recognizerClient;
    /**
     * True from a successful startRecognize until a result arrives or the recognition is
     * cancelled.
     */
    public static boolean recognizing = false;
    public static boolean initialized = false;

    public static boolean isRecognizing() {
        return recognizing;
    }

    /**
     * Restart recognition from outside of the service
     * i.e triggered by external UI element
     */
    public static void startRecognition(Context context) {
        Intent intent = new Intent(context, MusicService.class);
        intent.putExtra("action", "start");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.log("onCreate()");
        initRecognizer();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.log("onStartCommand");

        // Runs on every start command, before the action check, because the OS requires
        // startForeground soon after startForegroundService.
        startForegroundNotification(); // required by OS

        if (intent != null) {
            String action = intent.getStringExtra("action");
            // Only "start" does anything more; any other action only puts the service into the
            // foreground.
            if (action.equals("start")) {
                toggleRecognition();
            }
        }

        // START_NOT_STICKY: if the system kills the service it is not recreated, so an interrupted
        // recognition is not resumed.
        return Service.START_NOT_STICKY;
    }

    public final void initRecognizer() {
        Logger.log("init()");
        ACRCloudConfig config = new ACRCloudConfig();
        config.acrcloudListener = this;
        config.context = getApplicationContext();
        // Each native value is Base64 ciphertext decrypted with the key from nk4; the plain values
        // fill the host and access fields.
        config.host = decrypt(nk1());
        config.accessKey = decrypt(nk2());
        config.accessSecret = decrypt(nk3());
        config.recMode = ACRCloudConfig.ACRCloudRecMode.REC_MODE_REMOTE;

        recognizerClient = new ACRCloudClient();
        // If initialization fails, the error is reported to the UI
        initialized = recognizerClient.initWithConfig(config);
        // Pre-recording starts only after a successful init; on failure the error text goes out as
        // "finished", so the panel shows it and stops the service.
        if (initialized) {
            recognizerClient.startPreRecord();
        } else {
            sendResult("finished", getString(R.string.error_init));
        }
    }

    /**
     * Starts the recognition, or cancels it if one is already running.
     */
    public void toggleRecognition() {
        Logger.log("music service start()");

        if (recognizerClient != null && initialized) {
            if (recognizing) {
                cancelRecognition();
                return;
            } else {
                // The counter is kept in the preferences file named after the package plus
                // ".data". It is raised before startRecognize, so a failed start still counts: the
                // first tap turns 0 into 1.
                SharedPreferences sharedPreferences = getApplicationContext()
                        .getSharedPreferences(getApplicationContext().getPackageName() + ".data",
                                MODE_PRIVATE);
                int times = sharedPreferences.getInt("times", 0);
                sharedPreferences.edit().putInt("times", times + 1).apply();
                // The return value of startRecognize decides the state; false falls through to the
                // error report below.
                recognizing = recognizerClient.startRecognize();

                if (recognizing) return;
            }
        }

        // Reached when the client is missing or uninitialized, or the start failed; the cancel
        // path has already returned.
        sendResult("finished", getString(R.string.error_init));
    }

    /**
     * Cancels a running recognition and reports the idle text back to the widget.
     */
    public void cancelRecognition() {
        Logger.log("music service cancel()");

        // The guard turns a cancel with nothing running into a no-op. Clearing the flag first
        // makes the next toggle start a new recognition.
        if (recognizing && recognizerClient != null) {
            recognizing = false;
            recognizerClient.cancel();
            String message = getString(R.string.tap_to_listen);
            sendResult("finished", message);
        }
    }

    /**
     * Sends two broadcasts with the same extras, both limited to this package: one to
     * MusicProvider with the UPDATE action the panel handles, and one with BROADCAST_UPDATE for
     * the app's other receivers. stopForeground(true) then removes the notification after each
     * report, while the service itself is stopped by the panel.
     */
    public final void sendResult(String action, String message) {
        Logger.log("sendResult(" + action + ", " + message + ")");
        Intent intent = new Intent(getApplicationContext(), MusicProvider.class);
        intent.setAction("com.brinelio.musicfinderfree.action.UPDATE");
        intent.setPackage(getApplicationContext().getPackageName());
        intent.putExtra("action", action);
        intent.putExtra("data", message);
        sendBroadcast(intent);
        Intent broadcastIntent = new Intent("com.brinelio.musicfinderfree.action.BROADCAST_UPDATE");
        broadcastIntent.setPackage(getApplicationContext().getPackageName());
        broadcastIntent.putExtra("action", action);
        broadcastIntent.putExtra("data", message);
        sendBroadcast(broadcastIntent);
        stopForeground(true);
    }


    /**
     * IACRCloudListener Interface allows
     * onResult ACRCloudResult
     * onVolumeChanged double
     *
     * Here we handle the results of the recognition
     */
    @Override
    public void onResult(ACRCloudResult acrCloudResult) {
        Logger.log("onResult() acrCloudResult");
        // Stops recording and clears the flag, so the next "start" begins a new recognition
        // instead of cancelling.
        if (recognizerClient != null) {
            recognizerClient.cancel(); //stop recording
            recognizing = false;
        }

        try {
            ErrorReporter.logJson(acrCloudResult.getResult());
            JSONObject response = new JSONObject(acrCloudResult.getResult());
            String result;
            // A non-zero status code means no match. Code 0 with metadata.music sends the first
            // match as "success", and code 0 without music gives not_recognized. Missing keys
            // throw JSONException, which is reported the same way.
            if (response.getJSONObject("status").getInt("code") != 0) {
                ErrorReporter.log("status = " + response.getJSONObject("status").getInt("code"));
                result = getString(R.string.not_recognized);
            } else {
                JSONObject metadata = response.getJSONObject("metadata");
                if (metadata.has("music")) {
                    JSONArray musics = metadata.getJSONArray("music");
                    // Only the first match is forwarded; its JSON text reaches MainActivity
                    // through MusicProvider.
                    String dataJson = musics.getJSONObject(0).toString();
                    sendResult("success", dataJson);
                    // The return stops the "finished" report below from also being sent after a
                    // success.
                    return;
                } else {
                    ErrorReporter.log("meta has not music");
                    result = getString(R.string.not_recognized);
                }
            }

            sendResult("finished", result);
        } catch (JSONException e) {
            ErrorReporter.logError(e, "JSONException");
            sendResult("finished", getString(R.string.not_recognized));
        }
    }

    @Override
    public void onVolumeChanged(double volume) {
    }

    public final void startForegroundNotification() {
        NotificationCompat.Builder notificationBuilder;
        // From Android O a notification needs a channel; before O the builder without a channel is
        // used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = createNotificationChannel();

            notificationBuilder = new NotificationCompat.Builder(this, channelId)
                    .setOngoing(true)
                    .setSmallIcon(R.drawable.ic_stat_headset)
                    .setPriority(NotificationCompat.PRIORITY_MIN)
                    .setCategory(Notification.CATEGORY_SERVICE);
        } else {

            notificationBuilder = new NotificationCompat.Builder(this)
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText(getString(R.string.listening))
                    .setPriority(NotificationCompat.PRIORITY_MIN)
                    .setAutoCancel(true);
        }

        // The fixed id 1 means repeated start commands replace one notification instead of adding
        // more.
        startForeground(1, notificationBuilder.build());

    }

    @RequiresApi(Build.VERSION_CODES.O)
    public final String createNotificationChannel() {
        String channelId = "music_recognition_service";
        String channelName = "Music Recognition Service";
        // IMPORTANCE_NONE keeps the channel's notifications from being shown. Creating it again on
        // each start reuses the same channel id.
        NotificationChannel chan = new NotificationChannel(channelId,
                channelName, NotificationManager.IMPORTANCE_NONE);
        chan.setLightColor(Color.BLUE);
        chan.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.createNotificationChannel(chan);
        }
        return channelId;
    }

    @Override
    public void onDestroy() {
        Logger.log("music service destroyed");
        super.onDestroy();
        // Releasing and nulling the static client means later toggles report the init error
        // instead of using a released client.
        if (recognizerClient != null) {
            recognizerClient.release();
            recognizerClient = null;
        }
    }

    /**
     * nk1 to nk3 return Base64 ciphertext for the host, access key and access secret; nk4 returns
     * the Base64 AES key used by decrypt.
     */
    public native String nk1();

    public native String nk2();

    public native String nk3();

    public native String nk4();

    /**
     * Decodes both the key and the input from Base64, decrypts with AES in ECB mode with PKCS5
     * padding, and builds the string with the platform default charset. Any exception is logged
     * and an empty string is returned.
     */
    public String decrypt(String encryptedData) {
        try {
            String nk4 = nk4();
            byte[] rawKey = Base64.decode(nk4, Base64.DEFAULT);
            SecretKeySpec secretKeySpec = new SecretKeySpec(rawKey, 0, rawKey.length, "AES");

            byte[] encryptedBytes = Base64.decode(encryptedData, Base64.DEFAULT);
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec);
            byte[] original = cipher.doFinal(encryptedBytes);

            return new String(original);
        } catch (Exception e) {
            Logger.logException(e);
        }
        return "";
    }
}
