/*
 * Shows a dialog that takes a string of digits and dots and hands the entered text back to the
 * caller. IpInputDialog holds the values to show and packs them into the arguments Bundle of a new
 * IpInputDialogFragment on each showDialog call. The fragment builds its view from those
 * arguments. On OK it writes the typed text back into the same Bundle and reports
 * DIALOG_RESULT_OK, and the wrapper's listener copies that text into text before passing the
 * result on. The Отмена button, a back press or an outside touch report DIALOG_RESULT_CANCEL and
 * leave text unchanged.
 */
package ru.brivoria.merc119util.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import ru.brivoria.merc119util.R;

public class IpInputDialog {
    /**
     * Результат выполнения диалогового окна ввода текста
     */
    public static final int DIALOG_RESULT_CANCEL = 0; // Диалоговое окно было закрыто с отменой действий
    public static final int DIALOG_RESULT_OK = 1; // Диалоговое окно закрыто нажатием ОК

    /**
     * Seeds the input field when the dialog opens and receives the typed text after OK; a cancel
     * leaves it as it was.
     */
    public String text; // Текст ввода

    public String title; // Заголовок
    public String hint; // Подсказка в поле ввода
    public String bottomHint; // Нижняя подсказка

    /**
     * Fragment of the most recent showDialog call; it is null until the first call, so
     * setInputText and isShow need showDialog to have run first.
     */
    IpInputDialogFragment mDialogFragment;
    /**
     * Static, so every instance uses the manager passed to the most recent constructor call.
     */
    private static FragmentManager mFragmentManager;

    public IpInputDialog(FragmentManager fragmentManager) {
        text = "";
        title = "";
        hint = "";
        bottomHint = "";
        mDialogFragment = null;
        mFragmentManager = fragmentManager;
    }

    public void setInputText(String text) {
        // textEditText is assigned in onCreateDialog, so this works only once the shown fragment
        // has built its view; the new text reaches text only if the user then presses OK.
        mDialogFragment.textEditText.setText(text);
    }

    public boolean isShow() {
        // True between the fragment's onStart and onStop, that is while it is on screen.
        return mDialogFragment.isShow;
    }

    /**
     * Отобразить диалоговое окно
     */
    public void showDialog(DialogResultListener resultListener) {

        // Each call keeps its own listener, so dialogs already open still report to theirs.
        final DialogResultListener callerListener = resultListener;

        // A new fragment per call; field values are copied into its arguments here, so later
        // changes to title, hint and the rest apply only from the next call.
        mDialogFragment = new IpInputDialogFragment();
        Bundle args = new Bundle();
        args.putString("text", text);
        args.putString("title", title);
        args.putString("hint", hint);
        args.putString("bottomHint", bottomHint);
        mDialogFragment.setArguments(args);
        mDialogFragment.setOnDialogResultListener(new DialogResultListener() {
            @Override
            public void onDialogResult(IpInputDialog sender, int result) {
                if(result == DIALOG_RESULT_OK) {
                    // The OK handler stored the typed text under the same key that carried the
                    // initial text, so this reads the user's input.
                    text = mDialogFragment.getArguments().getString("text");
                }
                if(callerListener != null)
                    callerListener.onDialogResult(IpInputDialog.this, result);
            }
        });
        // show commits a fragment transaction, so the dialog appears once the manager runs it, not
        // within this call.
        mDialogFragment.show(mFragmentManager, "IpInputDialogFragment");
    }

    public interface DialogResultListener {
        void onDialogResult(IpInputDialog sender, int dialogResult);
    }

    public static DialogResultListener mOnDialogResultListener;

    public static class IpInputDialogFragment extends DialogFragment {

        TextView titleTextView;
        public EditText textEditText;
        TextView bottomHintTextView;

        public boolean isShow = false;

        /**
         * Receives OK and CANCEL with a null sender; the wrapper's listener puts itself in as
         * sender.
         */
        DialogResultListener  mOnDialogResultListener = null;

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

            // Inflated with a null parent because the AlertDialog, not a container, hosts this
            // view.
            View v = inflater.inflate(R.layout.text_input_dialog, null);

            titleTextView = v.findViewById(R.id.titleTextView);
            titleTextView.setText(getArguments().getString("title"));

            textEditText = v.findViewById(R.id.textEditText);
            textEditText.setText(getArguments().getString("text"));
            textEditText.setHint(getArguments().getString("hint"));

            textEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
            textEditText.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL);
            textEditText.setKeyListener(DigitsKeyListener.getInstance(false, false));
            // Only this last key listener stays in effect; it limits typed characters to 0-9 and
            // '.', and the text is returned as typed.
            textEditText.setKeyListener(DigitsKeyListener.getInstance("0123456789."));


            bottomHintTextView = v.findViewById(R.id.bottomHintTextView);
            String bottomHintText = getArguments().getString("bottomHint");
            bottomHintTextView.setText(bottomHintText);
            // An empty bottom hint is hidden with GONE so it leaves no gap under the field.
            if(bottomHintText.isEmpty()) {
                bottomHintTextView.setVisibility(View.GONE);
            }

            builder.setView(v);

            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Stored in the arguments, not a field, so the wrapper can read it through
                    // getArguments() after the dismiss below.
                    getArguments().putString("text", textEditText.getText().toString());
                    dismiss();

                    if(mOnDialogResultListener != null)
                        mOnDialogResultListener.onDialogResult(null, DIALOG_RESULT_OK);
                }
            });
            builder.setNegativeButton("Отмена", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dismiss();

                    if(mOnDialogResultListener != null)
                        mOnDialogResultListener.onDialogResult(null, DIALOG_RESULT_CANCEL);
                }
            });

            return builder.create();
        }

        @Override
        public void onStart() {
            isShow = true;
            super.onStart();
        }

        @Override
        public void onStop() {
            isShow = false;
            super.onStop();
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            // A back press or outside touch cancels the dialog; this reports the same CANCEL
            // result as the Отмена button and does not touch the stored text.
            if(mOnDialogResultListener != null)
                mOnDialogResultListener.onDialogResult(null, IpInputDialog.DIALOG_RESULT_CANCEL);
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);
        }

        @Override
        public void onResume() {
            super.onResume();
            // Selecting the whole initial text lets the first keystroke replace it.
            textEditText.selectAll();

            // Attached before requestFocus below, so that gaining focus triggers the keyboard
            // request.
            textEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean b) {
                    if(b) {
                        // Postponed by 300 ms; the fragment may be detached by then, hence the
                        // getActivity check.
                        textEditText.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if(getActivity() == null)
                                    return;
                                InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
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
