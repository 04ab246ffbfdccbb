/*
 * Lets the user pick a BMP file with the system document picker, previews it, and sends its raw
 * bytes and file name to the cash register through KKTHelper.writeLogo. SetLogoDialog is the
 * caller-side wrapper: showDialog creates a SetLogoDialogFragment and attaches a listener that
 * copies the fragment's mOperResult and mOperResultStr into operResult and operResultStr before
 * calling the caller's listener. Inside the fragment, the picker callback fills mFileName and
 * mFileData, and the write button refuses to start until mFileData is set. When the write reports
 * back, the fragment re-enables its controls, dismisses itself and fires the listener on the UI
 * thread.
 */
package ru.brivoria.merc119util.ui.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.preference.PreferenceManager;

import com.google.android.material.snackbar.Snackbar;

import java.io.FileDescriptor;
import java.io.IOException;
import java.io.InputStream;

import ru.brivoria.merc119util.CommonHelper;
import ru.brivoria.merc119util.KKTHelper;
import ru.brivoria.merc119util.R;
import ru.brivoria.merc119util.fr.KKTConnectionParams;

public class SetLogoDialog {
    public static final int DIALOG_RESULT_OK = 1;
    public static final int DIALOG_RESULT_CANCEL = 0;
    /**
     * Static, so each constructor call overwrites it and showDialog reads whatever the latest
     * instance stored; construct the wrapper right before showing it.
     */
    private static FragmentManager mFragmentManager = null;

    /**
     * These two are filled only when the fragment finishes a write; if the dialog is closed
     * without writing they keep false and the empty string, and the caller's listener is not
     * called.
     */
    public boolean operResult = false;
    public String operResultStr = "";

    public SetLogoDialog(FragmentManager _fragmentManager)
    {
        mFragmentManager = _fragmentManager;
    }

    /**
     * This is also static, so each showDialog call replaces it; each dialog reports to the
     * listener passed to its own showDialog call.
     */
    public static DialogResultListener mOnDialogResultListener = null;

    /**
     * The argument is the wrapper whose operResult and operResultStr were just filled; the
     * fragment itself passes null to its inner listener, which ignores it.
     */
    public interface DialogResultListener {
        void onDialogResult(SetLogoDialog setLogoDialog);
    }

    public void showDialog(DialogResultListener _dialogResultListener) {
        mOnDialogResultListener = _dialogResultListener;
        SetLogoDialogFragment setLogoDialogFragment = new SetLogoDialogFragment();
        // Слушатель завершения работы диалога
        // Возвращаемые диалогом переменные берем здесь
        setLogoDialogFragment.setOnDialogResultListener(new DialogResultListener() {
            @Override
            public void onDialogResult(SetLogoDialog setLogoDialog) {
                // The outcome is copied before the caller is notified, so the caller can read the
                // result of this write from the wrapper it holds.
                operResult = setLogoDialogFragment.mOperResult;
                operResultStr = setLogoDialogFragment.mOperResultStr;
                if (_dialogResultListener != null) {
                    _dialogResultListener.onDialogResult(SetLogoDialog.this);
                }
            }
        });
        setLogoDialogFragment.show(mFragmentManager, "SetLogoDialogFragment");
    }


    public static class SetLogoDialogFragment extends DialogFragment {
        ProgressBar mProgressBar;
        ImageView mImageView;
        Button mWriteButton;
        Button mSelFileButton;
        TextView mFileNameTextView;
        ActivityResultLauncher<Intent> mOpenDialogLauncher;

        boolean mOperResult = false;
        String mOperResultStr = "";

        KKTConnectionParams mConnParams;
        private SharedPreferences mSharedPreferences;
        /**
         * Holds the whole file exactly as read from the picker, not the decoded bitmap; null means
         * no file has been chosen yet, which the write button checks.
         */
        byte[] mFileData = null;
        String mFileName = "";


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

            // Connection settings are re-read from the default shared preferences each time the
            // dialog is created, so changes made elsewhere apply to the next dialog.
            mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
            mConnParams = new KKTConnectionParams();
            mConnParams.fromPreferences(mSharedPreferences);

            // Registered here, while the fragment is being created, so picker results are routed
            // to OpenDialogActivityResultCallback.
            mOpenDialogLauncher = registerForActivityResult(
                    new ActivityResultContracts.StartActivityForResult(),
                    new OpenDialogActivityResultCallback());

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("Загрузка логотипа в ККТ");

            // Загружаем в диалог свой лэйаут
            // Обрамлять его не надо, диалог сам все обрамит
            View dialogView = getActivity().getLayoutInflater().inflate(R.layout.set_logo_dialog, null);

            mProgressBar = dialogView.findViewById(R.id.progressBar);
            mProgressBar.setVisibility(View.INVISIBLE);

            mImageView = dialogView.findViewById(R.id.imageView);
            mFileNameTextView = dialogView.findViewById(R.id.fileNameTextView);
            mFileNameTextView.setText("Файл не выбран");

