/*
 * Checks under Robolectric that text edited in a form row reaches the fragment that built it.
 * HostActivity lays itself out on creation. NameForm fills three rows in loadInBackground and
 * copies row 1's text into entered from reload. The test swaps NameForm in, pumps the main looper
 * until the list shows three children, then types into the name row and expects the trimmed text
 * in entered.
 */
package com.pelralia.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import com.evvetro.AirBox.R;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A PagedListFragment form drawn by FormAdapter hands an edited value back to its page. */
@RunWith(RobolectricTestRunner.class)
public class FormTest {

    public static class HostActivity extends BaseActivity {
        @Override
        protected void onCreate(Bundle state) {
            super.onCreate(state);
            currentMessage = getPackageName();
            initLayout();
        }
    }

    public static class NameForm extends PagedListFragment {
        String entered;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
            super.onCreateView(inflater, container, state);
            return createView(inflater, Typeface.DEFAULT);
        }

        @Override
        protected void loadInBackground() {
            super.loadInBackground();
            clearItems();
            addSpacerItem(R.string._PleaseEnter);
            addItem(5, R.string._Name, "AirBox", 0);
            addItem(1, R.string._Login, null, -2);
        }

        @Override
        protected void reload() {
            // Index 1 is the name row added in loadInBackground, so once the edit is handed back,
            // entered holds its text.
            entered = ((FormItem) items.get(1)).text;
        }
    }

    @Test
    public void anEditedInputReachesItsItem() throws Exception {
        HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        NameForm form = new NameForm();
        activity.replaceFragment(form);
        ListView list = null;
        // Runs up to 50 rounds, each advancing the main looper 100 ms and sleeping 20 ms so the
        // load can post its rows. It stops once listView exists and shows three children, so at
        // most 5 s of looper time pass.
        for (int i = 0; i < 50 && (list == null || list.getChildCount() < 3); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
            list = form.listView;
        }
        assertEquals(3, list.getChildCount());
        // Child 1 of the list is the name row, and its second child is the input that starts with
        // "AirBox".
        EditText input = (EditText) ((ViewGroup) list.getChildAt(1)).getChildAt(1);
        assertEquals("AirBox", input.getText().toString());
        assertTrue(input.requestFocus());
        input.setText(" Storage ");
        assertEquals("Storage", form.entered);
    }
}
