package com.evvetro.AirBox;

import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.TextView;
import device.DeviceServer;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

/** The app as a user runs it in the tests: the device stand-in on a loopback address, AppMain started as Android starts it. */
public final class AppRun {
    public final DeviceServer device;
    public final File data;
    public final AppMain main;

    AppRun(DeviceServer device, File data, AppMain main) {
        this.device = device;
        this.data = data;
        this.main = main;
    }

    /** Starts a device of the family with its data folder, then AppMain, and waits for the main menu to show it connected. */
    public static AppRun start(File data, String address, int family) throws Exception {
        System.setProperty("airbox.device.host", address);
        new File(data, "AirBox").mkdirs();
        DeviceServer device = DeviceServer.start(address, family, data, 0);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Robolectric creates and binds the app's own MTFileService, as Android does.
        System.setProperty("robolectric.bindRealServices", "true");
        AppRun run = new AppRun(device, data, Robolectric.buildActivity(AppMain.class).setup().get());
        run.waitForText(run.main.getString(R.string._Connected));
        return run;
    }

    public void stop() {
        // As Android ends the activity: its fragments let go of the broadcasts they listen to.
        new android.app.Instrumentation().callActivityOnDestroy(main);
        System.clearProperty("robolectric.bindRealServices");
        device.stop();
    }

    /** Lets the app's threads and the main looper run until the condition holds (about 30 s at most). */
    public boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            if (condition.getAsBoolean())
                return true;
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        return condition.getAsBoolean();
    }

    public boolean waitForText(String text) throws InterruptedException {
        return waitFor(() -> texts().contains(text));
    }

    /** The texts shown in the app's window, top to bottom. */
    public List<String> texts() {
        List<String> texts = new ArrayList<>();
        shownTexts(main.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void shownTexts(View view, List<String> texts) {
        if (view instanceof TextView && view.isShown())
            texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                shownTexts(((ViewGroup) view).getChildAt(i), texts);
    }

    /** The shown view whose text is the given one, or null. */
    public TextView find(String text) {
        return find(main.getWindow().getDecorView(), text);
    }

    private static TextView find(View view, String text) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().equals(text))
            return (TextView) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }

    /** Taps the shown text as a finger would: its list row, or the nearest clickable view holding it. */
    public void tap(String text) throws InterruptedException {
        waitForText(text);          // a screen may still be loading its rows
        View view = find(text);
        if (view == null)
            throw new AssertionError("not shown: " + text + " in " + texts());
        tap(view);
    }

    public void tap(View view) throws InterruptedException {
        for (View v = view; v != null; ) {
            ViewParent parent = v.getParent();
            if (parent instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) parent;
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                break;
            }
            if (v.isClickable()) {
                v.performClick();
                break;
            }
            v = parent instanceof View ? (View) parent : null;
        }
        idle();
    }

    /** A short while for what a tap started: posted work, short tasks, animations. */
    public void idle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** The action bar's icon of the given menu id, or null when it is not shown. */
    public View menuIcon(int id) {
        return shown(main.getWindow().getDecorView(), id, com.android.internal.view.menu.MenuView.ItemView.class);
    }

    /** Types into the form's input on the given row, as a finger focusing it and a keyboard would. */
    public void type(int row, String text) throws InterruptedException {
        android.widget.EditText input = (android.widget.EditText) shown(main.getWindow().getDecorView(), row, android.widget.EditText.class);
        input.requestFocus();
        input.setText(text);
        idle();
    }

    /** Taps the disclosure arrow of the list entry showing the text. */
    public void tapDetails(String text) throws InterruptedException {
        ViewGroup row = (ViewGroup) find(text).getParent();
        tap(row.getChildAt(row.getChildCount() - 1));
    }

    private static View shown(View view, int id, Class<?> type) {
        if (view.getId() == id && type.isInstance(view) && view.isShown())
            return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = shown(((ViewGroup) view).getChildAt(i), id, type);
                if (found != null)
                    return found;
            }
        return null;
    }
}
