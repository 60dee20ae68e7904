/*
 * Stand-in for the support library's AppCompatActivity under its shrunk name (no registry serves
 * it): an android.app.Activity whose d() and e() hand out the framework's fragment manager and
 * action bar.
 */
package android.support.v7.app;

import android.app.Activity;
import android.support.v4.app.p;

public class d extends Activity {

    /** getSupportFragmentManager() */
    public final p d() {
        return new p(getFragmentManager());
    }

    /** getSupportActionBar() */
    public final a e() {
        android.app.ActionBar actionBar = getActionBar();
        return actionBar == null ? null : new a(actionBar);
    }
}
