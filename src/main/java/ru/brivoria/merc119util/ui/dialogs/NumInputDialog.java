/*
 * Asks the user for a whole number, with an optional check box, and hands both back to the caller.
 * NumInputDialog holds the values to show and packs them into the arguments of a new
 * NumInputDialogFragment on each showDialog call. On the positive button the fragment parses the
 * field, writes the number and check box state back into its arguments and reports
 * DIALOG_RESULT_OK. The wrapper's listener copies them into value and checkBoxValue before calling
 * the caller's listener. A negative value stands for no number: it opens as an empty field, and an
 * empty field comes back as -1.
 */
package ru.brivoria.merc119util.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import ru.brivoria.merc119util.CommonHelper;
import ru.brivoria.merc119util.R;

public class NumInputDialog {
    /**
     * Результат выполнения диалогового окна ввода числа
     */
    public static final int DIALOG_RESULT_CANCEL = 0; // Диалоговое окно было закрыто с отменой действий
    public static final int DIALOG_RESULT_OK = 1; // Диалоговое окно закрыто нажатием ОК

    /**
     * Values below 0 open the dialog with an empty field; OK on an empty field sets this to -1.
     */
    public int value; // Введённое число
    public String title; // Заголовок
    public String hint; // Подсказка в поле ввода
    public String bottomHint; // Нижняя подсказка
    public String positiveButtonTitle; // Надпись на кнопке ОК
    public String negativeButtonTitle; // Надпись на кнопке ОТМЕНА
    public boolean checkBoxVisible; // Чекбокс виден
    public boolean checkBoxValue; // Значение чекбокса
    public String checkBoxText; // Текст, ассоциированный с чекбоксом

    /**
     * Static, so every instance uses the manager passed to the most recent constructor call.
     */
    private static FragmentManager mFragmentManager;

    /**
     * This is static, so each showDialog replaces it. Each dialog reports to the listener passed
     * to its own showDialog call.
     */
    public static DialogResultListener mOnDialogResultListener;

    public NumInputDialog(FragmentManager fragmentManager) {
        value = 0;
        title = "";
        hint = "";
        bottomHint = "";
        positiveButtonTitle = "OK";
        negativeButtonTitle = "Отмена";
        mFragmentManager = fragmentManager;
        checkBoxVisible = false;
        checkBoxValue = false;
        checkBoxText = "";
    }

    /**
     * Отобразить диалоговое окно
     */
    public void showDialog(DialogResultListener dialogResultListener) {

        mOnDialogResultListener = dialogResultListener;

        // Values are copied into the arguments here, so fields changed later apply only at the
        // next showDialog.
        NumInputDialogFragment dialogFragment = new NumInputDialogFragment();
        Bundle args = new Bundle();
        args.putInt("value", value);
        args.putString("title", title);
        args.putString("hint", hint);
        args.putString("bottomHint", bottomHint);
        args.putString("positiveButtonTitle", positiveButtonTitle);
        args.putString("negativeButtonTitle", negativeButtonTitle);

        args.putBoolean("checkBoxVisible", checkBoxVisible);
        args.putBoolean("checkBoxValue", checkBoxValue);
        args.putString("checkBoxText", checkBoxText);

        dialogFragment.setArguments(args);
        dialogFragment.setOnDialogResultListener(new DialogResultListener() {
            @Override
            public void onDialogResult(NumInputDialog sender, int result) {
                // Only OK copies the number and check box back; a cancel leaves value and
                // checkBoxValue as they were before the dialog opened, whatever the user typed or
                // ticked.
                if(result == DIALOG_RESULT_OK) {
                    value = dialogFragment.getArguments().getInt("value");
                    checkBoxValue = dialogFragment.getArguments().getBoolean("checkBoxValue");
                }
                if(dialogResultListener != null)
                    dialogResultListener.onDialogResult(NumInputDialog.this, result);
            }
        });
        dialogFragment.show(mFragmentManager, "NumInputDialogFragment");
    }

    /**
     * Слушатель для закрытия диалогового окна
     */
    public interface DialogResultListener {
        void onDialogResult(NumInputDialog sender, int dialogResult);
    }

    static public class NumInputDialogFragment extends DialogFragment {

        TextView titleTextView;
        EditText numEditText;
        TextView bottomHintTextView;
        CheckBox checkBox;


        /**
         * Receives results with a null sender; the wrapper's listener puts itself in as sender.
         */
        DialogResultListener mOnDialogResultListener = null;

