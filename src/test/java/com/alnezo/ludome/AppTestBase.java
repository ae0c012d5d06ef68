/*
 * Gives Robolectric tests a way to drive the app from MainMenuActivity through real screens while
 * the app talks to a local BggStub server. Before each test, cached handler singletons are
 * cleared, the shared data file is copied to a temp file that the test may rewrite, and the server
 * is started on a free port whose address goes into the ludome.bgg property. Every helper that
 * sets off work (pressing OK, clicking, choosing a menu item, moving between screens) ends with
 * settle(), so background results are on screen before the test asserts. restart() followed by
 * launch() makes the app read its state back from the database and preferences.
 */
package com.alnezo.ludome;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alnezo.ludome.editplayers.PlayerHandler;
import com.alnezo.ludome.viewcollection.CollectionHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import bggstub.BggStub;

/**
 * Drives the app as a person would, from MainMenuActivity, against the BGG stand-in started on a
 * free loopback port with a copy of stubs/bgg-data.txt that a test may edit.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * The running server. A test that stops it must start a new one and set ludome.bgg again,
     * because the new server gets a different port.
     */
    protected HttpServer stub;
    /**
     * Per-test copy of the data file, so a test can rewrite it before the first sync without
     * touching stubs/bgg-data.txt.
     */
    protected Path bggData;

    @Before
    public void startStub() throws Exception {
        // Clears singletons first, so no collection or player list cached by an earlier test
        // carries over into this one.
        restart();
        bggData = Files.createTempFile("bgg-data", ".txt");
        // REPLACE_EXISTING is needed because createTempFile has already created the empty file,
        // and a plain copy would throw FileAlreadyExistsException.
        Files.copy(Paths.get("stubs/bgg-data.txt"), bggData, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        // Port 0 lets the OS choose a free port, and the port in use is read back from getAddress
        // on the next line.
        stub = BggStub.start(0, bggData);
        System.setProperty("ludome.bgg", "http://127.0.0.1:" + stub.getAddress().getPort());
    }

    @After
    public void stopStub() throws Exception {
        // Lets queued background work and its main-thread callbacks finish while the server is
        // still up.
        settle();
        // A delay of 0 closes the server at once, without waiting for open exchanges to end.
        stub.stop(0);
        Files.deleteIfExists(bggData);
    }

    /** The app's process ends: its singletons go, its database and preferences stay. */
    protected static void restart() throws Exception {
        // Settles first, so a task still running cannot pick up an instance after its field has
        // been cleared.
        settle();
        // Treats any static field whose type is the class itself as the singleton instance. A null
        // target is accepted for static fields, so the reference is dropped and the next getter
        // call builds a fresh instance.
        for (Class<?> type : new Class<?>[] {CollectionHandler.class, PlayerHandler.class}) {
            for (Field field : type.getDeclaredFields()) {
                if (field.getType() == type) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
    }

    /** Waits until the background tasks have run and the main thread has handled their results. */
    protected static void settle() throws InterruptedException {
        // Three rounds, so a result handled on the main thread that queues another task is drained
        // as well, up to two such hops.
        for (int round = 0; round < 3; round++) {
            CountDownLatch done = new CountDownLatch(1);
            // SERIAL_EXECUTOR runs tasks one at a time in submission order, so the countDown runs
            // only after every task queued before it has finished. Tasks sent to other executors
            // are not waited for.
            AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
            // The await result is ignored, so after 30 seconds the test goes on even if the queue
            // is still busy.
            done.await(30, TimeUnit.SECONDS);
            // Runs the main-thread messages the tasks posted, such as onPostExecute callbacks.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    protected static ActivityController<MainMenuActivity> launch() {
        ActivityController<MainMenuActivity> main = Robolectric.buildActivity(MainMenuActivity.class).setup();
        // Runs messages posted during startup, such as the first-launch setup dialog.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** First launch: types the username into the setup dialog, ticks "sync plays", presses OK. */
    protected static ActivityController<MainMenuActivity> setUp(String username, boolean syncPlays) throws Exception {
        ActivityController<MainMenuActivity> main = launch();
        // The setup dialog must be the most recent one shown; latestDialog fails the test if no
        // dialog exists.
        AlertDialog dialog = (AlertDialog) latestDialog();
        ((EditText) dialog.findViewById(R.id.username_edittext)).setText(username);
        ((CheckBox) dialog.findViewById(R.id.sync_plays_checkbox)).setChecked(syncPlays);
        pressOk(dialog);
        return main;
    }

    protected static Dialog latestDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", dialog);
        return dialog;
    }

    protected static void pressOk(Dialog dialog) throws Exception {
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    protected static void click(Activity activity, int id) throws Exception {
        activity.findViewById(id).performClick();
        settle();
    }

    /** Clicks the button (or other view) that shows this text. */
    protected static void clickText(Activity activity, int textId) throws Exception {
        String text = activity.getString(textId);
        // Searches depth-first from the window's root and returns the first match in child order,
        // so two views with the same text resolve to the earlier one.
        View view = find(activity.getWindow().getDecorView(), text);
        assertNotNull("no view shows " + text, view);
        view.performClick();
        settle();
    }

    private static View find(View view, String text) {
        // contentEquals compares the characters of any CharSequence, including styled text.
        // Buttons are TextViews, so they match too.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    protected static void menu(Activity activity, int itemId) throws Exception {
        // Calls the handler directly with a fake item, so no menu needs to be inflated or visible.
        activity.onOptionsItemSelected(new RoboMenuItem(itemId));
        settle();
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Opens the screen that the given one started, pausing and stopping the given one as Android does. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> ActivityController<T> next(ActivityController<?> from) throws Exception {
        // getNextStartedActivity removes the intent it returns, so a second call for the same
        // start finds nothing and fails the assertion.
        Intent intent = shadowOf(from.get()).getNextStartedActivity();
        assertNotNull("no screen was started", intent);
        // Unchecked: if the caller's T differs from the started class, the error appears only
        // where the result is used.
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        // Follows Android's order: the old screen pauses, the new one is created and resumed, and
        // only then is the old one stopped.
        from.pause();
        ActivityController<T> to = Robolectric.buildActivity(type, intent).setup();
        from.stop();
        settle();
        return to;
    }

    /** Leaves a screen that finished (or is left with Back) and returns to the one below it. */
    protected static void back(ActivityController<?> from, ActivityController<?> to) throws Exception {
        // Top screen pauses, the lower one goes through onRestart and resumes, and then the top
        // one is stopped and destroyed. Screens that refresh on return are exercised this way.
        from.pause();
        to.restart().start().resume();
        from.stop().destroy();
        settle();
    }

    protected static List<String> rows(Activity activity, int listId, int textId) {
        ListView list = (ListView) activity.findViewById(listId);
        List<String> rows = new ArrayList<>();
        // Skips header views. Each row is built with getView and a null convertView, so every
        // adapter row is read, not only those on screen.
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            rows.add(((TextView) row.findViewById(textId)).getText().toString());
        }
        return rows;
    }

    protected static String lastToast() {
        // Text of the most recent toast, or null if none was shown.
        return ShadowToast.getTextOfLatestToast();
    }
}
