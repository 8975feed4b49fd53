// Stand-in for androidx.appcompat's AppCompatActivity (not served here): a framework Activity
// whose support fragment manager and action bar hand on to the framework ones.
package androidx.appcompat.app;

import android.app.Activity;

import androidx.fragment.app.FragmentManager;

public class AppCompatActivity extends Activity {

    /**
     * A new wrapper per call here, unlike AppCompat's single manager.
     */
    public FragmentManager getSupportFragmentManager() {
        return new FragmentManager(getFragmentManager());
    }

    /**
     * Null when the window has no action bar.
     */
    public ActionBar getSupportActionBar() {
        android.app.ActionBar actionBar = getActionBar();
        return actionBar == null ? null : new ActionBar(actionBar);
    }
}
