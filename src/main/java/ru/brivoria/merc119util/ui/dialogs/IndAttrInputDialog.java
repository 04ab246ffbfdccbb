/*
 * Edits one IndustryAttribute: its idFOIV, document date, document number and value. showDialog
 * turns the caller's indAttr into string arguments, with the date written as dd.MM.yyyy and left
 * empty when there is none. The fragment shows the four strings in text fields and offers pickers
 * for the id and the date. On OK it writes the texts back into the arguments, and the wrapper
 * listener parses them into indAttr and passes the result code on. Cancel and back report a result
 * but leave indAttr unchanged.
 */
package ru.brivoria.merc119util.ui.dialogs;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import ru.brivoria.merc119util.CommonHelper;
import ru.brivoria.merc119util.R;
import ru.brivoria.merc119util.fr.FOIV;
import ru.brivoria.merc119util.fr.IndustryAttribute;

public class IndAttrInputDialog
{
    /**
     * showDialog reads its fields directly, so it must be non-null before that call; on OK this
     * same object is changed in place.
     */
    public IndustryAttribute indAttr = null;

    /**
     * Static, so the most recently constructed IndAttrInputDialog decides where every showDialog
     * attaches its fragment.
     */
    private static FragmentManager mFragmentManager;
    /**
     * Static, so every showDialog replaces it; the fragment reports through the wrapper built in
     * showDialog, not through this field.
     */
    public static DialogResultListener mOnDialogResultListener;

     public IndAttrInputDialog(FragmentManager fragmentManager)
    {
        mFragmentManager = fragmentManager;
    }

    public void showDialog(final DialogResultListener onDialogResultListener)
    {
        mOnDialogResultListener = onDialogResultListener;
        final IndAttrInputDialogFragment fragment = new IndAttrInputDialogFragment();

        Bundle bundle = new Bundle();
        bundle.putString("idFOIV", indAttr.idFOIV);
        // The date is written with a two-digit day, a two-digit month and a four-digit year, the
        // same pattern the wrapper and the date picker use to parse it.
        bundle.putString("docDate", indAttr.docDate!=null ?
                new SimpleDateFormat("dd.MM.yyyy").format(indAttr.docDate) : "");
        bundle.putString("docNum", indAttr.docNum);
        bundle.putString("value", indAttr.value);
        fragment.setArguments(bundle);

        fragment.setOnDialogResultListener( new DialogResultListener() {
                    @Override
                    public void onDialogResult(IndAttrInputDialog dialog, int result) {
                        // Only OK writes back to indAttr, and it takes all four values from the
                        // arguments that okListener filled.
                        if (result == DIALOG_RESULT_OK)
                            {
                                indAttr.idFOIV = fragment.getArguments().getString("idFOIV");
                                String date = fragment.getArguments().getString("docDate");
                                // An empty field clears docDate, and so does text that does not
                                // parse. SimpleDateFormat is lenient by default, so a day or month
                                // number out of range rolls over instead of failing.
                                try {
                                    if (!date.isEmpty())
                                        indAttr.docDate = new SimpleDateFormat("dd.MM.yyyy").parse(date);
                                    else indAttr.docDate = null;
                                } catch (ParseException e) {
                                    indAttr.docDate = null;
                                }
                                indAttr.docNum = fragment.getArguments().getString("docNum");
                                indAttr.value = fragment.getArguments().getString("value");
                            }
                        // The fragment passes null as the dialog, so the caller receives this
                        // IndAttrInputDialog instead.
                        if(onDialogResultListener!=null) onDialogResultListener.onDialogResult(IndAttrInputDialog.this, result);
                    }
                    }
        );
        fragment.show(mFragmentManager, "IndAttrInputDialogFragment");
    }

    public final static int DIALOG_RESULT_CANCEL = 0;
    public final static int DIALOG_RESULT_OK     = 1;

    public interface DialogResultListener {
            void onDialogResult(IndAttrInputDialog dialog, int result);
    }

    public static class IndAttrInputDialogFragment extends DialogFragment {

        /**
         * The fields are filled from the arguments in onCreateDialog and read back only when OK is
         * pressed.
         */
        EditText idEditText, docDateEditText, docNumEditText, valueEditText;
        ImageView idFOIVimageView, docDateImageView;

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

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("Добавить реквизит");

