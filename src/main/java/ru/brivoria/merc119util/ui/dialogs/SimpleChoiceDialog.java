/*
 * Shows a titled list of strings and tells the caller which entry was tapped, or that the user
 * chose Cancel. showDialog packs the title, choices and cancel-button flag into the fragment's
 * arguments Bundle. On a click the fragment writes "selectedIndex" and "dialogResult" back into
 * that same Bundle and calls its finish listener. That listener, set by the wrapper, copies the
 * index into selectedIndex and forwards the result to the caller's listener, so the Bundle is both
 * the input and the output channel between the two classes.
 */
package ru.brivoria.merc119util.ui.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.R;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

public class SimpleChoiceDialog {
    public static final int DIALOG_RESULT_OK = 1;
    public static final int DIALOG_RESULT_CANCEL = 0;
    private static final int DIALOG_TITLE_FONT_SIZE = 18;

    private FragmentManager mFragmentManager = null;

    /**
     * Stays -1 until an entry is chosen, and is set back to -1 when Cancel is pressed.
     */
    public int selectedIndex = -1;

    public interface DialogResultListener {
        void onDialogResult(SimpleChoiceDialog dialogResult, int dialogDialogResult);
    }

    public SimpleChoiceDialog(FragmentManager _fragmentManager)
    {
        mFragmentManager = _fragmentManager;
    }

    /**
     * The listener must not be null: the finish handler calls it without checking.
     */
    public void showDialog(String _title, String[] _choiceList, boolean _buttonCancel, DialogResultListener _dialogResultListener) {
        Bundle bundle = new Bundle();
        bundle.putStringArray("choiceList", _choiceList);
        bundle.putString("title", _title);
        bundle.putBoolean("showCancelButton", _buttonCancel);

        SimpleChoiceDialogFragment simpleChoiceDialogFragment = new SimpleChoiceDialogFragment();
        simpleChoiceDialogFragment.setArguments(bundle);

        // Слушатель завершения работы диалога
        // Возвращаемые диалогом переменные берем здесь
        simpleChoiceDialogFragment.setOnFinishListener(new SimpleChoiceDialogFragment.DialogFragmentFinishListener() {
            @Override
            public void onFinish() {
                // Read from the Bundle the fragment wrote on click; for a tap on the third entry
                // this gives 2 and DIALOG_RESULT_OK.
                selectedIndex = simpleChoiceDialogFragment.getArguments().getInt("selectedIndex");
                int dialogDialogResult = simpleChoiceDialogFragment.getArguments().getInt("dialogResult");
                _dialogResultListener.onDialogResult(SimpleChoiceDialog.this, dialogDialogResult);
            }
        });
        simpleChoiceDialogFragment.show(mFragmentManager, "SimpleChoiceDialogFragment");
    }

    public static class SimpleChoiceDialogFragment extends DialogFragment {

        // Слушатель завершения работы диалога
        // Возвращаемые диалогом переменные берем здесь
        DialogFragmentFinishListener mDialogFragmentFinishListener = null;


        /**
         * Only a list tap or the Cancel button calls onFinish; closing with Back or a tap outside
         * the dialog calls neither, so the caller hears nothing then.
         */
        public interface DialogFragmentFinishListener {
            public void onFinish();
        }

        public void setOnFinishListener(DialogFragmentFinishListener _dialogFragmentFinishListener) {
            mDialogFragmentFinishListener = _dialogFragmentFinishListener;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            // The system recreates a shown dialog (after a rotation, say) without its caller's
            // listener, so a recreated one closes instead of taking input that reaches no one.
            if (savedInstanceState != null) dismiss();

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(this.getArguments().getString("title"));

            // which is the zero-based position in choiceList; AlertDialog closes the dialog itself
            // after an item is tapped, so no dismiss call is needed here.
            builder.setItems(this.getArguments().getStringArray("choiceList"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    getArguments().putInt("selectedIndex", which);
                    getArguments().putInt("dialogResult", DIALOG_RESULT_OK);

                    if (mDialogFragmentFinishListener != null) mDialogFragmentFinishListener.onFinish();
                }
            });

            // The default of true applies only when the key is missing; showDialog always supplies
            // it.
            if (this.getArguments().getBoolean("showCancelButton", true)) {
            builder.setNegativeButton("Отмена", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    getArguments().putInt("selectedIndex", -1);
                    getArguments().putInt("dialogResult", DIALOG_RESULT_CANCEL);
                    if (mDialogFragmentFinishListener != null) mDialogFragmentFinishListener.onFinish();
                }
            });
            }

            AlertDialog dialog = builder.create();
            return dialog;
        }

        /**
         * The title is resized in onResume because the dialog's views exist only after the dialog
         * has been created and shown; alertTitle is the appcompat id, hence the appcompat R
         * import, and the null check skips resizing if that view is not present.
         */
        @Override
        public void onResume() {
            super.onResume();
            // Задаем размер шрифта заголовка диалога
            AlertDialog mAlertDialog = (AlertDialog)getDialog();
            TextView title = (TextView) mAlertDialog.findViewById(R.id.alertTitle);
            if (title != null) {
                // setTextSize with a bare number uses scaled pixels, so this is 18sp.
                title.setTextSize(DIALOG_TITLE_FONT_SIZE);
            }

        }

    }
}
