/*
 * Lets the user set a beep's playing time, silence time and repeat count, run it through
 * KKTHelper.beep, and keep the last values for next time. The outer class only holds a
 * FragmentManager and shows a new BeepDialogFragment. In onCreateDialog the fragment loads the
 * connection parameters and the three saved numbers from the default shared preferences. It reads
 * the fields again on each button click and writes them back in onDismiss. The beep result comes
 * back through a callback and is posted to the UI thread, where the button is enabled again and
 * any failure is shown in a Snackbar.
 */
package ru.brivoria.merc119util.ui.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.preference.PreferenceManager;

import com.google.android.material.snackbar.Snackbar;

import ru.brivoria.merc119util.KKTHelper;
import ru.brivoria.merc119util.R;
import ru.brivoria.merc119util.fr.KKTConnectionParams;

public class BeepDialog
{
    /**
     * Static, so every BeepDialog shares it and the most recently constructed one decides where
     * showDialog attaches the fragment.
     */
    private static FragmentManager mFragmentManager;

    public BeepDialog(FragmentManager fragmentManager)
    {
        mFragmentManager = fragmentManager;
    }

    public void showDialog()
    {
        DialogFragment dialogFragment = new BeepDialogFragment();
        dialogFragment.show(mFragmentManager, "BeepDialogFragment");
    }

    public final static int DIALOG_RESULT_CANCEL = 0;
    public final static int DIALOG_RESULT_OK     = 1;

    public static class BeepDialogFragment extends DialogFragment {

        EditText mPlayingTimeEditText;
        EditText mSilenceTimeEditText;
        EditText mRepeatCountEditText;
        Button   mButtonBeep;


        /**
         * Hold the numbers loaded from preferences, then the last values parsed from the fields,
         * whether by a click or by onDismiss.
         */
        public int mPlayingTime;
        public int mSilenceTime;
        public int mRepeatCount;

        private SharedPreferences mSharedPreferences;
        KKTConnectionParams mConnParams;