            LayoutInflater inflater = getActivity().getLayoutInflater();
            View view = inflater.inflate(R.layout.ind_addr_input_dialog, null);

            idEditText = (EditText) view.findViewById(R.id.idEditText);
            idEditText.setText( getArguments().getString("idFOIV") );

            idFOIVimageView    =(ImageView) view.findViewById(R.id.idFOIVimageView);
            idFOIVimageView.setOnClickListener(new IdFOIVimageViewOnClickListener() );

            docDateEditText = (EditText) view.findViewById(R.id.docDateEditText);
            docDateEditText.setText( getArguments().getString("docDate") );

            docDateImageView    =(ImageView) view.findViewById(R.id.docDateImageView);
            docDateImageView.setOnClickListener(new DocDateImageViewOnClickListener() );

            docNumEditText = (EditText) view.findViewById(R.id.playingTimeEditText);
            docNumEditText.setText( getArguments().getString("docNum") );

            valueEditText = (EditText) view.findViewById(R.id.valueEditText);
            valueEditText.setText( getArguments().getString("value") );

            builder.setView(view);

            final DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int id) {

                    // Only the value is required; the id, date and document number may be left
                    // empty.
                    if (valueEditText.getText().toString().isEmpty()) {
                        Toast.makeText(getContext(),
                                "Не введено значение реквизита", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // Stored as raw text; the date is checked only later, when the wrapper parses
                    // it.
                    getArguments().putString("idFOIV", idEditText.getText().toString());
                    getArguments().putString("docDate", docDateEditText.getText().toString());
                    getArguments().putString("docNum", docNumEditText.getText().toString());
                    getArguments().putString("value", valueEditText.getText().toString());

                    // The dialog is dismissed before the listener is notified, the same order the
                    // Cancel button uses.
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
         * Runs on back or an outside touch. dismiss in the button handlers does not trigger this,
         * so each close reports one result.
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
            // Focus starts on the id field, the first of the four.
            idEditText.requestFocus();
        }

        /**
         * Opens a SimpleChoiceDialog listing FOIV.getItems(true). On result code 1 it fills the id
         * field with FOIV.getCode for the chosen index; any other result leaves the field
         * unchanged.
         */
        private class IdFOIVimageViewOnClickListener implements View.OnClickListener
        {
            @Override
            public void onClick(View view)
            {
                // The id field takes focus first, so the field being filled is the focused one.
                idEditText.requestFocus();
                final SimpleChoiceDialog simpleChoiceDialog =
                        new SimpleChoiceDialog( getActivity().getSupportFragmentManager() );
                simpleChoiceDialog.showDialog("ФОИВ",  FOIV.getItems(true),
                        false, new SimpleChoiceDialog.DialogResultListener() {

                            @Override
                            public void onDialogResult(SimpleChoiceDialog dialog, int result) {
                                if (result == 1)
                                    idEditText.setText(FOIV.getCode(dialog.selectedIndex));
                            }
                        });
            }
        }

        private class DocDateImageViewOnClickListener implements View.OnClickListener
        {
            @Override
            public void onClick(View view)
            {
                docDateEditText.requestFocus();

                // The picker starts on the current date unless the field holds a date that parses;
                // empty or unparsable text falls back to the current date.
                Calendar calendar = Calendar.getInstance();
                String dateStr = docDateEditText.getText().toString();
                Date date = null;
                try {
                    if (!dateStr.isEmpty() )
                        date = new SimpleDateFormat("dd.MM.yyyy").parse(dateStr);
                } catch (ParseException e) {
                    date=null;
                }
                if (date != null) calendar.setTime(date);  // устанавливаем дату документа
                DatePickerDialog d = new DatePickerDialog(getContext(),
                        new android.app.DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker datePicker, int year, int month, int day) {

                                // DatePicker months count from 0, so March arrives as 2 and is
                                // passed to CommonHelper.getDate as 3.
                                Date date = CommonHelper.getDate(day, month+1, year);
                                String dateStr = "";
                                dateStr = (new SimpleDateFormat("dd.MM.yyyy")).format(date);
                                docDateEditText.setText(dateStr);
                            }
                        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                d.show();
            }
        }
    }
}
