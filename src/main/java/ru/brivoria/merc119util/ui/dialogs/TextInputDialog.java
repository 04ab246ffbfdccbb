/*
 * Collects one string from the user in a dialog with a title, hint, optional bottom hint and an
 * input mode chosen by onlyNum or multiLine. The caller sets the public fields and calls
 * showDialog, which copies them into the fragment's arguments Bundle. OK writes the edited text
 * back into that Bundle under "text", dismisses and notifies; the wrapper copies it into text only
 * for an OK result before calling the caller's listener. setInputText and isShow reach into the
 * fragment made by the latest showDialog, so they need showDialog first. The fragment tracks its
 * visibility in isShow and, once resumed, selects the text and brings up the keyboard.
 */
package ru.brivoria.merc119util.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import ru.brivoria.merc119util.R;

public class TextInputDialog {
    public static final int DIALOG_RESULT_OK = 1;
    public static final int DIALOG_RESULT_CANCEL = 0;
    /**
     * Static, so each constructor call overwrites it and showDialog uses the latest one stored.
     */
    private static FragmentManager mFragmentManager = null;

    /**
     * These fields are copied when showDialog runs, so changing them afterwards does not affect a
     * dialog already shown; text also receives the result after OK.
     */
    public String text = "";
    public String title = "";
    public String hint = "";
    public String bottomHint = "";
    public boolean multiLine = false;
    /**
     * When false, OK turns every newline into a space, so "a\nb" comes back as "a b".
     */
    public boolean allowed_CR = false;
    /**
     * Takes precedence over multiLine: with both set, the field gets a plain number keyboard and
     * no multi-line flag.
     */
    public boolean onlyNum = false;

    public TextInputDialog(FragmentManager _fragmentManager)
    {
        mFragmentManager = _fragmentManager;
    }

    /**
     * Set by showDialog, but results are delivered through the listener captured there, not
     * through this field.
     */
    public static DialogResultListener mOnDialogResultListener = null;

    public interface DialogResultListener {
        void onDialogResult(TextInputDialog textInputDialog, int dialogResult);
    }

    /**
     * Null until showDialog runs; setInputText and isShow dereference it, so they need a prior
     * showDialog.
     */
    TextInputDialogFragment mDialogFragment = null;

    public void showDialog(DialogResultListener _dialogResultListener) {
        mOnDialogResultListener = _dialogResultListener;
        final DialogResultListener resultListener = _dialogResultListener;
        mDialogFragment = new TextInputDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("text", this.text );
        bundle.putString("title", this.title);
        bundle.putString("hint", this.hint );
        bundle.putString("bottomHint", this.bottomHint );
        bundle.putBoolean("multiLine", this.multiLine );
        bundle.putBoolean("allowed_CR", this.allowed_CR );
        bundle.putBoolean("onlyNum", this.onlyNum );
        mDialogFragment.setArguments(bundle);

        // Слушатель завершения работы диалога
        // Возвращаемые диалогом переменные берем здесь
        mDialogFragment.setOnDialogResultListener(new DialogResultListener() {
            @Override
            public void onDialogResult(TextInputDialog textInputDialog, int dialogResult) {
                // On Cancel, text keeps its earlier value, so the caller can always read text for
                // the last accepted input.
                if(dialogResult == DIALOG_RESULT_OK) text = mDialogFragment.getArguments().getString("text");
                if (resultListener != null) {
                    resultListener.onDialogResult(TextInputDialog.this, dialogResult);
                }
            }
        });
        mDialogFragment.show(mFragmentManager, "TextInputDialogFragment");
    }

    public void setInputText(String newText)
    {
        // textEditText is assigned in onCreateDialog, so this works only after the dialog has been
        // created.
        mDialogFragment.textEditText.setText(newText);
    }

    public boolean isShow()
    {
        return mDialogFragment.isShow;
    }

    public static class TextInputDialogFragment extends DialogFragment {
        public EditText textEditText;
        TextView titleTextView;
        TextView bottomHintTextView;

        /**
         * True between onStart and onStop, that is, while the dialog is on screen.
         */
        public boolean isShow = false;

        // Слушатель завершения работы диалога
        // Возвращаемые диалогом переменные берем здесь
        DialogResultListener mOnDialogResultListener = null;

