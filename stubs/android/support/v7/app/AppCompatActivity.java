/*
 * Stand-in for the support library's AppCompatActivity (no registry serves it): an
 * android.app.Activity whose getSupportFragmentManager() wraps the framework's fragment manager
 * and whose getSupportActionBar() hands out the framework's action bar.
 */
package android.support.v7.app;

import android.app.ActionBar;
import android.app.Activity;
import android.support.v4.app.FragmentManager;

public class AppCompatActivity extends Activity {

    public final FragmentManager getSupportFragmentManager() {
        return new FragmentManager(getFragmentManager());
    }

    public final ActionBar getSupportActionBar() {
        return getActionBar();
    }
}
