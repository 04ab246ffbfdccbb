/*
 * Presents one Wi-Fi access point's settings from a ConfigAPParams as a fixed list of seven rows.
 * getParameter turns a row position into a Parameter holding caption, display value and state, and
 * both getItem and getView build on it. Row content is therefore recomputed from mData on every
 * call rather than cached. getView picks a layout from the Parameter's flags, wires the optional
 * clear and add buttons to listeners that callers assign, and greys out disabled rows. Empty
 * strings in mData are shown as placeholder text, and the static-address rows are disabled while
 * DHCP is on.
 */
package ru.brivoria.merc119util.ui.kkt_params;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import ru.brivoria.merc119util.R;
import ru.brivoria.merc119util.fr.ConfigAPParams;

public class KKTParamsApListViewAdapter extends BaseAdapter {
    /**
     * Source of every displayed value, read on each getParameter call, so changes to it appear
     * once the list redraws.
     */
    ConfigAPParams mData;
    Context mContext;

    public KKTParamsApListViewAdapter(Context context, ConfigAPParams data) {
        this.mContext = context;
        this.mData = data;
    }

    @Override
    public int getCount() {
        // Fixed to the seven rows that getParameter handles, positions 0 to 6; the count does not
        // depend on mData.
        return 7;
    }

    @Override
    public Object getItem(int position) {
        // Builds a new Parameter on each call, so callers get a snapshot of mData at that moment
        // rather than a live row object.
        return getParameter(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Display description of one row: getParameter fills it, and getView reads it to choose the
     * layout and the state of each widget.
     */
    public class Parameter
    {
        public boolean isHeader = false;
        public boolean isExpanded = false;
        public String name = "";
        public String caption = "";
        public String value = "";
        public String hint = "";
        public boolean visible = true;
        public boolean enabled = true;
        public boolean clearButtonVisible = false;
        public boolean addButtonVisible = false;
    }

    /**
     * Maps each position to one field of mData. For positions 3 to 6, enabled is the negation of
     * dhcp; for example, with dhcp true the IP row is built with enabled false and getView greys
     * it. A position outside 0 to 6 falls through to a Parameter with default values: visible,
     * with empty caption and value. As written it never sets isHeader to true and never sets hint,
     * clearButtonVisible or addButtonVisible, so these keep their defaults.
     */
    public Parameter getParameter(int position) {
        Parameter p = new Parameter();
        if (position == 0)
        {
            p.isHeader = false;
            p.name = "ss_id";
            p.caption = "SSID";
            // ss_id must not be null, since isEmpty is called on it. An empty SSID is shown as a
            // placeholder instead of a blank value, and the other text fields follow the same
            // pattern.
            if (!mData.ss_id.isEmpty()) {
                p.value = mData.ss_id;
            } else {
                p.value = "<не указан>";
            }
            p.visible = true;
            return p;
        }
        if (position == 1)
        {
            p.isHeader = false;
            p.name = "pasw";
            p.caption = "Пароль";
            if (!mData.pasw.isEmpty()) {
                p.value = mData.pasw;
            } else {
                p.value = "<не указан>";
            }
            p.visible = true;
            return p;
        }
        if (position == 2)
        {
            p.isHeader = false;
            p.name = "dhcp";
            p.caption = "DHCP";
            // The boolean is shown as the text Да or Нет rather than as a switch.
            if (mData.dhcp) {
                p.value = "Да";
            } else {
                p.value = "Нет";
            }
            p.visible = true;
            return p;
        }
        if (position == 3)
        {
            p.isHeader = false;
            p.name = "ip";
            p.caption = "IP адрес";
            if (!mData.ip.isEmpty()) {
                p.value = mData.ip;
            } else {
                p.value = "<не указан>";
            }
            p.visible = true;
            // Static addressing applies only without DHCP, so this row is disabled while dhcp is
            // true; mask, gateway and DNS follow the same rule.
            p.enabled = !mData.dhcp;
            return p;
        }
        if (position == 4)
        {
            p.isHeader = false;
            p.name = "mask";
            p.caption = "Маска";
            if (!mData.mask.isEmpty()) {
                p.value = mData.mask;
            } else {
                p.value = "<не указана>";
            }
            p.visible = true;
            p.enabled = !mData.dhcp;
            return p;
        }
        if (position == 5)
        {
            p.isHeader = false;
            p.name = "gate";
            p.caption = "Шлюз";
            if (!mData.gate.isEmpty()) {
                p.value = mData.gate;
            } else {
                p.value = "<не указан>";
            }
            p.visible = true;
            p.enabled = !mData.dhcp;
            return p;
        }
        if (position == 6)
        {
            p.isHeader = false;
            p.name = "dns";
            p.caption = "DNS";
            if (!mData.dns.isEmpty()) {
                p.value = mData.dns;
            } else {
                p.value = "<не указан>";
            }
            p.visible = true;
            p.enabled = !mData.dhcp;
            return p;
        }
        return p;
    }

    public interface ClearButtonClickListener {
        public void onClick(View view, int position);
    }
    /**
     * Null until a caller assigns it. The click handler checks for null at click time, so
     * assigning it after the rows are drawn still takes effect.
     */
    public ClearButtonClickListener onClearButtonClickListener = null;

    public interface AddButtonClickListener {
        public void onClick(View view, int position);
    }
    public AddButtonClickListener onAddButtonClickListener = null;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        //(1) : Используем готовый класс-оболочку Parameter
        final Parameter p = getParameter(position);

        //(2) : Получаем LayoutInflater
        LayoutInflater inflater = LayoutInflater.from(mContext);

        // Hidden rows get a separate empty layout instead of a normal row with its visibility
        // changed.
        if (!p.visible)
        {
            return inflater.inflate(R.layout.param_value_empty, parent, false);
        }
        if (p.isHeader) {
            //(3) : Макет param_header.xml
            View view = inflater.inflate(R.layout.param_header, parent, false);
            TextView txtCaption = (TextView) view.findViewById(R.id.paramHeaderTextView);
            txtCaption.setText(p.caption);

            ImageView _imageView = (ImageView) view.findViewById(R.id.paramHeaderImageView);
            View v_divider = (View) view.findViewById(R.id.divider_hv);

            // Expanded headers show a down arrow and hide the divider; collapsed ones show a right
            // arrow and show the divider. INVISIBLE keeps the divider's space in the layout.
            if (p.isExpanded) {

                _imageView.setImageResource(R.drawable.arrow_down_24_gray);
                v_divider.setVisibility(View.INVISIBLE);
            } else{

                _imageView.setImageResource(R.drawable.arrow_right_24_gray);
                v_divider.setVisibility(View.VISIBLE);
            }
            return view;
        }
        else
        {
            //(3) : Макет param_value_v.xml
            final View convertView2 = inflater.inflate(R.layout.param_value_v, parent, false);
            TextView txtCaption = (TextView) convertView2.findViewById(R.id.paramNameTextView);
            txtCaption.setText(p.caption);
            TextView txtValue = (TextView) convertView2.findViewById(R.id.paramValueTextView);
            txtValue.setText(p.value);
            TextView txtHint = (TextView) convertView2.findViewById(R.id.hintTextView);
            // An empty hint collapses the hint view with GONE so it takes no space in the row.
            if (!p.hint.isEmpty()) {
                txtHint.setVisibility(View.VISIBLE);
                txtHint.setText(p.hint);
            } else {
                txtHint.setVisibility(View.GONE);
            }

            ImageView deleteButton = (ImageView) convertView2.findViewById(R.id.clearValueImageView);
            // The clear button is also hidden when the value is exactly "-", even if
            // clearButtonVisible is set.
            if (p.clearButtonVisible && !p.value.equals("-")) {
                deleteButton.setVisibility(View.VISIBLE);
                deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onClearButtonClickListener != null) {
                            // Passes the whole row view and its position to the callback, not the
                            // tapped image.
                            onClearButtonClickListener.onClick(convertView2, position);
                        }
                    }
                });
            } else {
                deleteButton.setVisibility(View.GONE);

            }

            ImageView addButton = (ImageView) convertView2.findViewById(R.id.addValueImageView);
            if (p.addButtonVisible) {
                addButton.setVisibility(View.VISIBLE);
                addButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onAddButtonClickListener != null) {
                            onAddButtonClickListener.onClick(convertView2, position);
                        }
                    }
                });
            } else {
                addButton.setVisibility(View.GONE);
            }

            // Only the disabled case sets a colour. Enabled rows keep the layout's default colours
            // because every row is freshly inflated.
            if (!p.enabled) {
                txtCaption.setTextColor(Color.GRAY);
                txtValue.setTextColor(Color.GRAY);
                txtHint.setTextColor(Color.GRAY);
            }

            return convertView2;
        }

    }

}