        public void setOnDialogResultListener(DialogResultListener _mOnDialogResultListener)
        {
            mOnDialogResultListener = _mOnDialogResultListener;
        }



        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            // The system recreates a shown dialog (after a rotation, say) without its caller's
            // listener, so a recreated one closes instead of taking input that reaches no one.
            if (savedInstanceState != null) dismiss();

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            // Загружаем в диалог свой лэйаут
            // Обрамлять его не надо, диалог сам все обрамит
            View dialogView = getActivity().getLayoutInflater().inflate(R.layout.text_input_dialog, null);

            titleTextView = (TextView) dialogView.findViewById(R.id.titleTextView);
            titleTextView.setText(this.getArguments().getString("title"));

            textEditText = (EditText) dialogView.findViewById(R.id.textEditText);
            textEditText.setText(this.getArguments().getString("text"));
            textEditText.setHint(this.getArguments().getString("hint"));
            if(this.getArguments().getBoolean("onlyNum") ) {
                textEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
            } else if (this.getArguments().getBoolean("multiLine") ) {
                // The multi-line flag lets Enter insert a newline instead of ending input.
                int inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE;
                textEditText.setInputType(inputType);
            } else {
                textEditText.setInputType(InputType.TYPE_CLASS_TEXT);
            }

            bottomHintTextView = (TextView) dialogView.findViewById(R.id.bottomHintTextView);
            String bottomHintStr = this.getArguments().getString("bottomHint");
            bottomHintTextView.setText(bottomHintStr);
            // An empty bottom hint is removed from the layout so it leaves no blank gap; the value
            // must not be null here, since isEmpty is called on it.
            if(bottomHintStr.isEmpty() ) bottomHintTextView.setVisibility(View.GONE);

            builder.setView(dialogView);

            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String varText = textEditText.getText().toString();
                    if(!TextInputDialogFragment.this.getArguments().getBoolean("allowed_CR") ) {
                        varText = varText.replace("\n", " ");
                    }
                    // The result is written into the arguments Bundle, which is where the
                    // wrapper's listener reads it.
                    TextInputDialogFragment.this.getArguments().putString("text", varText);

                    TextInputDialogFragment.this.dismiss();
                    if (mOnDialogResultListener != null) mOnDialogResultListener.onDialogResult(null,  DIALOG_RESULT_OK);
                }
            });

            builder.setNegativeButton("Отмена", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    TextInputDialogFragment.this.dismiss();
                    if (mOnDialogResultListener != null) mOnDialogResultListener.onDialogResult(null,  DIALOG_RESULT_CANCEL);
                }
            });

            AlertDialog dialog = builder.create();
            return dialog;
        }

        @Override
        public void onStart()
        {
            isShow = true;
            super.onStart();
        }

        @Override
        public void onStop()
        {
            isShow = false;
            super.onStop();
        }

        @Override
        public void onCancel(@NonNull DialogInterface dialog) {
            if (mOnDialogResultListener != null) mOnDialogResultListener.onDialogResult(null,  DIALOG_RESULT_CANCEL);
        }

        @Override
        public void onDismiss(@NonNull DialogInterface dialog) {
            super.onDismiss(dialog);
        }

        @Override
        public void onResume() {
            super.onResume();
            // Selecting the preset text lets the first keystroke replace it.
            textEditText.selectAll();
            // The listener is attached before requestFocus so that gaining focus triggers it and
            // the keyboard request is posted.
            textEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // Здесь убеждаемся, что текстовое поле получило фокус
                    if (hasFocus) {
                        // Здесь задаем задержку для отображения клавиатуры
                        textEditText.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The 300 ms delay gives the window time to be ready for input; if
                                // the fragment is detached during that time, the keyboard request
                                // is skipped.
                                if(getActivity() == null)
                                    return;
                                // Здесь используем системный сервис ввода
                                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                                // Здесь требуем отобразить мягкую клавиатуру
                                imm.showSoftInput(textEditText, InputMethodManager.SHOW_IMPLICIT);
                            }
                        }, 300);
                    }
                }
            });
            textEditText.requestFocus();

        }
    }
}
