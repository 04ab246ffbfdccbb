/*
 * Hosts the app's navigation drawer and action bar over a NavController, seeds a default KKT list
 * entry in shared preferences, and shows the selected entry in the drawer header. It also drives
 * an optional USB serial barcode scanner. The "bc_enabled" preference is read in onCreate and
 * watched while the activity is resumed, and either path calls openUsbSerialPort. When permission
 * is missing, that call asks for it, and the GRANT_USB broadcast retries the open. Bytes read by
 * the serial manager arrive in onNewData, which hands each scan to the visible check fragment on
 * the UI thread. mUsbSerialPort is the shared port state: null means closed.
 */
package ru.brivoria.merc119util;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.navigation.fragment.NavHostFragment;
import androidx.navigation.ui.AppBarConfiguration;
import androidx.navigation.ui.NavigationUI;
import androidx.preference.PreferenceManager;

import com.google.android.material.navigation.NavigationView;
import com.hoho.android.usbserial.driver.UsbSerialDriver;
import com.hoho.android.usbserial.driver.UsbSerialPort;
import com.hoho.android.usbserial.driver.UsbSerialProber;
import com.hoho.android.usbserial.util.SerialInputOutputManager;

import java.io.IOException;
import java.util.List;

import ru.brivoria.merc119util.databinding.ActivityMainBinding;
import ru.brivoria.merc119util.databinding.NavHeaderMainBinding;
import ru.brivoria.merc119util.ui.kkt_check.KKTCheckAddSaleFragment;
import ru.brivoria.merc119util.ui.kkt_check.KKTCheckFragment;
import ru.brivoria.merc119util.ui.kkt_check.KKTCheckMarkFragment;
import ru.brivoria.merc119util.ui.kkt_info.KKTInfoFragment;
import ru.brivoria.merc119util.ui.kkt_params.KKTParamsCheckFragment;
import ru.brivoria.merc119util.ui.kkt_params.KKTParamsIntfsFragment;
import ru.brivoria.merc119util.ui.kkt_params.KKTParamsOptionsFragment;
import ru.brivoria.merc119util.ui.kkt_params.KKTParamsProtocolsFragment;
import ru.brivoria.merc119util.ui.kkt_params.KKTParamsServersFragment;
import ru.brivoria.merc119util.ui.kkt_params.KKTParamsUsersFragment;
import ru.brivoria.merc119util.ui.kkt_registration.KKTRegistrationFragment;
import ru.brivoria.merc119util.ui.kkt_report_fn.KKTReportFnCrptFragment;
import ru.brivoria.merc119util.ui.kkt_report_fn.KKTReportFnCurrentFragment;
import ru.brivoria.merc119util.ui.kkt_report_fn.KKTReportFnFdFragment;
import ru.brivoria.merc119util.ui.kkt_report_fn.KKTReportFnFragment;
import ru.brivoria.merc119util.ui.kkt_report_fn.KKTReportFnRegFragment;
import ru.brivoria.merc119util.ui.kkt_report_fn.KKTReportFnXFragment;
import ru.brivoria.merc119util.ui.kkt_shift.KKTShiftFragment;
import ru.brivoria.merc119util.ui.kkt_state.KKTStateFragment;

public class MainActivity extends AppCompatActivity implements SerialInputOutputManager.Listener {

    /**
     * The same action string is used for the PendingIntent given to requestPermission and for the
     * receiver's filter, so the permission answer reaches the receiver built in onCreate.
     */
    private static final String INTENT_ACTION_GRANT_USB = "ru.brivoria.merc119util.GRANT_USB";

    /**
     * Created in onCreate and unregistered in onDestroy.
     */
    private BroadcastReceiver mBroadcastReceiver = null;

    private AppBarConfiguration mAppBarConfiguration;

    /**
     * Registered in onResume and removed in onPause, so changes to "bc_enabled" are acted on only
     * while the activity is resumed.
     */
    private PreferenceChangeListener mPreferenceChangeListener;

    private ActivityMainBinding mBinding;

    private NavHeaderMainBinding mNavHeaderMainBinding;

    private NavController mNavController;

    private SharedPreferences mSharedPreferences;

