/*
 * Asks the user for one decimal number and returns it through a listener. The caller sets value,
 * displayFormat, title, the two hints and zeroAllowed on a DecimalInputDialog, and showDialog
 * copies them into the fragment's argument Bundle. The fragment shows the value formatted with
 * displayFormat and checks the input on OK. It then writes the accepted number back into that same
 * Bundle and calls a wrapper listener, which copies it into value before passing the result to the
 * caller. OK, the Cancel button and a system cancel each report a result code.
 */
package ru.brivoria.merc119util.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import java.text.DecimalFormat;

import ru.brivoria.merc119util.CommonHelper;
import ru.brivoria.merc119util.R;

public class DecimalInputDialog
{

    /**
     * Both the number used to prefill the field and, after OK, the number the user accepted.
     */
    public double value = 0;
    /**
     * A DecimalFormat pattern: "0.00" shows 2.5 as "2.50", or "2,50" in a locale whose decimal
     * separator is a comma.
     */
    public String displayFormat = "0.00";
    public String title = "", hint = "", bottomHint="";
    /**
     * When false, OK rejects zero and negative numbers; when true, any number that parses is
     * accepted, negatives included.
     */
    public boolean zeroAllowed = false;


    /**
     * Static, so the most recently constructed DecimalInputDialog decides where every showDialog
     * attaches its fragment.
     */
    private static FragmentManager mFragmentManager;
    /**
     * Static, so each showDialog replaces it. Each dialog reports to the listener passed to its
     * own showDialog call.
     */
    public static DialogResultListener mOnDialogResultListener;

     public DecimalInputDialog(FragmentManager fragmentManager)
    {
        mFragmentManager = fragmentManager;
    }

    public void showDialog(final DialogResultListener onDialogResultListener)
    {
        // Stored for outside access only; the fragment reports through the wrapper built below,
        // which then calls the listener passed to this call.
        mOnDialogResultListener = onDialogResultListener;
        final DecimalInputDialogFragment fragment = new DecimalInputDialogFragment();

        // The Bundle carries the settings into the fragment and, after OK, carries the accepted
        // value back out under the same "value" key.
        Bundle bundle = new Bundle();
        bundle.putDouble("value", value);
        bundle.putString("displayFormat", displayFormat);
        bundle.putString("title", title);
        bundle.putString("hint", hint);
        bundle.putString("bottomHint", bottomHint);
        bundle.putBoolean("zeroAllowed", zeroAllowed);
        fragment.setArguments(bundle);

        fragment.setOnDialogResultListener( new DialogResultListener() {
                    @Override
                    public void onDialogResult(DecimalInputDialog dialog, int result) {
                        // Only OK replaces value, reading what okListener put into the arguments;
                        // on cancel the caller's value is left unchanged.
                        if (result == DIALOG_RESULT_OK)
                            {
                                value = fragment.getArguments().getDouble("value");
                            }
                        // The fragment passes null as the dialog, so this wrapper hands the caller
                        // this DecimalInputDialog instead.
                        if(onDialogResultListener!=null) onDialogResultListener.onDialogResult(DecimalInputDialog.this, result);
                    }
                    }
        );

        fragment.show(mFragmentManager, "DecimalInputDialogFragment");
    }



    public final static int DIALOG_RESULT_CANCEL = 0;
    public final static int DIALOG_RESULT_OK     = 1;

    public interface DialogResultListener {
            void onDialogResult(DecimalInputDialog dialog, int result);
    }

    public static class DecimalInputDialogFragment extends DialogFragment {

        EditText  valueEditText;
        TextView  titleTextView, bottomHintTextView;
        private String displayFormat;
        private boolean zeroAllowed;

        DialogResultListener mOnDialogResultListener = null;

        public void setOnDialogResultListener(DialogResultListener dialogResultListener) {
            mOnDialogResultListener = dialogResultListener;
        }

