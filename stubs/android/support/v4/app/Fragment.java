/*
 * Stand-in for the support library's Fragment, over the framework's android.app.Fragment; it
 * keeps the arguments it was created with in mArguments.
 */
package android.support.v4.app;

import android.os.Bundle;

public class Fragment extends android.app.Fragment {
    /** The arguments the fragment was created with. */
    public Bundle mArguments;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mArguments = getArguments();
    }
}
