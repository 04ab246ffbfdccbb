/*
 * Shows a static about screen. onCreate inflates the view binding, styles the action bar with an
 * up arrow, and writes the app description and installed version name into the single text view.
 * Pressing up closes the activity through onSupportNavigateUp.
 */
package ru.brivoria.merc119util.ui.app_setup;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Menu;

import androidx.appcompat.app.AppCompatActivity;

import ru.brivoria.merc119util.R;
import ru.brivoria.merc119util.databinding.ActivityAboutBinding;

public class AboutActivity extends AppCompatActivity {
    private ActivityAboutBinding mBinding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mBinding = ActivityAboutBinding.inflate(getLayoutInflater());
        setContentView(mBinding.getRoot());

        // Цвет и элементы заголовка
        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar is used without a null check, so the activity's theme has to provide
        // an action bar.
        actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.teal_700, getTheme())));
        actionBar.setDisplayHomeAsUpEnabled(true);
        setTitle("О приложении");

        String versionName = "";
        try {
            // If the package lookup throws, the exception is ignored and the text ends with an
            // empty version after "Версия ".
            PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionName = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }

        String text = "Сервисная утилита для\n\n" +
                      "ККТ \"Меркурий-119Ф\" ФДД 1.2\n\n\n" +
                      "Версия " + versionName;
        mBinding.aboutTextView.setText(text);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