        @NonNull
        @Override
        public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {

            // The system recreates a shown dialog (after a rotation, say) without its caller's
            // listener, so a recreated one closes instead of taking input that reaches no one.
            if (savedInstanceState != null) dismiss();

            zeroAllowed   = getArguments().getBoolean("zeroAllowed");
            displayFormat = getArguments().getString("displayFormat");
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            LayoutInflater inflater = getActivity().getLayoutInflater();
            View view = inflater.inflate(R.layout.decimal_input_dialog, null);

            titleTextView  = (TextView) view.findViewById(R.id.titleTextView);
            titleTextView.setText(getArguments().getString("title"));

            valueEditText   = (EditText) view.findViewById(R.id.valueEditText);
            // The field is prefilled through displayFormat, so with "0.00" a value of 3 appears as
            // "3.00".
            valueEditText.setText( (new DecimalFormat(displayFormat)).format(getArguments().getDouble("value")));
            valueEditText.setHint( (getArguments().getString("hint")));

            bottomHintTextView = (TextView) view.findViewById(R.id.bottomHintTextView);
            String hint = getArguments().getString("bottomHint");
            bottomHintTextView.setText(hint);
            // An empty bottom hint gets zero height, so the layout leaves no blank row for it.
            if(hint.isEmpty())
            {
                ViewGroup.LayoutParams layoutParams = bottomHintTextView.getLayoutParams();
                layoutParams.height = 0;
                bottomHintTextView.setLayoutParams(layoutParams);
            }

            builder.setView(view);

            final DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int id) {

                    Double val = 0.0;
                    // Accepts either decimal separator: "3,5" becomes "3.5" and parses to 3.5,
                    // which also matches a comma that DecimalFormat wrote into the field.
                    String valueStr = valueEditText.getText().toString().replace(',', '.');
                    // Each rejection shows a Toast and returns without dismissing, so the user can
                    // correct the input.
                    if (valueStr.length()==0) {
                            Toast toast = Toast.makeText(getContext(),
                                    "Не введено значение", Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.BOTTOM, 0, 0);
                            toast.show();
                            return;
                    }

                    // Text that is not a number, such as "1.2.3", fails to parse here.
                    try { val = Double.parseDouble(valueStr); }
                        catch (NumberFormatException e) {
                            Toast toast = Toast.makeText(getContext(),
                                    "Введено некорректное значение", Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.BOTTOM, 0, 0);
                            toast.show();
                            return;
                    }

                    // With zeroAllowed false, both "0" and "-1" stop here.
                    if (!zeroAllowed && val<=0) {
                        Toast toast = Toast.makeText(getContext(),
                                "Значение должно быть больше нуля", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.BOTTOM, 0, 0);
                        toast.show();
                        return;
                    }

                    // Put back into the arguments Bundle, where the wrapper listener in showDialog
                    // reads it.
                    getArguments().putDouble("value", val);

                    // The dialog is dismissed before the listener runs, so the listener can open
                    // another dialog right away.
                    dismiss();

                    if(mOnDialogResultListener!=null)
                    {
                        mOnDialogResultListener.onDialogResult(null, DIALOG_RESULT_OK);
                    }
                }
            };
            builder.setPositiveButton("OK", okListener);

            builder.setNegativeButton("Отмена", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dismiss();
                    if(mOnDialogResultListener!=null)
                    {
                        mOnDialogResultListener.onDialogResult(null, DIALOG_RESULT_CANCEL);
                    }
                }
            });

            androidx.appcompat.app.AlertDialog dialog = builder.create();
            CommonHelper.keepDialogOpenOnRefusal(dialog, okListener);
            return dialog;
        }

        /**
         * Runs when the dialog is cancelled, for example with the back key or an outside touch.
         * The buttons call dismiss, which does not trigger this, so each close reports only one
         * result.
         */
        @Override
        public void onCancel(@NonNull DialogInterface dialog) {

            if(mOnDialogResultListener!=null)
            {
                mOnDialogResultListener.onDialogResult(null, DIALOG_RESULT_CANCEL);
            }
        }

        @Override
        public void onResume() {
            super.onResume();

            // Selecting the prefilled text means the first keystroke replaces it.
            valueEditText.selectAll();
            valueEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    if (hasFocus) {
                        // Shows the keyboard 300 ms after the field gains focus. The activity is
                        // checked again because the fragment can detach during that delay.
                        valueEditText.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if(getActivity() == null)
                                    return;
                                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.showSoftInput(valueEditText, InputMethodManager.SHOW_IMPLICIT);
                            }
                        }, 300);
                    }
                }
            });
            // Focus is requested after the listener is set, so the listener runs and the keyboard
            // opens when the dialog appears.
            valueEditText.requestFocus();
        }
    }
}
