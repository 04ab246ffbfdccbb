/*
 * Shows the two firmware file choices for a WiFi module update as list rows, built from a
 * WiFiUpdateParams object. getCount fixes the list at two rows, and getView asks getParameter for
 * a Parameter describing each row. It then inflates the layout that matches the row: empty, header
 * or value. The clear and add icons pass taps to listener fields that callers assign, and a null
 * listener ignores the tap. Because getParameter reads mData on every call, edits to the params
 * object show up the next time the list redraws its rows.
 */
package ru.brivoria.merc119util.ui.kkt_service_kkt;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;

import ru.brivoria.merc119util.R;
import ru.brivoria.merc119util.fr.WiFiUpdateParams;

public class WiFiUpdateAdapter extends BaseAdapter {
    /**
     * Describes one row. getParameter builds a fresh instance on each call, so changing a returned
     * instance does not persist. The defaults describe a visible, enabled value row with no
     * buttons.
     */
    public class Parameter {
        public boolean    isHeader = false;
        public boolean    isExpanded = false;
        public String     name = "";
        public String     caption = "";
        public String     value = "";
        public String     hint = "";
        public boolean    visible = true;
        public boolean    enabled = true;
        public boolean    clearButtonVisible = false;
        public boolean    addButtonVisible = false;
    }

    Context         mContext;
    WiFiUpdateParams mData;

    public WiFiUpdateAdapter(Context context, WiFiUpdateParams data) {
        mContext = context;
        mData = data;
    }

    @Override
    public int getCount() {
        // Fixed at two to match cases 0 and 1 of getParameter. A higher count would yield default
        // Parameter rows with an empty caption and value.
        return 2;
    }

    @Override
    public Object getItem(int position) {
        return getParameter(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is never reused here: a new layout is inflated on every call, so each bind
        // builds a fresh row.
        Parameter parameter = getParameter(position);
        LayoutInflater lInflater = LayoutInflater.from(mContext);
        if (!parameter.visible) {
            // empty parameter
            convertView = lInflater.inflate(R.layout.param_value_empty, parent, false);
        } else if (parameter.isHeader) {
            // header
            convertView = lInflater.inflate(R.layout.param_header, parent, false);
            TextView textView = convertView.findViewById(R.id.paramHeaderTextView);
            textView.setText(parameter.caption);
            ImageView imageView = convertView.findViewById(R.id.paramHeaderImageView);
            View divider = convertView.findViewById(R.id.divider_hv);
            // An expanded header shows a down arrow and hides the divider with INVISIBLE, which
            // still keeps its space. A collapsed header shows a right arrow and the divider.
            if (parameter.isExpanded) {
                imageView.setImageResource(R.drawable.arrow_down_24_gray);
                divider.setVisibility(View.INVISIBLE);
            } else {
                imageView.setImageResource(R.drawable.arrow_right_24_gray);
                divider.setVisibility(View.VISIBLE);
            }
        } else {
            // parameter
            final View paramView = lInflater.inflate(R.layout.param_value_v, parent, false);
            convertView = paramView;
            final TextView nameTextView = convertView.findViewById(R.id.paramNameTextView);
            nameTextView.setText(parameter.caption);
            final TextView valueTextView = convertView.findViewById(R.id.paramValueTextView);
            valueTextView.setText(parameter.value);
            TextView hintTextView = convertView.findViewById(R.id.hintTextView);
            // An empty hint uses GONE, so the row collapses instead of leaving a blank line.
            if (!parameter.hint.isEmpty()) {
                hintTextView.setVisibility(View.VISIBLE);
                hintTextView.setText(parameter.hint);
            } else {
                hintTextView.setVisibility(View.GONE);
            }

            ImageView clearImageView = convertView.findViewById(R.id.clearValueImageView);
            // The clear icon stays hidden when the value is exactly "-", even if
            // clearButtonVisible is set. The listener receives the whole row view and this row's
            // position.
            if (parameter.clearButtonVisible && !parameter.value.equals("-")) {
                clearImageView.setVisibility(View.VISIBLE);
                clearImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onClearButtonClickListener != null)
                            onClearButtonClickListener.onClick(paramView, position);
                    }
                });
            } else
                clearImageView.setVisibility(View.GONE);

            ImageView addImageView = convertView.findViewById(R.id.addValueImageView);
            if (parameter.addButtonVisible) {
                addImageView.setVisibility(View.VISIBLE);
                addImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener field is read at tap time, so a listener assigned after the
                        // rows were drawn still receives the tap.
                        if (onAddButtonClickListener != null)
                            onAddButtonClickListener.onClick(paramView, position);
                    }
                });
            } else
                addImageView.setVisibility(View.GONE);

            // Only disabled rows are recolored. Since each row is freshly inflated, enabled rows
            // keep the layout's own colors and need no reset.
            if (!parameter.enabled) {
                nameTextView.setTextColor(Color.GRAY);
                valueTextView.setTextColor(Color.GRAY);
                hintTextView.setTextColor(Color.GRAY);
            }
        }
        return convertView;
    }

    public Parameter getParameter(int position) {
        Parameter parameter = new Parameter();

        switch (position) {
            case 0: {
                parameter.isHeader = false;
                parameter.name = "fileName1";
                parameter.caption = "Файл прошивки WiFi модуля 8266WFB1.bin";
                // Whether a file was chosen depends on uri1 alone. The hint joins the formatted
                // date, the byte count and the type label with a comma and two spaces, so a
                // fileSize1 of 1024 gives "<date>,  1024 байт,  Файл BIN". SimpleDateFormat uses
                // the default locale, so the month name follows the device language.
                if (mData.uri1 != null) {
                    parameter.value = mData.fileName1;
                    parameter.hint = new SimpleDateFormat("dd MMMM yyyy").format(mData.fileDate1) + ",  " + Long.toString(mData.fileSize1) + " байт" + ",  " + "Файл BIN";
                }
                else {
                    // With no file chosen, the value shows a placeholder and the hint prompts the
                    // user to tap and pick a file.
                    parameter.value = "<не указан>";
                    parameter.hint = "Нажмите для выбора файла";
                }
                parameter.visible = true;
            } break;
            // Same as case 0, but reads the second file's uri2, fileName2, fileDate2 and
            // fileSize2.
            case 1: {
                parameter.isHeader = false;
                parameter.name = "fileName2";
                parameter.caption = "Файл прошивки WiFi модуля 8266WFB2.bin";
                if (mData.uri2 != null) {
                    parameter.value = mData.fileName2;
                    parameter.hint = new SimpleDateFormat("dd MMMM yyyy").format(mData.fileDate2) + ",  " + Long.toString(mData.fileSize2) + " байт" + ",  " + "Файл BIN";
                }
                else {
                    parameter.value = "<не указан>";
                    parameter.hint = "Нажмите для выбора файла";
                }
                parameter.visible = true;
            } break;
        }
        return parameter;
    }

    // --------------------------------------------
    public interface AddButtonClickListener{
        void onClick(View view, int position);
    }
    /**
     * Public and null until a caller assigns it; getView checks it for null before forwarding a
     * tap.
     */
    public AddButtonClickListener onAddButtonClickListener = null;

    // --------------------------------------------
    public interface ClearButtonClickListener{
        void onClick(View view, int position);
    }
    public ClearButtonClickListener onClearButtonClickListener = null;

}
