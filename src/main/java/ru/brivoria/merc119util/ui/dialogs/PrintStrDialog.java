/*
 * Shows a dialog that sends one line of text to the KKT for printing. PrintStrDialog keeps a
 * FragmentManager and shows a new PrintStrDialogFragment on it. The fragment loads the connection
 * settings and the last used text from default shared preferences. It passes the edited text to
 * KKTHelper.printStr with crlf set to true, and writes the text back to preferences when
 * dismissed. The print button stays disabled while a print runs, and a Snackbar reports only
 * failures.
 */
package ru.brivoria.merc119util.ui.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.preference.PreferenceManager;

import com.google.android.material.snackbar.Snackbar;

import ru.brivoria.merc119util.KKTHelper;
import ru.brivoria.merc119util.R;
import ru.brivoria.merc119util.fr.KKTConnectionParams;

public class PrintStrDialog {
    /**
     * Static, so each new PrintStrDialog replaces it, and showDialog on any instance uses the
     * manager from the most recent construction.
     */
    private static FragmentManager mFragmentManager;

    public PrintStrDialog(FragmentManager fragmentManager) {
        mFragmentManager = fragmentManager;
    }

    public static final int DIALOG_RESULT_OK = 1;
    public static final int DIALOG_RESULT_CANCEL = 0;

    public void showDialog() {
        PrintStrDialogFragment dialog = new PrintStrDialogFragment();
        dialog.show(mFragmentManager, "PrintStrDialogFragment");
    }

    public static class PrintStrDialogFragment extends DialogFragment {
        private SharedPreferences mSharedPreferences;
        KKTConnectionParams mConnParams;

        public String mPrintText;
        EditText mPrintTextEditText;
        Button mButtonPrint;

        // флаг результа операции
        boolean mOperResult = false;
        // строка результата операции
        String mOperResultStr = "";

        @Override
        @NonNull
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

            mConnParams = new KKTConnectionParams();
            mConnParams.fromPreferences(mSharedPreferences);

            // onDismiss writes the same key, so the field reopens with the text from the last
            // dismissal; the default is used only before the first one.
            mPrintText = mSharedPreferences.getString("PrintStrDialog.PrintText", "Строка для печати");

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("Печать строки");

            View view = getActivity().getLayoutInflater().inflate(R.layout.print_str_dialog, null);

            mPrintTextEditText = view.findViewById(R.id.printTextEditText);
            mPrintTextEditText.setText(mPrintText);

            mButtonPrint = view.findViewById(R.id.buttonPrint);
            mButtonPrint.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The field is read at click time, so edits made after the dialog opened are
                    // what gets printed.
                    mPrintText = mPrintTextEditText.getText().toString();
                    doPrintStr(mPrintText, true);
                }
            });

            builder.setView(view);
            AlertDialog dialog = builder.create();

            return dialog;
        }

        @Override
        public void onDismiss(@NonNull DialogInterface dialog) {
            // Saving here covers both closing after a print and closing without one.
            mPrintText = mPrintTextEditText.getText().toString();
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putString("PrintStrDialog.PrintText", mPrintText);
            editor.apply();

            super.onDismiss(dialog);
        }

        @Override
        public void onResume() {
            super.onResume();

            mPrintTextEditText.requestFocus();
        }

        private void doPrintStr(final String printText, final boolean crlf) {

            // Re-enabled only in the result callback, which stops a second print from starting
            // while one is in progress.
            mButtonPrint.setEnabled(false);

            // не ограничиваем таймаут операции
            mConnParams.readTimeoutConstant = 0;
            // Read before the call because getResources throws once the fragment is detached, and
            // that can happen before the result arrives.
            final String noConnectionStr = getResources().getString(R.string.message_no_kkt_connection);

            KKTHelper.printStr(mConnParams, printText, crlf, new KKTHelper.OperationResult() {
                @Override
                public void onResult(boolean operResult, int oprCode, String operResultStr) {

                    // Matching is case-insensitive, so a message such as "Read Timeout on port"
                    // becomes the no-connection text; other failure messages are shown unchanged.
                    if (!operResult){
                        if (operResultStr.toUpperCase().contains("failed to connect".toUpperCase()) ||
                            operResultStr.toUpperCase().contains("read timeout".toUpperCase())) {
                            operResultStr = noConnectionStr;
                        }
                    } else
                        operResultStr = "";

                    mOperResult = operResult;
                    mOperResultStr = operResultStr;

                    Activity activity = getActivity();
                    // A detached fragment has no activity; the result is then dropped and nothing
                    // is shown.
                    if (activity == null) return;
                    // Widget changes are posted to the UI thread, since Android views must be
                    // changed there and KKTHelper decides which thread runs this callback.
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            mButtonPrint.setEnabled(true);

                            if (!mOperResult) {
                                // 1500 is a custom duration in milliseconds, passed in place of
                                // the Snackbar LENGTH constants.
                                Snackbar.make(mButtonPrint, mOperResultStr, 1500)
                                        .setAnchorView(mButtonPrint)
                                        .show();
                            }

                        }
                    });
                }
            });
        }

    }
}