            mSelFileButton = dialogView.findViewById(R.id.selFileButton);
            mSelFileButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // CATEGORY_OPENABLE limits the picker to documents that can be opened as
                    // streams, which the callback needs for openFileDescriptor and
                    // openInputStream; the MIME type limits it to BMP files.
                    Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    intent.setType("image/x-ms-bmp");
                    mOpenDialogLauncher.launch(intent);
                }
            });

            mWriteButton = dialogView.findViewById(R.id.writeButton);
            mWriteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without a chosen file there is nothing to send, so a short hint is shown and
                    // no connection is attempted.
                    if(mFileData == null) {
                        Snackbar.make(mWriteButton, "Не выбран файл логотипа", 1500).setAnchorView(mWriteButton).show();
                        return;
                    }

                    doWriteLogo();

                }
            });

            (builder).setView(dialogView);

            AlertDialog dialog = builder.create();
            return dialog;
        }

        /**
         * Both buttons are disabled and the progress bar shown so that no second write or new file
         * choice can start while one runs; the runnable posted back to the UI thread undoes all
         * three.
         */
        private void doWriteLogo() {
            mSelFileButton.setEnabled(false);
            mWriteButton.setEnabled(false);
            mProgressBar.setVisibility(View.VISIBLE);

            // This changes mConnParams in place, so the value also holds for any later write from
            // the same fragment instance.
            mConnParams.readTimeoutConstant = 0;
            // The string is resolved now, while the fragment is attached, because getResources
            // would throw if it were called after the fragment had been detached.
            final String noConnectionStr = getResources().getString(R.string.message_no_kkt_connection);
            KKTHelper.writeLogo(mConnParams, mFileName, mFileData, new KKTHelper.OperationResult() {
                @Override
                public void onResult(boolean isOk, int errorCode, String errorMessage) {

                    String hintStr = errorMessage;
                    // The match ignores case: an error such as "Read timeout after 5000 ms"
                    // contains "READ TIMEOUT" once both sides are upper-cased and becomes the
                    // generic no-connection message, while any other error text is shown as it is.
                    if (!isOk) {
                        // При ошибке связи с ККТ показываем понятное сообщение
                        if (errorMessage.toUpperCase().contains("failed to connect".toUpperCase()) ||
                                errorMessage.toUpperCase().contains("read timeout".toUpperCase())) {
                            hintStr = noConnectionStr;
                        }
                    } else {
                        //если все ок, то заменяем строку на свою
                        hintStr = "Логотип успешно записан в ККТ";
                    }

                    // Stored before the UI update so the wrapper's listener, run from that update,
                    // reads the final values.
                    mOperResult = isOk;
                    mOperResultStr = hintStr;
                    // Delays the UI update by about one second; an interruption just ends the
                    // pause early.
                    try {Thread.sleep(1000);} catch (Exception e) {}
                    Activity activity = getActivity();
                    // If the fragment has been detached by now, there is no activity to run on, so
                    // the controls are left as they are and no listener is notified.
                    if (activity == null) return;
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mProgressBar.setVisibility(View.INVISIBLE);
                            mSelFileButton.setEnabled(true);
                            mWriteButton.setEnabled(true);
                            // The user may have left the app while the write ran; in a stopped
                            // activity a plain dismiss would throw.
                            SetLogoDialogFragment.this.dismissAllowingStateLoss();
                            if (mOnDialogResultListener != null) {
                                mOnDialogResultListener.onDialogResult(null);
                            }
                        }
                    });
                }
            });
        }

        /**
         * Opens the document read-only, decodes it and closes the descriptor; BitmapFactory
         * returns null for data it cannot decode, which leaves the preview empty.
         */
        private Bitmap getBitmapFromUri(Uri uri) throws IOException {
            ParcelFileDescriptor parcelFileDescriptor = getActivity().getContentResolver().openFileDescriptor(uri, "r");
            FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
            Bitmap image = BitmapFactory.decodeFileDescriptor(fileDescriptor);
            parcelFileDescriptor.close();
            return image;
        }

        public class OpenDialogActivityResultCallback implements ActivityResultCallback<ActivityResult> {
            @Override
            public void onActivityResult(ActivityResult result) {
                // Only a confirmed pick that carries data is handled; if the picker is cancelled,
                // the previous file name, preview and bytes are kept.
                if (result.getResultCode() == Activity.RESULT_OK) {
                    Intent resultData = result.getData();
                    if (resultData != null) {
                        Uri fileUri = resultData.getData();
                        try {

                            // The display name comes from CommonHelper and is what is sent to the
                            // register alongside the bytes.
                            CommonHelper.FileProp fileProp = CommonHelper.filePropFromUri(getContext(), fileUri);

                            mFileName = fileProp.name;
                            mFileNameTextView.setText(mFileName);

                            Bitmap image = getBitmapFromUri(fileUri);
                            mImageView.setImageBitmap(image);

                            // try-with-resources closes the stream even if reading fails; an
                            // IOException then reaches the catch below.
                            try (InputStream inputStream = getActivity().getContentResolver().openInputStream(fileUri)) {
                                mFileData = CommonHelper.readAll(inputStream);
                            }

                        } catch (IOException e) {
                            Snackbar.make(mWriteButton, "Не удалось открыть файл", 1500).setAnchorView(mWriteButton).show();
                        }
                    }
                }
            }
        }
    }


}
