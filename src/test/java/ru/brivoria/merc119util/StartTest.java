package ru.brivoria.merc119util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.FrameLayout;
import android.widget.TextView;


import org.junit.Test;

import java.lang.reflect.Field;

import ru.brivoria.merc119util.ui.app_setup.AppSetupFragment;
import ru.brivoria.merc119util.ui.start_page.StartPageFragment;

public class StartTest extends AppTestBase {

    private String header(int id) {
        return ((TextView) activity.getNavView().getHeaderView(0).findViewById(id)).getText().toString();
    }

    @Test
    public void firstStartSeedsTheKktListAndShowsItInTheDrawerHeader() {
        prefs().edit().clear().commit();
        launch();
        assertTrue(screen() instanceof StartPageFragment);
        assertEquals(1, prefs().getInt("kkt_list_count", 0));
        assertEquals(activity.getString(R.string.app_setup_kkt_name_def_val), header(R.id.nav_panel_kkt_name));
        assertEquals("127.0.0.1:49152", header(R.id.nav_panel_kkt_ip_port));

        activity.getNavView().getHeaderView(0).findViewById(R.id.nav_panel_setup_image_button).performClick();
        idle();
        assertTrue(screen() instanceof AppSetupFragment);
        activity.getNavView().getHeaderView(0).findViewById(R.id.nav_panel_image_view).performClick();
        idle();
        assertTrue(screen() instanceof StartPageFragment);
    }

    @Test
    public void everyLayoutInflatesUnderTheAppTheme() throws Exception {
        launch();
        for (Field layout : R.layout.class.getFields()) {
            // The running activity already shows these: its nav host fragment can't be added twice.
            if (layout.getName().matches("activity_main|app_bar_main|content_main")) continue;
            assertTrue(layout.getName(), activity.getLayoutInflater()
                    .inflate(layout.getInt(null), new FrameLayout(activity), false) != null);
        }
    }
}
