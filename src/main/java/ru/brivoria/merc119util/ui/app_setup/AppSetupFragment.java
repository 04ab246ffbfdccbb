/*
 * Shows the app's settings screen from a preference XML resource and wires behaviour onto
 * individual items: digits-only input for the timeout fields, a "-" summary for empty cashier
 * fields, night-mode switching, navigation to the about screen, a backup/restore chooser and a
 * policy page link. Backup copies the raw default shared-preferences XML file into a document the
 * user picks in the system create-document dialog. Restore parses a picked document, accepts it
 * only if its root is "map" and it holds a non-empty "app_ver" entry, then reopens it, overwrites
 * the preferences file and restarts the app. Both activity-result launchers are registered in
 * onCreate and later launched from the chooser callback, and mRootView, captured in onCreateView,
 * anchors every snackbar the result callbacks show.
 */
package ru.brivoria.merc119util.ui.app_setup;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.view.MenuProvider;
import androidx.navigation.NavController;
import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import ru.brivoria.merc119util.CommonHelper;
import ru.brivoria.merc119util.MainActivity;
import ru.brivoria.merc119util.R;
import ru.brivoria.merc119util.ui.dialogs.MessageBox;
import ru.brivoria.merc119util.ui.dialogs.SimpleChoiceDialog;

public class AppSetupFragment extends PreferenceFragmentCompat {

    ActivityResultLauncher<Intent> mSaveDialogLauncher;  // Launcher for "Save file" system dialog (ACTION_CREATE_DOCUMENT)
    ActivityResultLauncher<Intent> mOpenDialogLauncher;  // Launcher for "Open file" system dialog (ACTION_OPEN_DOCUMENT)
    /**
     * Root of the view hierarchy captured in onCreateView; both result callbacks use it as the
     * snackbar anchor, so they rely on the view having been created.
     */
    View mRootView;

    private FragMenuProvider mFragMenuProvider;   // Class provides handling with fragment options menu


