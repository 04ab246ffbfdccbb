package ru.brivoria.merc119util.ui.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.preference.PreferenceManager;

import com.google.android.material.snackbar.Snackbar;

import ru.brivoria.merc119util.KKTHelper;
import ru.brivoria.merc119util.R;
import ru.brivoria.merc119util.fr.FNInfo;
import ru.brivoria.merc119util.fr.KKTConnectionParams;

/**
 * Shows a fragment that writes the factory number and the MAC address to the KKT. The outcome is
 * copied into operResult and operResultStr before the caller's listener runs.
 */
public class SetMacNumDialog {
    private static FragmentManager mFragmentManager;

    public SetMacNumDialog(FragmentManager fragmentManager) {
        // The manager is static, so the most recently constructed SetMacNumDialog supplies it to
        // every instance.
        mFragmentManager = fragmentManager;
    }

    // признак результата операции
    public boolean operResult = false;
    public String operResultStr = "";
    // исходные заводской номер и MAC адрес для вывода в диалоге
    public String num = "";
    public String mac = "";
    // статус ФН (одно из значений FNInfo.FN_STAT_*); вызывающий его задает, диалог его не использует
    public int fnStatus = FNInfo.FN_STAT_UNKNOWN;

    // слушатель, ожидающий результат работы диалога
    public static DialogResultListener mOnDialogResultListener;

    // вывод диалога на экран
    public void showDialog(DialogResultListener dialogResultListener) {
        // The caller's listener is static too, but each dialog reports to the one passed to its
        // own showDialog call.
        mOnDialogResultListener = dialogResultListener;

        SetMacNumDialogFragment dialog = new SetMacNumDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("num", num);
        bundle.putString("mac", mac);
        dialog.setArguments(bundle);

        // The fragment reports with a null argument. This wrapper ignores the argument, copies the
        // fragment's result fields and hands the caller this outer object instead.
        dialog.setOnDialogResultListener(new DialogResultListener() {
            @Override
            public void onDialogResult(SetMacNumDialog setMacNumDialog) {

                operResult = dialog.mOperResult;
                operResultStr = dialog.mOperResultStr;

                if (dialogResultListener != null)
                    dialogResultListener.onDialogResult(SetMacNumDialog.this);
            }
        });

        // Callers open it from a KKT read's result, which may come after the user has left the
        // app; a plain show would throw then, and this one shows the dialog on return.
        mFragmentManager.beginTransaction().add(dialog, "SetMacNumDialogFragment").commitAllowingStateLoss();
    }

    public static class SetMacNumDialogFragment extends DialogFragment {
        private SharedPreferences mSharedPreferences;
        KKTConnectionParams mConnParams;

        EditText mKktNumEditText;
        EditText mKktMacEditText;
        Button mWriteButton;
        ProgressBar mProgressBar;

        // флаг результа операции
        boolean mOperResult = false;

        // строка результата операции
        String mOperResultStr = "";

        @Override
        @NonNull
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            // The system recreates a shown dialog (after a rotation, say) without its caller's
            // listener, so a recreated one closes instead of taking input that reaches no one.
            if (savedInstanceState != null) dismiss();

            mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

            mConnParams = new KKTConnectionParams();
            mConnParams.fromPreferences(mSharedPreferences);

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("Запись заводского номера и MAC адреса");

            View view = getActivity().getLayoutInflater().inflate(R.layout.set_mac_num_dialog, null);

            mProgressBar = view.findViewById(R.id.progressBar);
            mProgressBar.setVisibility(View.INVISIBLE);

            mKktNumEditText = view.findViewById(R.id.kktNumEditText);
            mKktNumEditText.setText(getArguments().getString("num"));

            mKktMacEditText = view.findViewById(R.id.kktMacEditText);
            mKktMacEditText.setText(getArguments().getString("mac"));

            // при нажатии кнопки записи идет запись номера и MAC адреса в ККТ
            mWriteButton = view.findViewById(R.id.writeButton);
            mWriteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    String numStr = mKktNumEditText.getText().toString().trim();
                    if (numStr.isEmpty()) {
                        Snackbar.make(mWriteButton, "Не указан заводской номер", 1500)
                                .setAnchorView(mWriteButton).show();
                        return;
                    }

                    String macStr = mKktMacEditText.getText().toString().trim();
                    if (macStr.isEmpty()) {
                        Snackbar.make(mWriteButton, "Не указан MAC адрес", 1500)
                                .setAnchorView(mWriteButton).show();
                        return;
                    }

                    // выполняем запись номера и MAC адреса в ККТ
                    doWriteMacNum(numStr, macStr);
                }
            });

            builder.setView(view);
            AlertDialog dialog = builder.create();

            return dialog;
        }

        // слушатель OnDialogResult для возврата результата работы диалога обработчику, вызвавшему диалог
        DialogResultListener mOnDialogResultListener = null;

        // инициализация слушателя OnDialogResult для возврата результата работы диалога обработчику, вызвавшему диалог
        public void setOnDialogResultListener(DialogResultListener onDialogResultListener) {
            mOnDialogResultListener = onDialogResultListener;
        }

        // выполняем запись номера и MAC адреса в ККТ и возвращаем результат операции
        private void doWriteMacNum(String num, String mac) {

            // Every input is locked while the write runs.
            mKktNumEditText.setEnabled(false);
            mKktMacEditText.setEnabled(false);
            mWriteButton.setEnabled(false);
            mProgressBar.setVisibility(View.VISIBLE);

            // не ограничиваем таймаут операции
            mConnParams.readTimeoutConstant = 0;

            final String noConnectionStr = getResources().getString(R.string.message_no_kkt_connection);

            KKTHelper.writeMacAndNum(mConnParams, num, mac, new KKTHelper.OperationResult() {

                @Override
                public void onResult(boolean operResult, int oprCode, String operResultStr) {

                    // Connection and timeout failures are matched ignoring case and replaced with
                    // the localized no-connection message. Other error text passes through
                    // unchanged.
                    if (!operResult) {
                        if (operResultStr.toUpperCase().contains("failed to connect".toUpperCase()) ||
                                operResultStr.toUpperCase().contains("read timeout".toUpperCase())) {
                            operResultStr = noConnectionStr;
                        }
                    } else {
                        operResultStr = "Заводской номер и MAC адрес успешно записаны в ККТ";
                    }

                    mOperResult = operResult;
                    mOperResultStr = operResultStr;

                    // Waits one second on the callback's thread before the UI is updated.
                    try {Thread.sleep(1000); } catch (Exception ignore) {}

                    // The dialog closes on failure as well, and the message is left for the caller
                    // to show.
                    Activity activity = getActivity();
                    if (activity == null) return;
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            mProgressBar.setVisibility(View.INVISIBLE);
                            mKktNumEditText.setEnabled(true);
                            mKktMacEditText.setEnabled(true);
                            mWriteButton.setEnabled(true);

                            // The user may have left the app while the write ran; in a stopped
                            // activity a plain dismiss would throw.
                            // закрываем текущий диалог
                            dismissAllowingStateLoss();

                            // возвращаем вызывающему обработчику результат работы диалога
                            if (mOnDialogResultListener != null)
                                mOnDialogResultListener.onDialogResult(null);
                        }
                    });
                }
            });

        }
    }

    // слушатель, возвращающий результат работы диалога вызывающему обработчику
    public interface DialogResultListener {
        /**
         * Called with the outer SetMacNumDialog, whose operResult and operResultStr are already
         * filled in.
         */
        void onDialogResult(SetMacNumDialog setMacNumDialog);
    }

}
