package ru.brivoria.merc119util.ui.dialogs;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.preference.PreferenceManager;

import com.google.android.material.snackbar.Snackbar;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import ru.brivoria.merc119util.CommonHelper;
import ru.brivoria.merc119util.KKTHelper;
import ru.brivoria.merc119util.R;
import ru.brivoria.merc119util.fr.KKTConnectionParams;

/**
 * Shows a fragment that writes a new date and time to the KKT. The outcome is copied into
 * operResult and operResultStr before the caller's listener runs.
 */
public class SetDateTimeDialog {
    private static FragmentManager mFragmentManager;

    public SetDateTimeDialog(FragmentManager fragmentManager) {
        // The manager is static, so the most recently constructed SetDateTimeDialog supplies it to
        // every instance.
        mFragmentManager = fragmentManager;
    }

    // признак результата операции
    public boolean operResult = false;
    // исходные дата и время для вывода в диалоге
    public Date dateTime = null;
    public String operResultStr = "";

    // слушатель, ожидающий результат работы диалога
    public static DialogResultListener mOnDialogResultListener;

    public static final int DIALOG_RESULT_OK = 1;
    public static final int DIALOG_RESULT_CANCEL = 0;

    // вывод диалога на экран
    public void showDialog(DialogResultListener dialogResultListener ) {
        // The caller's listener is static too, but each dialog reports to the one passed to its
        // own showDialog call.
        mOnDialogResultListener = dialogResultListener;

        SetDateTimeDialogFragment dialog = new SetDateTimeDialogFragment();
        Bundle bundle = new Bundle();
        // dateTime must be set before showDialog. The three strings go to the keys "dateTime",
        // "date" and "time" that onCreateDialog reads back.
        bundle.putString("dateTime", new SimpleDateFormat("dd.MM.yyyy HH:mm:ss").format(dateTime));
        bundle.putString("date", new SimpleDateFormat("dd.MM.yyyy").format(dateTime));
        bundle.putString("time", new SimpleDateFormat("HH:mm:ss").format(dateTime));

        dialog.setArguments(bundle);

        // The fragment reports with a null argument. This wrapper ignores the argument, copies the
        // fragment's result fields and hands the caller this outer object instead.
        dialog.setOnDialogResultListener(new DialogResultListener() {
            @Override
            public void onDialogResult(SetDateTimeDialog setDateTimeDialog) {

                operResult = dialog.mOperResult;
                operResultStr = dialog.mOperResultStr;

                if (dialogResultListener != null)
                    dialogResultListener.onDialogResult(SetDateTimeDialog.this);
            }
        });

        // Callers open it from a KKT read's result, which may come after the user has left the
        // app; a plain show would throw then, and this one shows the dialog on return.
        mFragmentManager.beginTransaction().add(dialog, "SetDateTimeDialogFragment").commitAllowingStateLoss();
    }

    public static class SetDateTimeDialogFragment extends DialogFragment {
        private SharedPreferences mSharedPreferences;
        KKTConnectionParams mConnParams;

        EditText kktDateTimeEditText;
        EditText newDateEditText;
        ImageView newDateImageView;
        EditText newTimeEditText;
        ImageView newTimeImageView;
        Button mCurrDateButton;
        Button mWriteDateButton;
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
            builder.setTitle("Установка даты времени в ККТ");

            View view = getActivity().getLayoutInflater().inflate(R.layout.set_datetime_dialog, null);

            mProgressBar = view.findViewById(R.id.progressBar);
            mProgressBar.setVisibility(View.INVISIBLE);

            kktDateTimeEditText = view.findViewById(R.id.kktDateTimeEditText);
            // The top field shows the KKT's own time. It changes only after a successful write.
            kktDateTimeEditText.setText(getArguments().getString("dateTime"));

            newDateEditText = view.findViewById(R.id.newDateEditText);
            newDateEditText.setText(getArguments().getString("date"));

            newDateImageView = view.findViewById(R.id.newDateImageView);
            newDateImageView.setOnClickListener(new NewDateImageViewOnClickListener());

            newTimeEditText = view.findViewById(R.id.newTimeEditText);
            newTimeEditText.setText(getArguments().getString("time"));

            newTimeImageView = view.findViewById(R.id.newTimeImageView);
            newTimeImageView.setOnClickListener(new NewTimeImageViewOnClickListener());