    /**
     * Inflates the preference hierarchy and attaches listeners; every findPreference result is
     * null-checked, so a key absent from the resource simply leaves that item unwired.
     */
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.root_preferences, rootKey);

        EditTextPreference edtKKTConnectionTimeout = findPreference("kkt_conn_timeout");

        if (edtKKTConnectionTimeout != null) {
            // The bind listener runs each time the edit dialog's text field is bound, so the
            // numeric input type and the select-all are reapplied on every open; selecting all
            // lets the first keystroke replace the old value.
            edtKKTConnectionTimeout.setOnBindEditTextListener(new EditTextPreference.OnBindEditTextListener() {
                @Override
                public void onBindEditText(@NonNull EditText editText) {
                    editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                    editText.selectAll();
                }
            });

        }

        // Same digits-only, select-all editing as the connection timeout, applied to the read
        // timeout.
        EditTextPreference edtKKTReadTimeout = findPreference("kkt_read_timeout");
        if (edtKKTReadTimeout != null) {
            edtKKTReadTimeout.setOnBindEditTextListener(new EditTextPreference.OnBindEditTextListener() {
                @Override
                public void onBindEditText(@NonNull EditText editText) {
                    editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                    editText.selectAll();
                }
            });
        }

        EditTextPreference edtCashierName = findPreference("cashier_name");
        if (edtCashierName != null) {
            // Replaces the default summary with the current text, and shows "-" when the text is
            // empty so the row never looks blank; for example "" shows "-" and "Ivanov" shows
            // "Ivanov".
            edtCashierName.setSummaryProvider(new Preference.SummaryProvider() {
                @Override
                public CharSequence provideSummary(Preference preference) {
                    String txt = ((EditTextPreference)preference).getText();
                    if (txt.isEmpty()) {
                        return "-";
                    } else {
                        return txt;
                    }
                }
            });
        }

        // Same summary rule as the cashier name: an empty value is shown as "-".
        EditTextPreference edtCashierINN = findPreference("cashier_inn");
        if (edtCashierINN != null) {
            edtCashierINN.setSummaryProvider(new Preference.SummaryProvider() {
                @Override
                public CharSequence provideSummary(Preference preference) {
                    String txt = ((EditTextPreference)preference).getText();
                    if (txt.isEmpty()) {
                        return "-";
                    } else {
                        return txt;
                    }
                }
            });
        }

        ListPreference lsAppTheme = findPreference("app_theme");
        if (lsAppTheme != null) {
            //Disable theme setup option for SDK < 28
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                lsAppTheme.setVisible(false);
            }
            // Maps the stored list value to a night mode: "0" gives light, "1" gives dark, and any
            // other value follows the system. The inner SDK check matches the row being hidden
            // below API 28. Returning true lets the preference persist the new value.
            lsAppTheme.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {

                        if (newValue.equals("0")) {
                            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                        } else if (newValue.equals("1")) {
                            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                        } else {
                            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
                        }
                    }

                    return true;
                }
            });
        }

        Preference prefAbout = findPreference("about");
        if (prefAbout != null) {
            prefAbout.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // The cast requires the fragment to be hosted by MainActivity, whose
                    // NavController performs the navigation.
                    NavController navController = ((MainActivity) getActivity()).getNavController();
                    navController.navigate(R.id.nav_setup_about);

                    return false;
                }
            });
        }

        Preference prefReserv = findPreference("reserv");
        if (prefReserv != null) {
            prefReserv.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // Offers two actions, index 0 to create a backup and index 1 to restore one.
                    // The callback acts only when the dialog reports result 1; any other result
                    // does nothing.
                    SimpleChoiceDialog dlg = new SimpleChoiceDialog(getActivity().getSupportFragmentManager());

                    dlg.showDialog("Выберите действие",
                            new String[]{"Создать резерную копию", "Воостановить из резервной копии"},
                            false,
                            new SimpleChoiceDialog.DialogResultListener() {
                                @Override
                                public void onDialogResult(SimpleChoiceDialog dlg, int result) {

                                    if (result == 1) {
                                        if (dlg.selectedIndex == 0) {
                                            doSavePrefs();
                                        } else {
                                            doLoadPrefs();
                                        }
                                    }
                                }
                            });

                    return false;
                }
            });
        }

        Preference prefConfidential = findPreference("policy");
        if (prefConfidential != null) {
            prefConfidential.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // Opens the policy page in whichever app handles ACTION_VIEW for that address.
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://developer.example/android/merc119util_confidential.html"));

                    startActivity(browserIntent);
                    return false;
                }
            });
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registration has to happen before the fragment reaches the STARTED state, or the
        // Activity Result API throws IllegalStateException; doing it here, ahead of
        // super.onCreate, meets that requirement.
        mSaveDialogLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new SaveDialogActivityResultCallback());
        mOpenDialogLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new OpenDialogActivityResultCallback());
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Keeps the root view so the result callbacks, which run outside this method, have a
        // snackbar anchor.
        final View root = super.onCreateView(inflater, container, savedInstanceState);
        mRootView = root.getRootView();
        return root;
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {

        // Registered with the view lifecycle owner, so the provider is removed when the view is
        // destroyed. The provider adds no items and handles none.
        mFragMenuProvider = new FragMenuProvider();
        getActivity().addMenuProvider(mFragMenuProvider, getViewLifecycleOwner());

        super.onViewStateRestored(savedInstanceState);
    }

    /**
     * Stores the application version and starts Save File system dialog.
     * */
    private void doSavePrefs() {
        // Writes "app_ver" into the default preferences before copying them, so the backup carries
        // the entry that checkXmlFile later requires. apply writes to disk asynchronously, and the
        // file copy itself runs only after the user completes the save dialog.
        final SharedPreferences appPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

        String appVer;
        try {
            PackageInfo pinfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            appVer = pinfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // An empty version is stored here, and checkXmlFile treats an empty "app_ver" as
            // incompatible, so a backup taken in this case is rejected on restore.
            appVer = "";
        }

        SharedPreferences.Editor editor = appPrefs.edit();
        editor.putString("app_ver", appVer);
        editor.apply();

        // The intent suggests a file name and the text/xml type; the chosen URI arrives in
        // SaveDialogActivityResultCallback.
        Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("text/xml");
        intent.putExtra(Intent.EXTRA_TITLE, "merc119util_app_data.xml");

        mSaveDialogLauncher.launch(intent);
    }

    /**
     * Starts Open File system dialog.
     * */
    public void doLoadPrefs() {

        // Only openable text/xml documents are offered; the chosen URI arrives in
        // OpenDialogActivityResultCallback.
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("text/xml");

        mOpenDialogLauncher.launch(intent);
    }

    /**
     * Reads an XML file from the stream and checks for "app_ver" value.
     * @param inputStream the input stream for reading data from XML file
     * @return "app_ver" field value. Value is empty for XML files not compatible with application.
     * */
    private String checkXmlFile(InputStream inputStream) {
        // Any parse or lookup failure ends in the catch and yields "". For example, given a root
        // "map" containing a "string" element with name="app_ver" and text 1.2, the result is
        // "1.2". A different root element returns "" at once. Only child nodes with a "name"
        // attribute are examined, so whitespace text nodes are skipped, and the first matching
        // entry wins because of the break. An empty app_ver element has no first child, so the
        // exception path returns "".
        String res = "";

        DocumentBuilderFactory dbf;
        DocumentBuilder xmlBuilder;
        Document doc;

        dbf = DocumentBuilderFactory.newInstance();
        // Refuse DOCTYPE declarations where the parser supports it
        try {
            // setFeature throws ParserConfigurationException when the parser lacks the feature,
            // and that is ignored so parsing continues with default settings. When the feature is
            // active, a document with a DOCTYPE fails to parse and yields "".
            dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (ParserConfigurationException e) {
            // Feature not supported by this parser
        }

        try {
            xmlBuilder = dbf.newDocumentBuilder();
            doc = xmlBuilder.parse(inputStream);

            if (!doc.getDocumentElement().getNodeName().equals("map")) {
                return "";
            }

            NodeList fields = doc.getDocumentElement().getChildNodes();

            for (int i=0; i<fields.getLength(); i++) {
                Node fld = fields.item(i);

                if (fld.hasAttributes()) {
                    Node key = fld.getAttributes().getNamedItem("name");

                    if (key != null)
                    {
                        if (key.getNodeValue().equals("app_ver")) {
                            res = fld.getFirstChild().getNodeValue();
                            break;
                        }
                    }
                }
            }

        } catch (Exception e) {
            res = "";
        }
        return res;
    }

    public class FragMenuProvider implements MenuProvider {
        // Fragment menu instance methods
        @Override
        public void onCreateMenu(Menu menu, MenuInflater menuInflater) {
        }

        @Override
        public boolean onMenuItemSelected(MenuItem menuItem) {
            return false;
        }

        @Override
        public void onPrepareMenu(Menu menu) {
        }
    }

    /**
     * Copies the raw bytes of the default preferences file, "<package>_preferences.xml" under
     * shared_prefs in the data directory, into the picked document. A cancelled dialog or a
     * missing result intent does nothing.
     */
    public class SaveDialogActivityResultCallback implements ActivityResultCallback<ActivityResult> {

        @Override
        public void onActivityResult(ActivityResult o) {
            if (o.getResultCode() == Activity.RESULT_OK) {
                Intent resIntent = o.getData();

                if (resIntent != null) {
                    Uri dataUri = resIntent.getData();

                    // Mode "wt" truncates the target, so overwriting an existing, longer document
                    // leaves no stale trailing bytes. Any failure in opening, reading or writing
                    // shows a single error snackbar and returns, so the success message appears
                    // only after the write and flush have completed.
                    try (ParcelFileDescriptor outPfd = getActivity().getContentResolver().openFileDescriptor(dataUri, "wt");
                         FileOutputStream outputStream = new FileOutputStream(outPfd.getFileDescriptor())) {

                        File srcFile = new File(getActivity().getDataDir() + "/shared_prefs/" +
                                                    getActivity().getPackageName() + "_preferences.xml");

                        byte[] buff;
                        try (FileInputStream inputStream = new FileInputStream(srcFile)) {
                            buff = CommonHelper.readAll(inputStream);
                        }

                        outputStream.write(buff);
                        outputStream.flush();
                    } catch (Exception ex) {
                        Snackbar.make(mRootView, "Не удалось создать файл", 1500).show();
                        return;
                    }

                    Snackbar.make(mRootView, "Резервная копия данных приложения создана успешно", 1500).show();

                }
            }
        }
    }

    /**
     * Validates the picked document, then replaces the default preferences file with its bytes.
     * The document is opened twice: the first stream is consumed by the XML parser, so the raw
     * copy needs a fresh stream.
     */
    public class OpenDialogActivityResultCallback implements ActivityResultCallback<ActivityResult> {

        @Override
        public void onActivityResult(ActivityResult o) {
            if (o.getResultCode() == Activity.RESULT_OK) {
                Intent resIntent = o.getData();

                if (resIntent != null) {
                    Uri dataUri = resIntent.getData();

                    //First - open the file to check its correctness
                    String verString;
                    try (InputStream inputStream = getActivity().getContentResolver().openInputStream(dataUri)) {
                        verString = checkXmlFile(inputStream);
                    } catch (Exception e) {
                        Snackbar.make(mRootView, "Не удалось открыть файл", 1500).show();
                        return;
                    }

                    // A document without a usable "app_ver" is reported as not being a backup, and
                    // nothing is written.
                    if (verString.isEmpty()) {
                        Snackbar.make(mRootView, "Указанный файл не является резервной копией данных приложения", 1500).show();
                    } else {

                        try {
                            //Second - reopen the file and copy its content to the default shared preferences file
                            byte[] buff;
                            try (InputStream inputStream = getActivity().getContentResolver().openInputStream(dataUri)) {
                                buff = CommonHelper.readAll(inputStream);
                            }

                            File destFile = new File(getActivity().getDataDir() + "/shared_prefs/" +
                                                        getActivity().getPackageName() + "_preferences.xml");
                            // The existing preferences file is deleted before the copy is written.
                            // If the read fails, the error snackbar appears before anything is
                            // deleted; if the write fails after the delete, the file is left
                            // missing or partly written.
                            destFile.delete();

                            try (FileOutputStream outputStream = new FileOutputStream(destFile)) {
                                outputStream.write(buff);
                                outputStream.flush();
                            }
                        } catch (Exception e) {
                            Snackbar.make(mRootView, "Не удалось открыть файл", 1500).show();
                            return;
                        }

                        // The restart runs whichever button the user clicks, because clickedId is
                        // not inspected. The running process keeps the loaded preferences in
                        // memory, so the copied values take effect only after this restart.
                        MessageBox
                                .make(getActivity().getSupportFragmentManager())
                                .show("", "Данные были восстановлены из резервной копии. Приложение будет перезапущено.", 0, new MessageBox.MessageBoxResultListener() {
                                    @Override
                                    public void onResultListener(MessageBox dlg, int clickedId) {
                                        CommonHelper.restartApp(getContext());
                                    }
                                });
                    }
                }
            }
        }
    }
}
