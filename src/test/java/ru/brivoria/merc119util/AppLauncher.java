package ru.brivoria.merc119util;

import android.widget.TextView;

import org.junit.Test;

/**
 * The start command (README): the KKT stand-in on 127.0.0.1, the app's settings pointed at it,
 * MainActivity launched under Robolectric, and what its first screen shows printed.
 */
public class AppLauncher extends AppTestBase {

    @Test
    public void start() {
        launch();
        System.out.println("KKT stand-in on 127.0.0.1:" + kkt.getPort());
        System.out.println("Screen: " + activity.getSupportActionBar().getTitle());
        for (int id : new int[] {R.id.nav_panel_kkt_name, R.id.nav_panel_kkt_num, R.id.nav_panel_kkt_ip_port}) {
            TextView view = activity.getNavView().getHeaderView(0).findViewById(id);
            if (view.getVisibility() == TextView.VISIBLE) {
                System.out.println("Drawer header: " + view.getText());
            }
        }
        StringBuilder sb = new StringBuilder();
        appendText(screen().requireView(), sb);
        System.out.println("Start page: " + sb);
    }
}
