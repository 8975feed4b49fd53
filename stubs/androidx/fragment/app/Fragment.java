// Stand-in for androidx.fragment's Fragment (not served here): the framework Fragment.
package androidx.fragment.app;

public class Fragment extends android.app.Fragment {
}
