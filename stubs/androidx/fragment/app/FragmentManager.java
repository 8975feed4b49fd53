// Stand-in for androidx.fragment's FragmentManager (not served here): wraps the framework one.
package androidx.fragment.app;

public class FragmentManager {
    private final android.app.FragmentManager manager;

    public FragmentManager(android.app.FragmentManager manager) {
        this.manager = manager;
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(manager.beginTransaction());
    }

    public Fragment findFragmentByTag(String tag) {
        // Throws ClassCastException on a framework fragment; androidx's holds none.
        return (Fragment) manager.findFragmentByTag(tag);
    }

    public void popBackStack() {
        manager.popBackStack();
    }
}
