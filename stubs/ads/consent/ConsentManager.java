// Stand-in for the ad-consent helper (not served here): keeps the user's choice between
// personalised and non-personalised ads and gives the ad-request extras for it.
package ads.consent;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class ConsentManager {

    public interface ConsentCallback {
        void onResult(Bundle extras);
    }

    public static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("ads.consent", Context.MODE_PRIVATE);
    }

    /**
     * "npa" = "1" asks for non-personalised ads; personalised ads need no extra.
     */
    public static Bundle extras(Context context) {
        Bundle extras = new Bundle();
        if (preferences(context).getBoolean("nonPersonalized", false)) {
            extras.putString("npa", "1");
        }
        return extras;
    }

    public void requestConsent(final Activity activity, final ConsentCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(extras(activity));
            }
        });
    }

    public static void showConsentDialog(final Activity activity, final ConsentCallback callback) {
        DialogInterface.OnClickListener choice = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                preferences(activity).edit()
                        .putBoolean("nonPersonalized", which == DialogInterface.BUTTON_NEGATIVE)
                        .apply();
                callback.onResult(extras(activity));
            }
        };
        new AlertDialog.Builder(activity)
                .setMessage("Can ads be personalised to your interests?")
                .setPositiveButton("Personalised ads", choice)
                .setNegativeButton("Non-personalised ads", choice)
                .show();
    }
}
