/*
 * Presents one KKTProps record as a fixed list of seven rows for an Android list view, one row per
 * connection field. getParameter builds a fresh Parameter for a position from the record, putting
 * placeholder text in place of empty strings or a negative port. getView turns that Parameter into
 * a view, choosing an empty, header or value layout and wiring the row's clear and add icons to
 * the public listener fields. Rows always reflect the current contents of mData, because nothing
 * is cached between calls.
 */
package ru.brivoria.merc119util.ui.start_page;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import ru.brivoria.merc119util.R;
import ru.brivoria.merc119util.fr.KKTProps;

public class KKTPropAdapter extends BaseAdapter
{
    /**
     * Display description of one row; getView reads these flags to choose a layout and which icons
     * to show.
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

    Context mContext;
    KKTProps mData;
    public ClearButtonClickListener onClearButtonClickListener = null;
    public AddButtonClickListener onAddButtonClickListener = null;

    public KKTPropAdapter(Context context, KKTProps data)
    {
        mContext = context;
        mData = data;
    }

    @Override
    public int getCount()
    {
        // Must match the positions handled in getParameter (0 to 6); adding a field means changing
        // both.
        return 7;
    }

    @Override
    public Object getItem(int position)
    {
        // Returns a newly built Parameter, so changes made to the returned object are not kept.
        return getParameter(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View view;

        // Rebuilt from mData on every call, so after the record changes a notifyDataSetChanged
        // call is enough to show the new values.
        Parameter p = getParameter(position);

        LayoutInflater inflater = LayoutInflater.from(mContext);

        // Hidden rows still get a view from an empty layout rather than being skipped, so adapter
        // positions stay aligned with getParameter.
        if (!p.visible)
        {
            view = inflater.inflate(R.layout.param_value_empty, parent, false);
        }
        else
        {
            if (p.isHeader)
            {
                view = inflater.inflate(R.layout.param_header, parent, false);
                TextView txt = view.findViewById(R.id.paramHeaderTextView);
                txt.setText(p.caption);
                ImageView iView = view.findViewById(R.id.paramHeaderImageView);
                View div = view.findViewById(R.id.divider_hv);
                // Expanded headers show a down arrow and hide the divider; INVISIBLE keeps the
                // divider's space, so the row height does not jump when toggling.
                if (p.isExpanded)
                {
                    iView.setImageResource(R.drawable.arrow_down_24_gray);
                    div.setVisibility(View.INVISIBLE);
                }
                else
                {
                    iView.setImageResource(R.drawable.arrow_right_24_gray);
                    div.setVisibility(View.VISIBLE);
                }
            }
            else
            {
                view = inflater.inflate(R.layout.param_value_v, parent, false);
                // Final copy so the anonymous click listeners below can pass the whole row view,
                // not the tapped icon, to the callbacks.
                final View itemView = view;

                TextView txt = view.findViewById(R.id.paramNameTextView);
                txt.setText(p.caption);
                txt = view.findViewById(R.id.paramValueTextView);
                txt.setText(p.value);

                txt = view.findViewById(R.id.hintTextView);
                // GONE rather than INVISIBLE, so a row without a hint takes no space for it.
                if (!p.hint.isEmpty())
                {
                    txt.setVisibility(View.VISIBLE);
                    txt.setText(p.hint);
                }
                else
                {
                    txt.setVisibility(View.GONE);
                }

                ImageView iv = view.findViewById(R.id.clearValueImageView);
                // The clear icon is hidden when the value is the literal "-", even if the row asks
                // for it.
                if(p.clearButtonVisible && !p.value.equals("-"))
                {
                    iv.setVisibility(View.VISIBLE);
                    iv.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            // The listener field is read at click time, so it can be assigned
                            // after the rows are created; while it is null the tap does nothing.
                            if(onClearButtonClickListener != null)
                                onClearButtonClickListener.onClick(itemView, position);
                        }
                    });
                }
                else
                {
                    iv.setVisibility(View.GONE);
                }

                iv = view.findViewById(R.id.addValueImageView);
                if(p.addButtonVisible)
                {
                    iv.setVisibility(View.VISIBLE);
                    iv.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            if(onAddButtonClickListener != null)
                                onAddButtonClickListener.onClick(itemView, position);
                        }
                    });
                }
                else
                {
                    iv.setVisibility(View.GONE);
                }

                // Only disabled rows are recolored; since each view is inflated fresh, enabled
                // rows always start from the layout's own colors and need no reset.
                if (!p.enabled)
                {
                    TextView ttv = view.findViewById(R.id.paramNameTextView);
                    ttv.setTextColor(Color.GRAY);
                    ttv = view.findViewById(R.id.paramValueTextView);
                    ttv.setTextColor(Color.GRAY);
                    ttv = view.findViewById(R.id.hintTextView);
                    ttv.setTextColor(Color.GRAY);
                }
            }
        }

        return view;
    }

    /**
     * Positions outside 0 to 6 fall through and return a default Parameter: visible, not a header,
     * with empty caption and value.
     */
    public Parameter getParameter(int position)
    {
        Parameter p = new Parameter();

        if (position == 0)
        {
            p.isHeader = false;
            p.name = "name";
            p.caption = "Наименование";
            if (!mData.name.isEmpty())
            {
                p.value = mData.name;
            }
            else
            {
                p.value = "<не указано>";
            }
            p.visible = true;
            return p;
        }
        else if (position == 1)
        {
            p.isHeader = false;
            p.name = "fact_num";
            p.caption = "Заводской номер";
            if (!mData.fact_num.isEmpty())
            {
                p.value = mData.fact_num;
            }
            else
            {
                p.value = "<не указан>";
            }
            p.visible = true;
            return p;
        }
        else if (position == 2)
        {
            p.isHeader = false;
            p.name = "ip";
            p.caption = "IP адрес";
            if (!mData.ip.isEmpty())
            {
                p.value = mData.ip;
            }
            else
            {
                p.value = "<не указан>";
            }
            p.visible = true;
            return p;
        }
        else if (position == 3)
        {
            p.isHeader = false;
            p.name = "port";
            p.caption = "Порт";
            // The port is numeric, so "unset" is a negative value rather than an empty string: 502
            // shows as "502", 0 shows as "0", and -1 shows the placeholder.
            if (mData.port >= 0)
            {
                p.value = Integer.toString(mData.port);
            }
            else
            {
                p.value = "<не указан>";
            }
            p.visible = true;
            return p;
        }
        else if (position == 4)
        {
            p.isHeader = false;
            p.name = "login";
            p.caption = "Логин пользователя ККТ";
            if (!mData.login.isEmpty())
            {
                p.value = mData.login;
            }
            else
            {
                p.value = "<не указан>";
            }
            p.visible = true;
            return p;
        }
        else if (position == 5)
        {
            p.isHeader = false;
            p.name = "pass";
            p.caption = "Пароль пользователя ККТ";
            if (!mData.pass.isEmpty())
            {
                p.value = mData.pass;
            }
            else
            {
                p.value = "<не указан>";
            }
            p.visible = true;
            return p;
        }
        else if (position == 6)
        {
            p.isHeader = false;
            p.name = "conn_pass";
            p.caption = "Пароль на связь";
            if (!mData.conn_pass.isEmpty())
            {
                p.value = mData.conn_pass;
            }
            else
            {
                p.value = "<не указан>";
            }
            p.visible = true;
            return p;
        }
        return p;
    }

    /**
     * Receives the row view and its adapter position, not the icon that was tapped.
     */
    public interface ClearButtonClickListener
    {
        public void onClick(View view, int position);
    }

    public interface AddButtonClickListener
    {
        public void onClick(View view, int position);
    }
}
