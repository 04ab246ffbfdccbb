/*
 * Edits a login, name and password in a modal dialog and reports OK or cancel to a listener
 * supplied by the caller. The caller sets the three public strings and loginEnabled, then calls
 * showDialog, which copies them into the fragment's argument Bundle. The fragment fills its fields
 * from those arguments. On a valid OK it writes the trimmed values back into the same Bundle, and
 * the wrapping listener in showDialog copies them into the public fields before forwarding the
 * result. The constructor must run before showDialog, because the fragment is shown through the
 * stored FragmentManager.
 */
package ru.brivoria.merc119util.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import ru.brivoria.merc119util.CommonHelper;
import ru.brivoria.merc119util.R;

public class UserEditDialog {
    /**
     * Static, so the manager and listener are shared by every instance. The latest constructor
     * call or showDialog() replaces them; each dialog reports to the listener passed to its own
     * showDialog().
     */
    private static FragmentManager mFragmentManager;
    public static DialogResultListener mOnDialogResultListener;
    /**
     * Values shown when the dialog opens. After an OK result they hold the trimmed edited values;
     * on cancel they are left untouched.
     */
    public String userLogin = "";
    public String userName = "";
    public String userPasw = "";
    public static final int DIALOG_RESULT_CANCEL = 0;
    public static final int DIALOG_RESULT_OK = 1;
    /**
     * When false the login field is shown but disabled. Its value is still checked for emptiness
     * and written back on OK.
     */
    public boolean loginEnabled = true;

    public interface DialogResultListener {
        void onDialogResult(UserEditDialog dialog, int result);
    }

    public UserEditDialog(FragmentManager fragmentManager) {
        mFragmentManager = fragmentManager;
    }

    /**
     * Returns once the fragment is handed to the FragmentManager; the result arrives later through
     * dialogResultListener, which may be null to show the dialog without a callback.
     */
    public void showDialog(DialogResultListener dialogResultListener) {
        mOnDialogResultListener = dialogResultListener;

        UserEditDialogFragment fragment = new UserEditDialogFragment();

        // The Bundle is both input and output: the fragment reads these keys to fill its fields
        // and overwrites login, name and pasw with the accepted values, so the keys here must
        // match the ones used in the fragment.
        Bundle args = new Bundle();
        args.putString("login", userLogin);
        args.putString("name", userName);
        args.putString("pasw", userPasw);
        args.putBoolean("loginEnabled", loginEnabled);
        fragment.setArguments(args);

        fragment.setOnDialogResultListener(new DialogResultListener() {
            @Override
            public void onDialogResult(UserEditDialog dialog, int result) {
                // Only OK copies the values back. On a refused OK press the login may already have
                // been written to the Bundle before an empty name stopped it, so reading the
                // Bundle on cancel could return a half-edited set.
                if (result == DIALOG_RESULT_OK) {
                    userLogin = fragment.getArguments().getString("login");
                    userName = fragment.getArguments().getString("name");
                    userPasw = fragment.getArguments().getString("pasw");
                }

                if (dialogResultListener != null) {
                    // The fragment always passes null as the dialog, so the outer object is
                    // substituted here before the caller sees it.
                    dialogResultListener.onDialogResult(UserEditDialog.this, result);
                }
            }
        });

        fragment.show(mFragmentManager, "UserEditDialogFragment");
    }

    public static class UserEditDialogFragment extends DialogFragment {
        /**
         * Set only through setOnDialogResultListener and not kept in saved state, so a fragment
         * the system recreates has none.
         */
        DialogResultListener mOnDialogResultListener = null;
        EditText loginEditText;
        EditText nameEditText;
        EditText paswEditText;