        /**
         * The callback sets these and the Runnable posted to the UI thread reads them, so the
         * outcome crosses from the callback into the UI update.
         */
        boolean mOperResult = false;
        String mOperResultStr = "";

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState)
        {
            mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
            mConnParams = new KKTConnectionParams();
            mConnParams.fromPreferences(mSharedPreferences);


            // The defaults 300, 0 and 1 apply only when nothing has been saved yet; the keys must
            // match the ones onDismiss writes.
            mPlayingTime = mSharedPreferences.getInt("BeepDialog.PlayingTime", 300);
            mSilenceTime = mSharedPreferences.getInt("BeepDialog.SilenceTime", 0);
            mRepeatCount = mSharedPreferences.getInt("BeepDialog.RepeatCount", 1);

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("Звуковой сигнал");

            LayoutInflater inflater = getActivity().getLayoutInflater();
            View beepDialogView = inflater.inflate(R.layout.beep_dialog, null);

            mPlayingTimeEditText = (EditText) beepDialogView.findViewById(R.id.playingTimeEditText);
            mPlayingTimeEditText.setText( Integer.toString(mPlayingTime) );
            mSilenceTimeEditText = (EditText) beepDialogView.findViewById(R.id.silenceTimeEditText);
            mSilenceTimeEditText.setText( Integer.toString(mSilenceTime) );
            mRepeatCountEditText = (EditText) beepDialogView.findViewById(R.id.repeatCountEditText);
            mRepeatCountEditText.setText( Integer.toString(mRepeatCount) );
            mButtonBeep = (Button) beepDialogView.findViewById(R.id.buttonBeep);

            mButtonBeep.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The fields are read at click time, so edits take effect on the next beep
                    // without closing the dialog. A field that holds no number sends nothing.
                    try {
                        mPlayingTime = Integer.parseInt(mPlayingTimeEditText.getText().toString());
                        mSilenceTime = Integer.parseInt(mSilenceTimeEditText.getText().toString());
                        mRepeatCount = Integer.parseInt(mRepeatCountEditText.getText().toString());
                    } catch (NumberFormatException e) {
                        // Snackbar.make accepts a custom duration in milliseconds, so the message
                        // stays for 1500 ms.
                        Snackbar.make(mButtonBeep, "Указано некорректное значение", 1500).setAnchorView(mButtonBeep).show();
                        return;
                    }
                    doBeep(mPlayingTime, mSilenceTime, mRepeatCount);
                }
            });


            builder.setView(beepDialogView);

            Dialog dialog = builder.create();
            return dialog;
        }

        /**
         * Runs on every dismissal, whatever closed the dialog, so the values in the fields at that
         * moment become the next defaults. When a field holds no number, the saved ones stay.
         */
        @Override
        public void onDismiss(DialogInterface dialog) {

            try {
                mPlayingTime = Integer.parseInt(mPlayingTimeEditText.getText().toString());
                mSilenceTime = Integer.parseInt(mSilenceTimeEditText.getText().toString());
                mRepeatCount = Integer.parseInt(mRepeatCountEditText.getText().toString());
            } catch (NumberFormatException e) {
                // super.onDismiss still runs on this early return, so the fragment's own dismissal
                // handling is never skipped.
                super.onDismiss(dialog);
                return;
            }

            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putInt("BeepDialog.PlayingTime", mPlayingTime);
            editor.putInt("BeepDialog.SilenceTime", mSilenceTime);
            editor.putInt("BeepDialog.RepeatCount", mRepeatCount);
            // apply stores the values in memory at once and writes them to disk in the background.
            editor.apply(); // записали результат

            super.onDismiss(dialog);
        }

        @Override
        public void onResume() {
            super.onResume();
            mPlayingTimeEditText.requestFocus();
        }

        /**
         * The parameters shadow the fields of the same names, so the values used are the ones
         * passed in by the click handler.
         */
        private void doBeep(int mPlayingTime, int mSilenceTime, int mRepeatCount)
        {
            // Blocks a second beep while one is pending; only the UI-thread Runnable below enables
            // the button again.
            mButtonBeep.setEnabled(false);
            // This changes only this fragment's params object, which came from preferences; the
            // preferences themselves are not rewritten.
            mConnParams.readTimeoutConstant = 0;
            // Resolved now while the fragment is attached, because getResources throws once it is
            // detached, and the callback may arrive after that.
            final String noConnectionStr = getResources().getString(R.string.message_no_kkt_connection);
            KKTHelper.beep(mConnParams,
                    mPlayingTime, mSilenceTime, mRepeatCount, new KKTHelper.OperationResult() {
                        @Override
                        public void onResult(boolean operationResult, int errCode, String operationResultStr) {

                            // Failure text that contains "failed to connect" or "read timeout" in
                            // any letter case becomes the no-connection message; for example "Read
                            // Timeout" upper-cases to "READ TIMEOUT" and matches. Other failure
                            // text passes through unchanged, and success clears the text.
                            if (operationResult==false)
                            {
                                if (operationResultStr.toUpperCase().contains("failed to connect".toUpperCase())
                                   || operationResultStr.toUpperCase().contains("read timeout".toUpperCase() ) ) {
                                    operationResultStr = noConnectionStr;
                                }
                            } else {
                                operationResultStr = "";
                            }

                            mOperResult = operationResult;
                            mOperResultStr = operationResultStr;

                            // A fragment detached before the result arrives has no activity, so
                            // nothing is shown and the button is left as it is.
                            Activity activity = getActivity();
                            if (activity == null) return;
                            activity.runOnUiThread(new Runnable() {
                                public void run() {

                                    mButtonBeep.setEnabled(true);

                                    // Only failures produce a Snackbar; a successful beep just
                                    // enables the button again.
                                    if (!mOperResult) {
                                        Snackbar.make(mButtonBeep, mOperResultStr, 1500).setAnchorView(mButtonBeep).show();
                                    }


                                }
                            });
                        }
                    });
        }

    }

}