        public void setOnDialogResultListener(DialogResultListener li) {
            mOnDialogResultListener = li;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // The system recreates a shown dialog (after a rotation, say) without its caller's
            // listener, so a recreated one closes instead of taking input that reaches no one.
            if (savedInstanceState != null) dismiss();
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            LayoutInflater inflater = getActivity().getLayoutInflater();

            View v = inflater.inflate(R.layout.num_input_dialog, null);

            titleTextView = v.findViewById(R.id.titleTextView);
            titleTextView.setText(getArguments().getString("title"));

            numEditText = v.findViewById(R.id.numEditText);
            int value =getArguments().getInt("value");
            // Example: value -1 opens an empty field showing the hint, while value 0 shows "0".
            if(value < 0) {
                numEditText.setText("");
            } else {
                numEditText.setText(Integer.toString(value));
            }
            numEditText.setHint(getArguments().getString("hint"));

            bottomHintTextView = v.findViewById(R.id.bottomHintTextView);
            String bottomHintText = getArguments().getString("bottomHint");
            bottomHintTextView.setText(bottomHintText);
            // An empty bottom hint is hidden with GONE so it leaves no gap under the field.
            if(bottomHintText.isEmpty()) {
                bottomHintTextView.setVisibility(View.GONE);
            } else {
                bottomHintTextView.setVisibility(View.VISIBLE);
            }

            checkBox = v.findViewById(R.id.checkBox);
            checkBox.setText(getArguments().getString("checkBoxText"));
            if(getArguments().getBoolean("checkBoxVisible")) {
                checkBox.setVisibility(View.VISIBLE);
            } else {
                checkBox.setVisibility(View.GONE);
            }
            // Set even when the box is hidden, so a hidden box returns the caller's checkBoxValue
            // unchanged on OK.
            checkBox.setChecked(getArguments().getBoolean("checkBoxValue"));


            builder.setView(v);

            // Kept out of the builder, whose button handlers are followed by a dismiss; this
            // listener must be able to return without closing, and it is handed to
            // CommonHelper.keepDialogOpenOnRefusal below.
            final DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String txt = numEditText.getText().toString();
                    // An empty field maps to -1, the same marker the display code turns back into
                    // an empty field.
                    if(txt.length() == 0) {
                        txt = "-1";
                    }

                    int n;
                    try {
                        // Throws for anything that is not a decimal int, e.g. "3000000000", which
                        // exceeds Integer.MAX_VALUE (2147483647); the return then skips the
                        // write-back and the result, so nothing is reported for this click.
                        n = Integer.parseInt(txt);
                    } catch (NumberFormatException e) {
                        Toast toast = Toast.makeText(getContext(), "Введено некорректное значение", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.BOTTOM, 0, 0);
                        toast.show();
                        return;
                    }

                    getArguments().putInt("value", n);
                    getArguments().putBoolean("checkBoxValue", checkBox.isChecked());
                    // The arguments are written before dismiss and the result call, because the
                    // wrapper's listener reads them from there.
                    dismiss();

                    if(mOnDialogResultListener != null)
                        mOnDialogResultListener.onDialogResult(null, DIALOG_RESULT_OK);
                }
            };
            // No click listener here; the real handler is positiveListener, passed to the helper
            // after create.
            builder.setPositiveButton(getArguments().getString("positiveButtonTitle"), null);
            builder.setNegativeButton(getArguments().getString("negativeButtonTitle"), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dismiss();

                    if(mOnDialogResultListener != null)
                        mOnDialogResultListener.onDialogResult(null, DIALOG_RESULT_CANCEL);
                }
            });

            AlertDialog alertDialog = builder.create();
            CommonHelper.keepDialogOpenOnRefusal(alertDialog, positiveListener);
            return alertDialog;
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            // A back press or outside touch reports CANCEL, the same as the negative button, and
            // leaves the stored value unchanged.
            if(mOnDialogResultListener != null)
                mOnDialogResultListener.onDialogResult(null, DIALOG_RESULT_CANCEL);
        }

        @Override
        public void onResume() {
            super.onResume();
            // Selecting the whole initial number lets the first keystroke replace it.
            numEditText.selectAll();

            // Attached before requestFocus below, so that gaining focus triggers the keyboard
            // request.
            numEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean b) {
                    if(b) {
                        // Postponed by 300 ms; the fragment may be detached by then, hence the
                        // getActivity check.
                        numEditText.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if(getActivity() == null)
                                    return;
                                InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.showSoftInput(numEditText, InputMethodManager.SHOW_IMPLICIT);
                            }
                        }, 300);

                    }
                }
            });

            numEditText.requestFocus();


        }

    }
}