        public void setOnDialogResultListener(DialogResultListener resultListener) {
            mOnDialogResultListener = resultListener;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // The system recreates a shown dialog (after a rotation, say) without its caller's
            // listener, so a recreated one closes instead of taking input that reaches no one.
            if (savedInstanceState != null) dismiss();
            AlertDialog.Builder adb = new AlertDialog.Builder(getActivity());
            adb.setTitle("Пользователь ККТ");

            LayoutInflater inflater = getActivity().getLayoutInflater();
            View view = inflater.inflate(R.layout.user_edit_dialog, null);

            loginEditText = view.findViewById(R.id.loginEditText);
            // getArguments() is read without a null check, so the fragment must be created through
            // showDialog, which always sets the arguments before showing it.
            loginEditText.setText(this.getArguments().getString("login"));
            loginEditText.setEnabled(this.getArguments().getBoolean("loginEnabled"));

            nameEditText = view.findViewById(R.id.nameEditText);
            nameEditText.setText(this.getArguments().getString("name"));

            paswEditText = view.findViewById(R.id.paswEditText);
            paswEditText.setText(this.getArguments().getString("pasw"));

            adb.setView(view);

            // Not passed to setPositiveButton, which gets null below; it is handed to
            // CommonHelper.keepDialogOpenOnRefusal together with the built dialog instead.
            final DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    String userLogin = loginEditText.getText().toString().trim();
                    // Fields are checked in the order login, name, password. Checks run after
                    // trim, so spaces alone count as empty. The first empty field shows a toast
                    // and returns without dismissing or notifying the listener, while values that
                    // passed earlier are already stored in the arguments.
                    if (userLogin.isEmpty())
                    {
                        Toast.makeText(getContext(), "Не указан логин пользователя", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    UserEditDialogFragment.this.getArguments().putString("login", userLogin);

                    String userName = nameEditText.getText().toString().trim();
                    if (userName.isEmpty())
                    {
                        Toast.makeText(getContext(), "Не указано имя пользователя", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    UserEditDialogFragment.this.getArguments().putString("name", userName);

                    String userPasw = paswEditText.getText().toString().trim();
                    if (userPasw.isEmpty())
                    {
                        Toast.makeText(getContext(), "Не указан пароль пользователя", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    UserEditDialogFragment.this.getArguments().putString("pasw", userPasw);

                    // Reached only when all three fields are non-empty, so the wrapper in
                    // showDialog reads a fully updated Bundle.
                    dismiss();
                    if (mOnDialogResultListener != null) {
                        mOnDialogResultListener.onDialogResult(null, DIALOG_RESULT_OK);
                    }
                }
            };
            adb.setPositiveButton("OK", null);

            adb.setNegativeButton("Отмена", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // dismiss() does not invoke onCancel, so pressing this button reports CANCEL
                    // once, from here only.
                    dismiss();
                    if (mOnDialogResultListener != null) {
                        mOnDialogResultListener.onDialogResult(null, DIALOG_RESULT_CANCEL);
                    }
                }
            });

            AlertDialog alertDialog = adb.create();
            CommonHelper.keepDialogOpenOnRefusal(alertDialog, okListener);
            return alertDialog;
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            // Called when the dialog is cancelled without a button, for example by the back key,
            // and reports CANCEL just as the negative button does.
            if (mOnDialogResultListener != null) {
                mOnDialogResultListener.onDialogResult(null, DIALOG_RESULT_CANCEL);
            }
        }

        @Override
        public void onResume() {
            super.onResume();
            // Runs on every resume, so the name text is selected again each time the fragment
            // returns to the foreground.
            nameEditText.selectAll();
            // The listener is installed before requestFocus below, so the focus gained there also
            // triggers it. showSoftInput is posted to run 500 ms after focus instead of being
            // called inside the focus callback.
            nameEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        nameEditText.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                InputMethodManager lInputMethodManager = (InputMethodManager) nameEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                                lInputMethodManager.showSoftInput(nameEditText, InputMethodManager.SHOW_IMPLICIT);
                            }
                        }, 500L);
                    }
                }
            });
            nameEditText.requestFocus();
        }
    }
}