    public NavController getNavController() {
        return mNavController;
    }

    public NavigationView getNavView() {
        return mBinding.navView;
    }

    /**
     * Unlocks the drawer so it can be opened again; does nothing if called before onCreate has
     * inflated the binding.
     */
    public void navViewEnable() {
        if (mBinding != null)
            mBinding.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    /**
     * LOCK_MODE_LOCKED_CLOSED closes an open drawer and blocks swipe opening until navViewEnable
     * is called.
     */
    public void navViewDisable() {
        if (mBinding != null)
            mBinding.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    /**
     * Background reader created on each successful open; it reports to this activity's onNewData
     * and onRunError.
     */
    private SerialInputOutputManager mUsbIoManager;

    /**
     * Null means no scanner port is open; every open path checks this first so a second port is
     * not opened over the first.
     */
    UsbSerialPort mUsbSerialPort = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Loaded first because checkKktList and the theme choice below both read it.
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        // Seeded before the layout is inflated, so the start page already lists the KKT.
        checkKktList();

        mPreferenceChangeListener = new PreferenceChangeListener();

        // "0" forces light mode, "1" forces dark mode, and any other value, including the default
        // "2", follows the system; it is applied only on API 28 and up and before inflation, so
        // the layout inflates in the chosen mode.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            String appTheme = mSharedPreferences.getString("app_theme", "2");

            if (appTheme.equals("0")) {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
            } else if (appTheme.equals("1")) {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
            } else {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
            }
        }

        mBinding = ActivityMainBinding.inflate(getLayoutInflater());

        setContentView(mBinding.getRoot());

        setSupportActionBar(mBinding.appBarMain.toolbar);

        // Works only after setContentView, since the nav host fragment lives in the inflated
        // layout.
        mNavController = Navigation.findNavController(this, R.id.nav_host_fragment_content_main);

        // These destinations are top-level: they show the drawer icon instead of an up arrow, and
        // pressing up on them opens the drawer.
        mAppBarConfiguration = new AppBarConfiguration.Builder(
                R.id.nav_start_page,
                R.id.nav_kkt_info,
                R.id.nav_kkt_state,
                R.id.nav_kkt_shift,
                R.id.nav_kkt_check,
                R.id.nav_kkt_report_fn,
                R.id.nav_kkt_registration,
                R.id.nav_kkt_params,
                R.id.nav_kkt_service_fn,
                R.id.nav_kkt_service_kkt
        )
                .setOpenableLayout(mBinding.drawerLayout)
                .build();

        NavigationUI.setupActionBarWithNavController(this, mNavController, mAppBarConfiguration);
        // A drawer item whose id matches a destination in the graph navigates there when selected.
        NavigationUI.setupWithNavController(mBinding.navView, mNavController);

        //--- nav_panel обработчики начало ---

        mBinding.navView.getHeaderView(0).findViewById(R.id.nav_panel_image_view).setOnClickListener(new NavPanelImageViewClickListener());
        // Header index 0 is the header inflated with the NavigationView; both handlers navigate
        // and then close the drawer.
        mBinding.navView.getHeaderView(0).findViewById(R.id.nav_panel_setup_image_button).setOnClickListener(new NavPanelSetupImageButtonClickListener());

        //--- nav_panel обработчики конец ---

        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Only the grant action is handled; the open is retried only if a driver exists,
                // the port is still closed and permission was actually granted, so a denial does
                // not loop into another request.
                if (INTENT_ACTION_GRANT_USB.equals(intent.getAction())) {
                    // Runs after the user answers the permission request; the null check avoids
                    // reopening a port that is already open, and a denied request is not repeated.
                    UsbManager manager = (UsbManager) getSystemService(Context.USB_SERVICE);
                    List<UsbSerialDriver> drivers = UsbSerialProber.getDefaultProber().findAllDrivers(manager);
                    // Checks the first driver, matching the one openUsbSerialPort picks.
                    if (mUsbSerialPort == null && !drivers.isEmpty() && manager.hasPermission(drivers.get(0).getDevice())) {
                        openUsbSerialPort();
                    }
                }
            }
        };

        // Runs after checkKktList, so a first launch shows the seeded default entry in the header.
        updateKktInfoOnNavPanel();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Uses the flags overload of registerReceiver, which exists from API 26.
            registerReceiver(mBroadcastReceiver, new IntentFilter(INTENT_ACTION_GRANT_USB), RECEIVER_EXPORTED);
        }

        // Opens the scanner at startup when it was left enabled.
        if (mSharedPreferences.getBoolean("bc_enabled", false)) {
            if (mUsbSerialPort == null) {
                openUsbSerialPort();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        mSharedPreferences.registerOnSharedPreferenceChangeListener(mPreferenceChangeListener);
        super.onResume();
    }

    @Override
    public void onPause() {
        mSharedPreferences.unregisterOnSharedPreferenceChangeListener(mPreferenceChangeListener);
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {

        // Close errors are ignored because the activity is going away; nulling the field marks the
        // port closed.
        if (mUsbSerialPort != null) {
            try {
                mUsbSerialPort.close();
            } catch (IOException ignored) {
            }

            mUsbSerialPort = null;
        }

        unregisterReceiver(mBroadcastReceiver);

        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // The refresh icon shows only on these screens; each getCurrentVisibleFragment call
        // resolves the fragment afresh from the nav host.
        boolean visIconRefresh =
                getCurrentVisibleFragment() instanceof KKTInfoFragment ||
                getCurrentVisibleFragment() instanceof KKTStateFragment ||
                getCurrentVisibleFragment() instanceof KKTShiftFragment ||
                getCurrentVisibleFragment() instanceof KKTCheckFragment ||
                getCurrentVisibleFragment() instanceof KKTReportFnFragment ||
                getCurrentVisibleFragment() instanceof KKTRegistrationFragment ||
                getCurrentVisibleFragment() instanceof KKTParamsOptionsFragment ||
                getCurrentVisibleFragment() instanceof KKTParamsCheckFragment ||
                getCurrentVisibleFragment() instanceof KKTParamsProtocolsFragment ||
                getCurrentVisibleFragment() instanceof KKTParamsServersFragment ||
                getCurrentVisibleFragment() instanceof KKTParamsUsersFragment ||
                getCurrentVisibleFragment() instanceof KKTParamsIntfsFragment;

        menu
                .findItem(R.id.action_refresh)
                .setVisible(visIconRefresh);

        // The settings item is always hidden here; the drawer header button reaches the same
        // settings page.
        boolean visIconSettings =
                false;

        menu
                .findItem(R.id.action_settings)
                .setVisible(visIconSettings);

        // The operations icon shows on the check, shift, FN report and registration screens.
        boolean visIconOpers =
                getCurrentVisibleFragment() instanceof KKTCheckFragment ||
                getCurrentVisibleFragment() instanceof KKTShiftFragment ||
                getCurrentVisibleFragment() instanceof KKTReportFnFragment ||
                getCurrentVisibleFragment() instanceof KKTReportFnRegFragment ||
                getCurrentVisibleFragment() instanceof KKTReportFnFdFragment ||
                getCurrentVisibleFragment() instanceof KKTReportFnXFragment ||
                getCurrentVisibleFragment() instanceof KKTReportFnCurrentFragment ||
                getCurrentVisibleFragment() instanceof KKTReportFnCrptFragment ||
                getCurrentVisibleFragment() instanceof KKTRegistrationFragment;

        menu
                .findItem(R.id.action_opers)
                .setVisible(visIconOpers);

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The settings destination is opened directly; other items fall through to the default
        // handling.
        if (item.getItemId() == R.id.action_settings) {
            mNavController.navigate(R.id.nav_app_setup_page);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Any exception from up navigation is swallowed and reported as handled, so a failed up
        // press leaves the current screen in place.
        try {
            return NavigationUI.navigateUp(mNavController, mAppBarConfiguration) ||
                    super.onSupportNavigateUp();
        } catch (Exception e) {
            return true;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Relies on the NavHostFragment being the primary navigation fragment of the activity's
     * manager; its own primary child is the destination now shown. Returns null when there is no
     * such host.
     */
    public Fragment getCurrentVisibleFragment() {
        NavHostFragment navHostFragment =
                (NavHostFragment) getSupportFragmentManager()
                        .getPrimaryNavigationFragment();

        if (navHostFragment != null) {
            return navHostFragment
                    .getChildFragmentManager()
                    .getPrimaryNavigationFragment();
        } else {
            return null;
        }
    }

    /**
     * A count of 0, whether stored or missing, seeds entry 0 from resource defaults and selects
     * it. Keys follow "kkt_list_<index>_<field>". apply writes to disk in the background, but the
     * in-memory values are visible at once to the reads that follow. A port resource that is not
     * numeric would throw NumberFormatException.
     */
    public void checkKktList() {

        int kktListCount = mSharedPreferences.getInt("kkt_list_count", 0);

        if (kktListCount == 0) {

            SharedPreferences.Editor editor = mSharedPreferences.edit();

            editor.putString("kkt_list_0_name", getResources().getString(R.string.app_setup_kkt_name_def_val));
            editor.putString("kkt_list_0_ip", getResources().getString(R.string.app_setup_kkt_ip_def_val));
            editor.putString("kkt_list_0_fact_num", "");
            editor.putInt("kkt_list_0_port", Integer.parseInt(getResources().getString(R.string.app_setup_kkt_port_def_val)));
            editor.putString("kkt_list_0_login", getResources().getString(R.string.app_setup_kkt_user_login_def_val));
            editor.putString("kkt_list_0_pass", getResources().getString(R.string.app_setup_kkt_user_pass_def_val));
            editor.putString("kkt_list_0_conn_pass", getResources().getString(R.string.app_setup_kkt_conn_pass_def_val));

            editor.putInt("kkt_list_count", 1);
            editor.putInt("kkt_list_selected", 0);

            editor.apply();
        }
    }

    /**
     * Reads the entry at the selected index; for example, selection 2 reads "kkt_list_2_name",
     * "kkt_list_2_fact_num", "kkt_list_2_ip" and "kkt_list_2_port". Missing keys fall back to the
     * resource defaults. It is public so a caller can refresh the header after changing the list.
     */
    public void updateKktInfoOnNavPanel() {

        int kktListSelected = mSharedPreferences.getInt("kkt_list_selected", 0);

        TextView v1 = mBinding.navView.getHeaderView(0).findViewById(R.id.nav_panel_kkt_name);
        String s1 = getResources().getString(R.string.app_setup_kkt_name_def_val);
        v1.setText(mSharedPreferences.getString("kkt_list_" + Integer.toString(kktListSelected) + "_name", s1));

        //--- номер ККТ (если номера нет, то не показываем)

        TextView v2 = mBinding.navView.getHeaderView(0).findViewById(R.id.nav_panel_kkt_num);
        String s2 = mSharedPreferences.getString("kkt_list_" + Integer.toString(kktListSelected) + "_fact_num", "");

        v2.setText("№ " + s2);

        // An empty number hides the whole line, so "№ " is never shown alone.
        if (s2.isEmpty() == true) {
            v2.setVisibility(View.GONE);
        } else {
            v2.setVisibility(View.VISIBLE);
        }

        //--- ip:port

        TextView v3 = mBinding.navView.getHeaderView(0).findViewById(R.id.nav_panel_kkt_ip_port);
        String s3 = getResources().getString(R.string.app_setup_kkt_ip_def_val);
        int p3 = mSharedPreferences.getInt("kkt_list_" + Integer.toString(kktListSelected) + "_port", Integer.parseInt(getResources().getString(R.string.app_setup_kkt_port_def_val)));
        // Shown as "<ip>:<port>", with the port as its decimal integer.
        v3.setText(mSharedPreferences.getString("kkt_list_" + Integer.toString(kktListSelected) + "_ip", s3) + ":" + p3);
    }

    /**
     * Uses only the first detected driver and its first port; no driver gives a failure toast.
     */
    private void openUsbSerialPort() {

        UsbManager manager = (UsbManager) getSystemService(Context.USB_SERVICE);
        UsbSerialProber prober = UsbSerialProber.getDefaultProber();
        List<UsbSerialDriver> availableDrivers = prober.findAllDrivers(manager);

        if (availableDrivers.isEmpty()) {
            Toast.makeText(this, "Не удалось подключить сканер ШК", Toast.LENGTH_SHORT).show();
            return;
        }

        UsbSerialDriver driver = availableDrivers.get(0);

        UsbDeviceConnection connection = manager.openDevice(driver.getDevice());

        // openDevice returns null when permission is missing; the request is sent and the method
        // returns, and the GRANT_USB receiver calls it again after the user answers.
        if (connection == null) {

            PendingIntent usbPermissionIntent = PendingIntent.getBroadcast(this, 0, new Intent(INTENT_ACTION_GRANT_USB), PendingIntent.FLAG_IMMUTABLE);
            manager.requestPermission(driver.getDevice(), usbPermissionIntent);
            return;
        }

        // Assigned before open so the catch block below can close it and reset it to null.
        mUsbSerialPort = driver.getPorts().get(0);

        try {

            mUsbSerialPort.open(connection);
            // The scanner must be set to 115200 baud, 8 data bits, 1 stop bit and no parity, or
            // the bytes read will be garbage.
            mUsbSerialPort.setParameters(115200, 8, UsbSerialPort.STOPBITS_1, UsbSerialPort.PARITY_NONE);

            mUsbIoManager = new SerialInputOutputManager(mUsbSerialPort, this);

            // Each onNewData call carries at most 512 bytes.
            mUsbIoManager.setReadBufferSize(512);
            mUsbIoManager.start();

        } catch (IOException e) {
            try {
                mUsbSerialPort.close();
            } catch (IOException ignored) {
            }
            mUsbSerialPort = null;
            Toast.makeText(this, "Не удалось подключить сканер ШК", Toast.LENGTH_SHORT).show();
            return;
        }

        // Reached only when the open, the parameters and the reader start all succeeded.
        Toast.makeText(this, "Сканер ШК подключен", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onNewData(byte[] data) {

        // Decoded with the platform default charset, with CR and LF removed; the bytes "12345\r\n"
        // become "12345". Each call is treated as one whole scan, with no buffering across calls.
        String s = new String(data).replace("\r", "").replace("\n", "");

        // onNewData runs on the serial manager's thread, so toasts and fragment calls are posted
        // to the main thread.
        runOnUiThread(new Runnable() {

            final String text = s;

            @Override
            public void run() {

                Toast.makeText(MainActivity.this, text, Toast.LENGTH_SHORT).show();

                Fragment fragment = getCurrentVisibleFragment();

                // Only these two fragments receive scans; on any other screen the code is only
                // shown in the toast.
                if (fragment instanceof KKTCheckMarkFragment) {
                    ((KKTCheckMarkFragment) fragment).doBarcodeScanner(text);
                } else if (fragment instanceof KKTCheckAddSaleFragment) {
                    ((KKTCheckAddSaleFragment) fragment).doBarcodeScanner(text);
                }
            }
        });
    }

    /**
     * Reader errors are dropped here and mUsbSerialPort is left as it is.
     */
    @Override
    public void onRunError(Exception e) {
    }

    //--- nav_panel обработчики начало ---

    private class NavPanelImageViewClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Goes back to the start page and closes the drawer.
            mNavController.navigate(R.id.nav_start_page);
            mBinding.drawerLayout.closeDrawers();
        }
    }

    private class NavPanelSetupImageButtonClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Opens the app settings page and closes the drawer.
            mNavController.navigate(R.id.nav_app_setup_page);
            mBinding.drawerLayout.closeDrawers();
        }
    }

    //--- nav_panel обработчики конец ---

    private class PreferenceChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

            // Only "bc_enabled" is handled: turning it on opens the port if none is open, and
            // turning it off closes the port and marks it null.
            if (key.equals("bc_enabled")) {

                if (mSharedPreferences.getBoolean("bc_enabled", false)) {
                    if (mUsbSerialPort == null) {
                        openUsbSerialPort();
                    }
                } else {
                    if (mUsbSerialPort != null) {
                        try {
                            mUsbSerialPort.close();
                        } catch (IOException ignored) {
                        }

                        mUsbSerialPort = null;
                    }
                }

            }
        }
    }
}
