package ru.brivoria.merc119util;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import stub.kkt.KktStandIn;

/**
 * Starts the KKT stand-in on a free loopback port, points the app's own settings (the KKT list in
 * the default SharedPreferences) at it and launches MainActivity under Robolectric.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected KktStandIn kkt;
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    @Before
    public void startKkt() throws Exception {
        kkt = KktStandIn.start(0);
        pointAt("127.0.0.1", kkt.getPort());
    }

    @After
    public void stopAll() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        kkt.close();
    }

    /** The KKT list of the settings with one entry, the given address. */
    protected static void pointAt(String host, int port) {
        prefs().edit()
                .putInt("kkt_list_count", 1)
                .putInt("kkt_list_selected", 0)
                .putString("kkt_list_0_name", "Касса 1")
                .putString("kkt_list_0_ip", host)
                .putInt("kkt_list_0_port", port)
                .putString("kkt_list_0_login", "admin")
                .putString("kkt_list_0_pass", "22")
                .putString("kkt_list_0_conn_pass", "Mercury")
                .commit();
    }

    protected static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    protected MainActivity launch() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
        return activity;
    }

    /** Opens a screen of the navigation graph, as the drawer or a screen does. */
    protected Fragment open(int destination) {
        activity.getNavController().navigate(destination);
        idle();
        return screen();
    }

    protected Fragment screen() {
        return activity.getCurrentVisibleFragment();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds; the KKT calls answer on their own threads. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    protected String text(int id) {
        return ((TextView) screen().requireView().findViewById(id)).getText().toString();
    }

    /** All text that a list of the screen shows, row after row, as its adapter draws the rows. */
    protected String listText(int id) {
        return rows(screen().requireView().findViewById(id));
    }

    protected static String rows(ListView list) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            appendText(list.getAdapter().getView(i, null, list), sb);
            sb.append('\n');
        }
        return sb.toString();
    }

    protected static void appendText(View view, StringBuilder sb) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            sb.append(((TextView) view).getText()).append(' ');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                appendText(((ViewGroup) view).getChildAt(i), sb);
            }
        }
    }

    /** What the screen's report list shows. */
    protected String report() {
        return listText(R.id.reportListView);
    }

    /** The dialog of the DialogFragment shown under the tag, once it is there. */
    protected AlertDialog dialog(String tag) {
        return dialog(activity, tag);
    }

    /** The same, in another activity of the app. */
    protected static AlertDialog dialog(FragmentActivity a, String tag) {
        waitFor(() -> a.getSupportFragmentManager().findFragmentByTag(tag) != null);
        return (AlertDialog) ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    /** Presses an item of the toolbar's menu, as a user does. */
    protected void menu(int id) {
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(id, 0);
        idle();
    }

    /** Picks a line of the SimpleChoiceDialog. */
    protected void choose(int index) {
        choose(activity, index);
    }

    protected static void choose(FragmentActivity a, int index) {
        dialog(a, "SimpleChoiceDialogFragment").getListView().performItemClick(null, index, index);
        idle();
    }

    /** Waits until the screen has the KKT's answer: the progress bar is gone. */
    protected void done() {
        waitFor(() -> screen().getView() != null
                && screen().requireView().findViewById(R.id.progressBar).getVisibility() != View.VISIBLE);
    }

    /** Opens the screen's bottom menu from the toolbar and presses one of its buttons. */
    protected void oper(int button) {
        ShadowDialog.reset();
        menu(R.id.action_opers);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(button) != null);
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));   // the sheet closes itself
    }

    /** Opens the shift on the shift screen, as a user does before a receipt. */
    protected void openShift() {
        if (activity == null) {
            launch();
        }
        open(R.id.nav_kkt_shift);
        done();
        oper(R.id.kkt_shift_open_button);
        choose(1);
        done();
    }
}
