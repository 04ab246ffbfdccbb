/*
 * Shows the network interface settings from a ConfigParams as a fixed list of twelve ListView
 * rows. For each position, getView asks getParameter for a newly built Parameter that describes
 * the row, then inflates a header, value or empty layout from it. getParameter reads mData.net on
 * every call, so the rows reflect whatever the data holds when the list is drawn. Rows for
 * interfaces other than the active one stay in the count but render as empty views, which keeps
 * each position tied to the same setting. Clicks on the clear and add buttons go to the public
 * listener fields, together with the row view and its position.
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
import ru.brivoria.merc119util.fr.ConfigParams;

public class KKTParamsIntfsListViewAdapter extends BaseAdapter
{
    /**
     * Only used to obtain a LayoutInflater in getView.
     */
    Context mContext;
    /**
     * Kept by reference and read again on every getParameter call, so changes made to this object
     * elsewhere appear the next time rows are rebuilt.
     */
    ConfigParams mData;

    /**
     * Plain description of one row, built by getParameter. getView chooses the layout, texts,
     * colors and buttons from these fields alone. The defaults describe a visible, enabled value
     * row with no hint and no buttons, which is exactly what an index outside 0..11 produces.
     */
    public class Parameter
    {
        public boolean isHeader = false;
        public boolean isExpanded = false;

        public String name = "";
        public String caption = "";
        public String value = "";
        public String hint = "";

        /**
         * When false, getView returns the empty layout rather than dropping the row, so positions
         * do not shift.
         */
        public boolean visible = true;
        public boolean enabled = true;
        /**
         * The clear button also requires a value other than "-", as checked in getView.
         */
        public boolean clearButtonVisible = false;
        public boolean addButtonVisible = false;
    }

    public interface ClearButtonClickListener
    {
        public void onClick(View itemView, int index);
    }

    /**
     * May stay null. The click handlers read it when the click happens, so it can be assigned
     * after rows are already drawn.
     */
    public ClearButtonClickListener onClearButtonClickListener = null;

    public interface AddButtonClickListener
    {
        public void onClick(View itemView, int index);
    }

    /**
     * Handled like the clear listener: null means clicks are ignored.
     */
    public AddButtonClickListener onAddButtonClickListener = null;

    public KKTParamsIntfsListViewAdapter(Context context, ConfigParams data)
    {
        super();

        mContext = context;
        mData = data;
    }

    @Override
    public int getCount()
    {
        // Matches the twelve index branches in getParameter (0 to 11). Rows of inactive interfaces
        // are counted too.
        return 12;
    }

    @Override
    public Object getItem(int position)
    {
        // Builds a new Parameter on each call instead of returning a stored one.
        return getParameter(position);
    }

    @Override
    public long getItemId(int position)
    {
        // Hidden rows never leave the list, so a position always names the same setting and works
        // as a stable id.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent)
    {
        // convertView is not used. Each call inflates a new view, so the gray text and click
        // listeners set below never need undoing for a recycled row.
        final Parameter param = getParameter(position);

        final LayoutInflater inflater = LayoutInflater.from(mContext);

        if (!param.visible)
        {
            return inflater.inflate(R.layout.param_value_empty, parent, false);
        }

        if (param.isHeader)
        {
            final View itemView = inflater.inflate(R.layout.param_header, parent, false);

            TextView capTV = itemView.findViewById(R.id.paramHeaderTextView);
            capTV.setText(param.caption);

            ImageView img = itemView.findViewById(R.id.paramHeaderImageView);
            final View dh_hv = itemView.findViewById(R.id.divider_hv);

            // An expanded header shows a down arrow with its divider hidden; a collapsed one shows
            // a right arrow with the divider visible.
            if (param.isExpanded)
            {
                img.setImageResource(R.drawable.arrow_down_24_gray);
                dh_hv.setVisibility(View.INVISIBLE);
            }
            else
            {
                img.setImageResource(R.drawable.arrow_right_24_gray);
                dh_hv.setVisibility(View.VISIBLE);
            }

            return itemView;
        }
        else
        {
            final View itemView = inflater.inflate(R.layout.param_value_v, parent, false);

            TextView capTV = itemView.findViewById(R.id.paramNameTextView);
            capTV.setText(param.caption);

            TextView valTV = itemView.findViewById(R.id.paramValueTextView);
            valTV.setText(param.value);

            TextView hintTV = itemView.findViewById(R.id.hintTextView);
            // An empty hint uses GONE so that the hint line takes no space in the row.
            if (!param.hint.isEmpty())
            {
                hintTV.setVisibility(View.VISIBLE);
                hintTV.setText(param.hint);
            }
            else
            {
                hintTV.setVisibility(View.GONE);
            }

            ImageView clearImgView = itemView.findViewById(R.id.clearValueImageView);
            // A value of exactly "-" hides the clear button even when clearButtonVisible is set.
            if (param.clearButtonVisible && !param.value.equals("-"))
            {
                clearImgView.setVisibility(View.VISIBLE);
                clearImgView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onClearButtonClickListener != null) {
                            // Passes the row view and position captured when this row was
                            // inflated.
                            onClearButtonClickListener.onClick(itemView, position);
                        }
                    }
                });
            }
            else
            {
                clearImgView.setVisibility(View.GONE);
            }

            ImageView addImgView = itemView.findViewById(R.id.addValueImageView);
            if (param.addButtonVisible)
            {
                addImgView.setVisibility(View.VISIBLE);
                addImgView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onAddButtonClickListener != null) {
                            onAddButtonClickListener.onClick(itemView, position);
                        }
                    }
                });
            }
            else
            {
                addImgView.setVisibility(View.GONE);
            }

            // Only disabled rows are recolored. Enabled rows keep the layout's colors, which is
            // enough because views are never reused.
            if (!param.enabled)
            {
                capTV.setTextColor(Color.GRAY);
                valTV.setTextColor(Color.GRAY);
                hintTV.setTextColor(Color.GRAY);
            }

            return itemView;
        }
    }

    /**
     * Maps a row index to a Parameter read from mData.net. Index 0 is the active interface.
     * Indices 1 to 5 are the Ethernet DHCP, IP, mask, gateway and DNS. Index 6 is the Wi-Fi access
     * point list, and 7 to 11 are the same five settings for USB/RNDIS. Each group is visible only
     * while currentInterface selects it (0, 1 or 2).
     */
    public Parameter getParameter(int index)
    {
        Parameter param = new Parameter();

        if ((index == 0)) // Активный интерфейс
        {
            param.isHeader = false;

            param.name = "currentInterface";
            param.caption = "Активный интерфейс";

            // Codes 0, 1 and 2 map to Ethernet, WiFi and USB/RNDIS. Any other code leaves the
            // value as the empty default string.
            if (mData.net.currentInterface == 0)
            {
                param.value = "Ethernet";
            }
            else if (mData.net.currentInterface == 1)
            {
                param.value = "WiFi";
            }
            else if (mData.net.currentInterface == 2)
            {
                param.value = "USB/RNDIS";
            }

            param.visible = true;
        }
        else if ((index == 1)) // Ethernet DHCP
        {
            param.isHeader = false;

            param.name = "ethernet.dhcp";
            param.caption = "DHCP";

            if (mData.net.ethernet.dhcp)
            {
                param.value = "Да";
            }
            else
            {
                param.value = "Нет";
            }

            // Rows 1 to 5 are shown only while Ethernet (code 0) is active.
            param.visible = (mData.net.currentInterface == 0);
        }
        else if ((index == 2)) // Ethernet IP
        {
            param.isHeader = false;

            param.name = "ethernet.ip";
            param.caption = "IP адрес";

            // An empty address shows a placeholder text instead of a blank value.
            if (!mData.net.ethernet.ip.isEmpty())
            {
                param.value = mData.net.ethernet.ip;
            }
            else
            {
                param.value = "<не указан>";
            }

            // With DHCP on, the static address rows stay visible but grayed out. For example, dhcp
            // true gives enabled false, and getView then paints the caption, value and hint gray.
            param.enabled = !mData.net.ethernet.dhcp;
            param.visible = (mData.net.currentInterface == 0);
        }
        else if ((index == 3)) // Ethernet маска подсети
        {
            param.isHeader = false;

            param.name = "ethernet.mask";
            param.caption = "Маска";

            if (!mData.net.ethernet.mask.isEmpty())
            {
                param.value = mData.net.ethernet.mask;
            }
            else
            {
                param.value = "<не указана>";
            }

            param.enabled = !mData.net.ethernet.dhcp;
            param.visible = (mData.net.currentInterface == 0);
        }
        else if ((index == 4)) // Ethernet шлюз по умолчанию
        {
            param.isHeader = false;

            param.name = "ethernet.gate";
            param.caption = "Шлюз";

            if (!mData.net.ethernet.gate.isEmpty())
            {
                param.value = mData.net.ethernet.gate;
            }
            else
            {
                param.value = "<не указан>";
            }

            param.enabled = !mData.net.ethernet.dhcp;
            param.visible = (mData.net.currentInterface == 0);
        }
        else if ((index == 5)) // Ethernet DNS
        {
            param.isHeader = false;

            param.name = "ethernet.dns";
            param.caption = "DNS";

            if (!mData.net.ethernet.dns.isEmpty())
            {
                param.value = mData.net.ethernet.dns;
            }
            else
            {
                param.value = "<не указан>";
            }

            param.enabled = !mData.net.ethernet.dhcp;
            param.visible = (mData.net.currentInterface == 0);
        }
        else if ((index == 6)) // Wi-Fi список точек доступа
        {
            param.isHeader = false;

            param.name = "wifi.edit";
            // The caption carries the access point count; for example, three entries give "Точки
            // доступа (3)". The value is fixed text, not a stored setting.
            param.caption = "Точки доступа (" + Integer.toString(mData.net.aps.size()) + ")";
            param.value = "Редактировать список точек доступа";

            // Shown only while WiFi (code 1) is active.
            param.visible = (mData.net.currentInterface == 1);
        }
        else if ((index == 7)) // USB/RNDIS DHCP
        {
            param.isHeader = false;

            param.name = "rndis.dhcp";
            param.caption = "DHCP";

            if (mData.net.rndis.dhcp)
            {
                param.value = "Да";
            }
            else
            {
                param.value = "Нет";
            }

            // The RNDIS DHCP row itself stays enabled; only rows 8 to 11 depend on its value.
            param.visible = (mData.net.currentInterface == 2);
        }
        else if ((index == 8)) // USB/RNDIS IP
        {
            param.isHeader = false;

            param.name = "rndis.ip";
            param.caption = "IP адрес";

            if (!mData.net.rndis.ip.isEmpty())
            {
                param.value = mData.net.rndis.ip;
            }
            else
            {
                param.value = "<не указан>";
            }

            // Same graying rule as the Ethernet rows, driven by rndis.dhcp instead.
            param.enabled = !mData.net.rndis.dhcp;
            param.visible = (mData.net.currentInterface == 2);
        }
        else if ((index == 9)) // USB/RNDIS маска подсети
        {
            param.isHeader = false;

            param.name = "rndis.mask";
            param.caption = "Маска";

            if (!mData.net.rndis.mask.isEmpty())
            {
                param.value = mData.net.rndis.mask;
            }
            else
            {
                param.value = "<не указана>";
            }

            param.enabled = !mData.net.rndis.dhcp;
            param.visible = (mData.net.currentInterface == 2);
        }
        else if ((index == 10)) // USB/RNDIS шлюз по умолчанию
        {
            param.isHeader = false;

            param.name = "rndis.gate";
            param.caption = "Шлюз";

            if (!mData.net.rndis.gate.isEmpty())
            {
                param.value = mData.net.rndis.gate;
            }
            else
            {
                param.value = "<не указан>";
            }

            param.enabled = !mData.net.rndis.dhcp;
            param.visible = (mData.net.currentInterface == 2);
        }
        else if ((index == 11)) // USB/RNDIS DNS
        {
            param.isHeader = false;

            param.name = "rndis.dns";
            param.caption = "DNS";

            if (!mData.net.rndis.dns.isEmpty())
            {
                param.value = mData.net.rndis.dns;
            }
            else
            {
                param.value = "<не указан>";
            }

            param.enabled = !mData.net.rndis.dhcp;
            param.visible = (mData.net.currentInterface == 2);
        }

        return param;
    }
}
