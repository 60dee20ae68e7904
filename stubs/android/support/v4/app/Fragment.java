/*
 * Stand-in for the support library's Fragment (some members under shrunk names), over the
 * framework's android.app.Fragment.
 */
package android.support.v4.app;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;

public class Fragment extends android.app.Fragment {
    /** The fragment's view while it has one. */
    public View J;
    /** The arguments the fragment was created with. */
    public Bundle mArguments;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mArguments = getArguments();
        b(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        J = view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        J = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        q();
    }

    @Override
    public void onStop() {
        super.onStop();
        r();
    }

    @Override
    public void onDestroyOptionsMenu() {
        super.onDestroyOptionsMenu();
        w();
    }

    /** setArguments(Bundle) */
    public final void a(Bundle arguments) {
        setArguments(arguments);
        mArguments = arguments;
    }

    /** Called from onCreate. */
    public void b(Bundle savedInstanceState) {
    }

    /** getResources() */
    public final Resources d() {
        return getResources();
    }

    /** isAdded() */
    public final boolean g() {
        return isAdded();
    }

    /** setHasOptionsMenu(true) */
    public final void j() {
        setHasOptionsMenu(true);
    }

    /** getView() */
    public final View p() {
        return getView();
    }

    /** Called from onStart. */
    public void q() {
    }

    /** Called from onStop. */
    public void r() {
    }

    /** Called from onDestroyOptionsMenu. */
    public void w() {
    }
}