            // при нажатии кнопки текущей даты устанавливаем в поля ввода текущую дату и время устройства
            mCurrDateButton = view.findViewById(R.id.currDateButton);
            mCurrDateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Calendar calendar = Calendar.getInstance();
                    // Calendar.MONTH is zero-based and getDate takes day, month, year, so January
                    // (0) is passed as 1.
                    Date newDate = CommonHelper.getDate(
                            calendar.get(Calendar.DATE), calendar.get(Calendar.MONTH)+1, calendar.get(Calendar.YEAR));
                    String newDateStr = new SimpleDateFormat("dd.MM.yyyy").format(newDate);
                    newDateEditText.setText(newDateStr);

                    Date newTime = CommonHelper.getTime(
                            calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND));
                    String newTimeStr = new SimpleDateFormat("HH:mm:ss").format(newTime);
                    newTimeEditText.setText(newTimeStr);

                }
            });

            // при нажатии кнопки записи даты идет установка даты/времени в ККТ
            mWriteDateButton = view.findViewById(R.id.writeDateButton);
            mWriteDateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    String newDateStr = newDateEditText.getText().toString().trim();
                    if (newDateStr.isEmpty()) {
                        Snackbar.make(mWriteDateButton, "Не указана новая дата", 1500)
                                .setAnchorView(mWriteDateButton).show();
                        return;
                    }
                    // если строка имеет другой формат, то строка недоступна для конвертации в Date и выбрасывается ParseException
                    SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
                    try {
                        // The parse result is discarded; this step only picks the error message.
                        // SimpleDateFormat is lenient by default, so text such as 31.02.2024 passes
                        // here; the strict combined parse below rejects it.
                        sdf.parse(newDateStr);
                    } catch (ParseException e) {
                        Snackbar.make(mWriteDateButton, "Указана некорректная дата", 1500)
                                .setAnchorView(mWriteDateButton).show();
                        return;
                    }

                    String newTimeStr = newTimeEditText.getText().toString().trim();
                    if (newTimeStr.isEmpty()) {
                        Snackbar.make(mWriteDateButton, "Не указано новое время", 1500)
                                .setAnchorView(mWriteDateButton).show();
                        return;
                    }
                    // замена точек на двоеточие, так как пользователь может указать ЧЧ.ММ.СС
                    newTimeStr = newTimeStr.replace(".", ":");
                    // замена слэшей на двоеточие, так как пользователь может указать ЧЧ/ММ/СС
                    newTimeStr = newTimeStr.replace("/", ":");
                    // Written back to the field because the combined string below is built from
                    // the field texts, not from newTimeStr. Example: "14.30.00" becomes
                    // "14:30:00".
                    newTimeEditText.setText(newTimeStr);
                    // если строка имеет другой формат, то строка недоступна для конвертации в Date и выбрасывается ParseException
                    sdf = new SimpleDateFormat("HH:mm:ss");
                    try {
                        sdf.parse(newTimeStr);
                    } catch (ParseException e) {
                        Snackbar.make(mWriteDateButton, "Указано некорректное время", 1500)
                                .setAnchorView(mWriteDateButton).show();
                        return;
                    }

                    // если дата и время указаны корректно, получаем дату для записи и выполняем запись даты/времени в ККТ
                    String newDateTimeStr = newDateEditText.getText().toString() + " " + newTimeEditText.getText().toString();
                    // Only this combined parse yields the date that is sent to the KKT. The two
                    // separate checks above exist to give more specific messages.
                    sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
                    sdf.setLenient(false);
                    Date newDate = null;
                    try {
                        newDate = sdf.parse(newDateTimeStr);
                    } catch (ParseException e) {
                        Snackbar.make(mWriteDateButton, "Указаны некорректные дата или время", 1500)
                                .setAnchorView(mWriteDateButton).show();
                        return;
                    }

                    // выполняем запись даты и времени в ККТ
                    doSetDateTime(newDate);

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

        // выполняем запись даты/времени в ККТ и выводим результат операции
        private void doSetDateTime(Date dateTime) {

            // Every input is locked while the write runs. On success the fields are copied into
            // the KKT time field, which assumes they still hold what was sent.
            newDateEditText.setEnabled(false);
            newDateImageView.setEnabled(false);
            newTimeEditText.setEnabled(false);
            newTimeImageView.setEnabled(false);
            mCurrDateButton.setEnabled(false);
            mWriteDateButton.setEnabled(false);
            mProgressBar.setVisibility(View.VISIBLE);

            // не ограничиваем таймаут операции
            mConnParams.readTimeoutConstant = 0;

            // Only this fragment's copy of the connection params gets the zero timeout. Nothing
            // here writes it back to preferences.
            KKTHelper.setDateTime(mConnParams, dateTime, new KKTHelper.OperationResult() {

                @Override
                public void onResult(boolean operResult, int oprCode, String operResultStr) {
                    final FragmentActivity activity = getActivity();
                    if (activity == null)
                        return;

                    // Connection and timeout failures are matched ignoring case and replaced with
                    // the localized no-connection message. Other error text passes through
                    // unchanged.
                    if (!operResult) {
                        if (operResultStr.toUpperCase().contains("failed to connect".toUpperCase()) ||
                                operResultStr.toUpperCase().contains("read timeout".toUpperCase())) {
                            operResultStr = activity.getResources().getString(R.string.message_no_kkt_connection);
                        }
                    } else {
                        operResultStr = "Дата и время успешно записаны в ККТ";
                    }

                            mOperResult = operResult;
                            mOperResultStr = operResultStr;

                            // Waits one second on the callback's thread before the UI is updated.
                            // Any interruption of the sleep is ignored.
                            try {Thread.sleep(1000); } catch (Exception ignore) {}

                            // Order on the UI thread: re-enable the inputs, update the KKT time
                            // field on success, dismiss, then notify the listener. The dialog
                            // closes on failure as well, and the message is left for the caller to
                            // show.
                            activity.runOnUiThread(new Runnable() {
                                public void run() {
                                    mProgressBar.setVisibility(View.INVISIBLE);
                                    newDateEditText.setEnabled(true);
                                    newDateImageView.setEnabled(true);
                                    newTimeEditText.setEnabled(true);
                                    newTimeImageView.setEnabled(true);
                                    mCurrDateButton.setEnabled(true);
                                    mWriteDateButton.setEnabled(true);

                                    if (mOperResult)
                                        kktDateTimeEditText.setText(newDateEditText.getText().toString() + " " +
                                                newTimeEditText.getText().toString());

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

        // обработчик нажатия на кнопку для выбора времени при помощи стандартного диалога
        private class NewTimeImageViewOnClickListener implements View.OnClickListener {

            @Override
            public void onClick(View view) {

                newTimeEditText.requestFocus();

                Calendar calendar = Calendar.getInstance();

                Date initTime = null;
                String initTimeStr = newTimeEditText.getText().toString();
                try {
                    if (!initTimeStr.isEmpty()) {
                        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
                        initTime = sdf.parse(initTimeStr);
                    }
                } catch (ParseException ignored) {}
                // An empty or unparseable field leaves the picker at the device's current time.
                // Only hour and minute are taken from a parsed value.
                if (initTime != null)
                    calendar.setTime(initTime);

                TimePickerDialog dialog = new TimePickerDialog(getContext(),
                        new TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(TimePicker timePicker, int hourOfDay, int minutes) {
                                // The picker has no seconds, so a picked time always ends in :00.
                                Date newTime = CommonHelper.getTime(hourOfDay, minutes, 0);
                                String newTimeStr = new SimpleDateFormat("HH:mm:ss").format(newTime);
                                newTimeEditText.setText(newTimeStr);
                            }
                        },
                        calendar.get(Calendar.HOUR_OF_DAY),
                        calendar.get(Calendar.MINUTE),
                        true);
                dialog.show();
            }
        }

        // обработчик нажатия на кнопку для выбора даты при помощи стандартного диалога
        private class NewDateImageViewOnClickListener implements View.OnClickListener {

            @Override
            public void onClick(View view) {

                newDateEditText.requestFocus();

                Calendar calendar = Calendar.getInstance();

                Date initDate = null;
                String initDateStr = newDateEditText.getText().toString();
                try {
                    if (!initDateStr.isEmpty()) {
                        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
                        initDate = sdf.parse(initDateStr);
                    }
                } catch (ParseException ignored) {}
                // An empty or unparseable field leaves the picker at today's date.
                if (initDate != null)
                    calendar.setTime(initDate);

                DatePickerDialog dialog = new DatePickerDialog(getContext(),
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                                // DatePicker months are zero-based like Calendar.MONTH, hence the
                                // +1 for getDate.
                                Date newDate = CommonHelper.getDate(dayOfMonth, month+1, year);
                                String strDate = new SimpleDateFormat("dd.MM.yyyy").format(newDate);
                                newDateEditText.setText(strDate);
                            }
                        },
                        calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH));
                dialog.show();
            }
        }
    }

    // слушатель, возвращающий результат работы диалога вызывающему обработчику
    public interface DialogResultListener {
        /**
         * Called with the outer SetDateTimeDialog, whose operResult and operResultStr are already
         * filled in.
         */
        void onDialogResult(SetDateTimeDialog setDateTimeDialog);
    }

}
