/*
 * Shows a list of labelled check boxes and writes the user's ticks back into choiceList when a
 * button is pressed. showDialog flattens choiceList into parallel label and flag arrays in the
 * arguments of a new MultiChoiceDialogFragment. The fragment updates the flag array as boxes are
 * toggled and stores which button closed it under "dialogResult". Its finish listener then copies
 * each flag back into the matching item by index and passes the result code to the caller. The
 * arguments Bundle is the only channel between the two objects, so choiceList must keep its size
 * and order while the dialog is open.
 */
package ru.brivoria.merc119util.ui.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;

public class MultiChoiceDialog {

    public final static int DIALOG_RESULT_CANCEL = 0;
    public final static int DIALOG_RESULT_OK = 1;


    /**
     * Items in display order; an item's index is its row in the dialog, which is how ticks are
     * matched back.
     */
    public ArrayList<MultiChoiceDialogItem> choiceList; // Список с выбором
    public String title; // Заголовок диалога
    private FragmentManager mFragmentManager; // Fragment manager для диалога

    /**
     * Объект опций для диалога множественного выбора
     */
    public static class MultiChoiceDialogItem {
        private String text = "";
        /**
         * Boxed; showDialog unboxes it into a boolean array.
         */
        private Boolean checked = false;

        public MultiChoiceDialogItem(String text, Boolean checked) {
            this.text = text;
            this.checked = checked;
        }

        public String getText() {
            return text;
        }

        public Boolean getChecked() {
            return checked;
        }

        /**
         * Package-private, so outside this package items can only be read after construction.
         */
        void setText(String text) {
            this.text = text;
        }

        void setChecked(Boolean checked) {
            this.checked = checked;
        }

    }

    /**
     * DialogFragment для диалога выбора множественного выбора
     */
    public static class MultiChoiceDialogFragment extends DialogFragment {

        DialogFragmentFinishListener mDialogFragmentFinishListener = null;

        public void setOnFinishListener(DialogFragmentFinishListener li) {
            mDialogFragmentFinishListener = li;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // The system recreates a shown dialog (after a rotation, say) without its caller's
            // listener, so a recreated one closes instead of taking input that reaches no one.
            if (savedInstanceState != null) dismiss();
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            builder.setTitle(getArguments().getString("title"));
            // Both arrays come from one pass over choiceList in showDialog, so index i of strings
            // and checkedFlags refers to the same item.
            final String[] strings = getArguments().getStringArray("strings");
            final boolean[] checkedFlags = getArguments().getBooleanArray("flags");

            builder.setMultiChoiceItems(strings, checkedFlags, new DialogInterface.OnMultiChoiceClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                    // Written back into the arguments after each toggle, so the finish listener
                    // reads the ticks as they stand when a button is pressed.
                    checkedFlags[which] = isChecked;
                    getArguments().putBooleanArray("flags", checkedFlags);
                }
            });

            builder.setNegativeButton("Отмена", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The result goes into the arguments before onFinish, because onFinish takes
                    // no parameters and reads it from there.
                    getArguments().putInt("dialogResult", DIALOG_RESULT_CANCEL);
                    if(mDialogFragmentFinishListener != null) mDialogFragmentFinishListener.onFinish();
                }
            });
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    getArguments().putInt("dialogResult", DIALOG_RESULT_OK);
                    if(mDialogFragmentFinishListener != null) mDialogFragmentFinishListener.onFinish();
                }
            });
            return builder.create();
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
        }

        @Override
        public void onStop() {

            super.onStop();
        }

        @Override
        public void onPause() {
            super.onPause();
        }



        /**
         * Signals only that a button was pressed; the outcome is left in the arguments.
         */
        public interface DialogFragmentFinishListener {
            void onFinish();
        }
    }

    public interface DialogResultListener {
        void onDialogResult(MultiChoiceDialog sendrer, int result);
    }


    /**
     * Конструктор диалогового окна множественного выбора
     * @param fragmentManager - Fragment manager для окна
     */
    public MultiChoiceDialog(FragmentManager fragmentManager) {
        mFragmentManager = fragmentManager;
        choiceList = new ArrayList<>();
        // Default title, shown unless the caller sets title before showDialog.
        title = "Множественный выбор из списка";
    }

    /**
     * Отобразить диалог
     * @param dialogResultListener - слушатель результатов закрытия
     */
    public void showDialog(DialogResultListener dialogResultListener) {

        // Example: items ("A", true) and ("B", false) become strings {"A","B"} and flags
        // {true,false}; ticking B and pressing Отмена still marks B checked, because onFinish
        // copies flags for both buttons and only the result code differs.
        Bundle args = new Bundle();
        args.putString("title", title);

        String[] strings = new String[choiceList.size()];
        for(int i = 0; i < choiceList.size(); i++) {
            strings[i] = choiceList.get(i).getText();
        }
        args.putStringArray("strings", strings);

        boolean[] choisenFlags = new boolean[choiceList.size()];
        for(int i = 0; i < choiceList.size(); i++) {
            choisenFlags[i] = choiceList.get(i).getChecked();
        }
        args.putBooleanArray("flags", choisenFlags);

        final MultiChoiceDialogFragment dialogFragment = new MultiChoiceDialogFragment();
        dialogFragment.setArguments(args);
        dialogFragment.setOnFinishListener(new MultiChoiceDialogFragment.DialogFragmentFinishListener() {
            @Override
            public void onFinish() {
                // Taken from the fragment's arguments, where the toggles were written; the loop
                // expects one entry per item.
                boolean[] ch = dialogFragment.getArguments().getBooleanArray("flags");
                for(int i = 0; i < choiceList.size(); i++) {
                    choiceList.get(i).setChecked(ch[i]);
                }
                int dialogResult = dialogFragment.getArguments().getInt("dialogResult");
                dialogResultListener.onDialogResult(MultiChoiceDialog.this, dialogResult);
            }
        });
        // Only the two buttons call onFinish, so a back press or outside touch closes the dialog
        // without reaching the listener or changing choiceList.
        dialogFragment.show(mFragmentManager, "MultiChoiceDialogFragment");
    }

}
