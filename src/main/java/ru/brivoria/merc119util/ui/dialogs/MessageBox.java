/*
 * Shows a modal message with a chosen set of buttons and reports which one the user pressed. show
 * packs the title, message and button set into the arguments of a new MBDialogFragment and adds
 * the fragment through the fragment manager. It wires the fragment's listener to the caller's
 * through this MessageBox, which puts itself in as sender. The fragment turns an MB_ button set
 * into AlertDialog buttons, and each button press or a cancel into an MR_ result code. Title and
 * message text sizes are applied in onResume, once the dialog's views exist.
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

public class MessageBox {

    /**
     * Sizes are in scaled pixels (sp), the unit TextView.setTextSize(float) uses.
     */
    private static final int DIALOG_MESSAGE_FONT_SIZE = 16;
    private static final int DIALOG_TITLE_FONT_SIZE = 18;

    /**
     * Button sets for show; they are separate from the MR_ result codes even where the numbers
     * match, since MB_OK and MR_CANCEL are both 0.
     */
    public static final int MB_OK = 0;
    public static final int MB_OKCANCEL = 1;
    public static final int MB_YESNO = 2;
    public static final int MB_YESNOCANCEL = 3;

    public static final int MR_CANCEL = 0;
    public static final int MR_OK = 1;
    public static final int MR_YES = 2;
    public static final int MR_NO = 3;

    /**
     * Replaced on each show call and read when a button is pressed, not when the box opens.
     */
    MessageBoxResultListener mResultListener = null;
    FragmentManager fragmentManager;

    public  MessageBox(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    public static MessageBox make(FragmentManager fragmentManager) {
        return new MessageBox(fragmentManager);
    }

    public void show(String tittle, String message, int buttons, MessageBoxResultListener resultListener) {
        mResultListener = resultListener;

        MBDialogFragment f = new MBDialogFragment();

        Bundle args = new Bundle();
        args.putString("tittle", tittle);
        args.putString("message", message);
        args.putInt("buttons", buttons);
        // Tells a recreated fragment whether anyone awaits its answer; a box shown with a null
        // listener is kept after recreation.
        args.putBoolean("reports", resultListener != null);

        f.setArguments(args);

        f.setOnResultListener(new MessageBoxResultListener() {
            @Override
            public void onResultListener(MessageBox sendrer, int buttonResult) {
                if(mResultListener != null) {
                    mResultListener.onResultListener(MessageBox.this, buttonResult);
                }
            }
        });

        // Boxes also open from a KKT operation's result, which may come after the user has left
        // the app; a plain show would throw then, and this one shows the box on return.
        fragmentManager.beginTransaction().add(f, "MessageBoxDialogFragment").commitAllowingStateLoss();

    }


    public interface MessageBoxResultListener {

        public void onResultListener(MessageBox sendrer, int buttonResult);
    }

    public static class MBDialogFragment extends DialogFragment {

        private MessageBoxResultListener mResultListener = null;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // The system recreates a shown dialog (after a rotation, say) without its caller's
            // listener, so a recreated one that reports its answer closes instead of taking one
            // that reaches no one. A message alone stays to be read.
            if (savedInstanceState != null && getArguments().getBoolean("reports")) dismiss();
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            builder.setTitle(getArguments().getString("tittle"));
            builder.setMessage(getArguments().getString("message"));

            // Example: MB_YESNOCANCEL (3) passes the second and third checks and gets ДА, НЕТ and
            // a neutral Отмена; a value outside 0..3 matches no check and the box has no buttons.
            int b = getArguments().getInt("buttons");

            // Each AlertDialog button also dismisses the dialog once its handler has run.
            if(b == MB_OK || b == MB_OKCANCEL) {
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if(mResultListener != null) {
                            mResultListener.onResultListener(null, MR_OK);
                        }
                    }
                });

            }

            if(b == MB_YESNO || b == MB_YESNOCANCEL) {
                builder.setPositiveButton("ДА", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if(mResultListener != null) {
                            mResultListener.onResultListener(null, MR_YES);
                        }
                    }
                });

                builder.setNegativeButton("НЕТ", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if(mResultListener != null) {
                            mResultListener.onResultListener(null, MR_NO);
                        }
                    }
                });

            }


            // Cancel is the neutral button, so MB_OKCANCEL shows OK and Отмена with no negative
            // button.
            if(b == MB_OKCANCEL || b == MB_YESNOCANCEL) {
                builder.setNeutralButton("Отмена", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if(mResultListener != null) {
                            mResultListener.onResultListener(null, MR_CANCEL);
                        }
                    }
                }) ;
            }

            // Create the AlertDialog object and return it
            return builder.create();

        }

        @Override
        public void onResume() {
            super.onResume();

            // alertTitle is taken from androidx.appcompat.R, imported above, while the message
            // uses the platform id; either lookup may return null, so both are checked before
            // resizing.
            TextView textView = ((AlertDialog)getDialog()).findViewById(R.id.alertTitle);
            if(textView != null) {
                textView.setTextSize(DIALOG_TITLE_FONT_SIZE);
            }

            textView = ((AlertDialog)getDialog()).findViewById(android.R.id.message);
            if(textView != null) {
                textView.setTextSize(DIALOG_MESSAGE_FONT_SIZE);
            }
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            // A back press or outside touch reports MR_CANCEL, the same code as Отмена, even for
            // MB_OK and MB_YESNO, which show no cancel button.
            if(mResultListener != null) {
                mResultListener.onResultListener(null, MR_CANCEL);
            }
        }

        public void setOnResultListener(MessageBoxResultListener li) {
            mResultListener = li;
        }
    }
}
