/*
 * Shows the four values of a CloseFnParams object (cashier name, cashier INN, settlement address
 * and settlement place) as rows in an Android list. getParameter builds a fresh Parameter for a
 * position on each call, and getView turns it into an inflated row: an empty placeholder, a header
 * with an arrow, or a name and value row with an optional hint and clear and add buttons. No row
 * state is cached, so edits to the held CloseFnParams show once rows are rebuilt. Clicks on a
 * row's buttons go to the two public listener fields, which the owner sets after construction.
 */
package ru.brivoria.merc119util.ui.kkt_service_fn;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import ru.brivoria.merc119util.R;
import ru.brivoria.merc119util.fr.CloseFnParams;

public class KKTCloseFnAdapter extends BaseAdapter {
    Context mContext;
    CloseFnParams mData;

    public KKTCloseFnAdapter(Context context, CloseFnParams params) {
        mContext = context;
        mData = params;
    }

    public int getCount() {
        // Fixed at four to match positions 0 to 3 in getParameter; any other position would get a
        // default Parameter with empty caption and value.
        return 4;
    }

    public Object getItem(int position) {
        return getParameter(position);
    }

    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Parameter param = getParameter(position);
        LayoutInflater inflater = LayoutInflater.from(mContext);
        if (!param.visible) {
            return inflater.inflate(R.layout.param_value_empty, parent, false);
        }
        if (param.isHeader) {
            final View headerView = inflater.inflate(R.layout.param_header, parent, false);
            TextView paramHeaderTextView = headerView.findViewById(R.id.paramHeaderTextView);
            paramHeaderTextView.setText(param.caption);
            ImageView paramHeaderImageView = headerView.findViewById(R.id.paramHeaderImageView);
            View divider_hv = headerView.findViewById(R.id.divider_hv);
            // An expanded header shows the down arrow and hides the divider; INVISIBLE keeps the
            // divider's space so the row height does not change.
            if (param.isExpanded) {
                paramHeaderImageView.setImageResource(R.drawable.arrow_down_24_gray);
                divider_hv.setVisibility(View.INVISIBLE);
            } else {
                paramHeaderImageView.setImageResource(R.drawable.arrow_right_24_gray);
                divider_hv.setVisibility(View.VISIBLE);
            }
            return headerView;
        }
        final View paramView = inflater.inflate(R.layout.param_value_v, parent, false);
        TextView paramNameTextView = paramView.findViewById(R.id.paramNameTextView);
        paramNameTextView.setText(param.caption);
        TextView paramValueTextView = paramView.findViewById(R.id.paramValueTextView);
        paramValueTextView.setText(param.value);
        TextView hintTextView = paramView.findViewById(R.id.hintTextView);
        // Only non-empty hints are shown, which in getParameter means positions 2 and 3; GONE
        // removes the hint's space from the row.
        if (!param.hint.isEmpty()) {
            hintTextView.setVisibility(View.VISIBLE);
            hintTextView.setText(param.hint);
        } else {
            hintTextView.setVisibility(View.GONE);
        }
        ImageView clearValueImageView = paramView.findViewById(R.id.clearValueImageView);
        // A value of exactly "-" counts as nothing to clear, so the button stays hidden even when
        // clearButtonVisible is set.
        if (param.clearButtonVisible && !param.value.equals("-")) {
            clearValueImageView.setVisibility(View.VISIBLE);
            clearValueImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener field is read at click time, so one assigned after the row was
                    // drawn still gets the click, and a null field makes the click do nothing.
                    if (onClearButtonClickListener != null) {
                        onClearButtonClickListener.onClick(paramView, position);
                    }
                }
            });
        } else {
            clearValueImageView.setVisibility(View.GONE);
        }
        ImageView addValueImageView = paramView.findViewById(R.id.addValueImageView);
        if (param.addButtonVisible) {
            addValueImageView.setVisibility(View.VISIBLE);
            addValueImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onAddButtonClickListener != null) {
                        onAddButtonClickListener.onClick(paramView, position);
                    }
                }
            });
        } else {
            addValueImageView.setVisibility(View.GONE);
        }
        // Only disabled rows are recolored; since every row is freshly inflated, enabled rows keep
        // the layout's own colors.
        if (!param.enabled) {
            paramNameTextView.setTextColor(Color.GRAY);
            paramValueTextView.setTextColor(Color.GRAY);
            hintTextView.setTextColor(Color.GRAY);
        }
        return paramView;
    }

    /**
     * Describes one row. getView never displays name; it identifies which CloseFnParams field the
     * row shows.
     */
    public class Parameter {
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
     * Each position copies one CloseFnParams field, or a placeholder if that field is empty. For
     * example, cashierName "" at position 0 gives the value "<не указано>", while "Ivanov" is
     * shown as is. The fields must be non-null because isEmpty is called on them.
     */
    public Parameter getParameter(int position) {
        Parameter param = new Parameter();
        if (position == 0) {
            param.isHeader = false;
            param.name = "cashierName";
            param.caption = "Имя кассира";
            if (!mData.cashierName.isEmpty())
                param.value = mData.cashierName;
            else
                param.value = "<не указано>";
            param.visible = true;
        } else if (position == 1) {
            param.isHeader = false;
            param.name = "cashierInn";
            param.caption = "ИНН кассира";
            if (!mData.cashierInn.isEmpty())
                param.value = mData.cashierInn;
            else
                param.value = "<не указан>";
            param.visible = true;
        } else if (position == 2) {
            param.isHeader = false;
            param.name = "kktAddress";
            param.caption = "Адрес расчетов";
            if (!mData.kktAddress.isEmpty())
                param.value = mData.kktAddress;
            else
                param.value = "<не указан>";
            param.hint = "Если не указан, будут использованы данные из регистрации";
            param.visible = true;
        } else if (position == 3) {
            param.isHeader = false;
            param.name = "kktLocation";
            param.caption = "Место расчетов";
            if (!mData.kktLocation.isEmpty())
                param.value = mData.kktLocation;
            else
                param.value = "<не указано>";
            param.hint = "Если не указано, будут использованы данные из регистрации";
            param.visible = true;
        }
        return param;
    }

    /**
     * Null by default, so clear clicks are ignored until the owner assigns one; it receives the
     * row view and its position.
     */
    public KKTCloseFnAdapter.ClearButtonClickListener onClearButtonClickListener = null;

    public interface ClearButtonClickListener {
        void onClick(View v, int position);
    }

    /**
     * Same contract as the clear listener, but for the add button, shown only when
     * addButtonVisible is set.
     */
    public KKTCloseFnAdapter.AddButtonClickListener onAddButtonClickListener = null;

    public interface AddButtonClickListener {
        void onClick(View v, int position);
    }
}
