/*
 * Feeds an Android ListView with a fixed eleven-row form for close-check parameters, split into
 * three collapsible groups: payment sums, rounding and extra text. Each group is a header row
 * followed by its value rows. getParameter builds a new Parameter for a position from the shared
 * CloseCheckParams object and the three expanded flags, and both getView and getItem go through
 * it, so each redraw shows the current data and flags. A collapsed group's rows are drawn as an
 * empty layout rather than removed, so positions stay fixed at 0 to 10. Taps on a row's clear and
 * add icons are passed to the public listeners along with the row position.
 */
package ru.brivoria.merc119util.ui.kkt_check;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.DecimalFormat;

import ru.brivoria.merc119util.R;
import ru.brivoria.merc119util.fr.CloseCheckParams;

public class CloseCheckParamsListViewAdapter extends BaseAdapter
{
    /**
     * Describes one row and is rebuilt on every request. The defaults give a visible, enabled,
     * non-header row with empty strings and no buttons, and getParameter sets neither button flag.
     */
    public class Parameter
    {
        public boolean isHeader = false; // параметр является заголовком группы
        public boolean isExpanded = false; // группа развёрнута
        public String name = ""; // наименование параметра
        public String caption = ""; // надпись
        public String value = ""; // значение
        public String hint = ""; // подсказка под наименованием
        public boolean visible = true; //показывать параметр
        public boolean enabled = true; //разрешение редактирования параметра
        public boolean clearButtonVisible = false; //показывать кнопку очистки значения
        public boolean addButtonVisible = false; //показывать кнопку добавления значения
    }

    /**
     * Receives the whole row view, not the tapped icon, together with the row's adapter position.
     */
    public interface ClearButtonClickListener
    {
        void onClick(View view, int position);
    }

    public interface AddButtonClickListener
    {
        void onClick(View view, int position);
    }

    /**
     * Each flag sets both the header's arrow and whether that group's rows are visible. They are
     * read on each getParameter call, so a change only shows once the list is redrawn, for example
     * after notifyDataSetChanged.
     */
    public boolean sumParamsExpanded = true; //развернуть "Сумма оплат"
    public boolean roundParamsExpanded = true; //развернуть "Округление"
    public boolean extParamsExpanded = true; //развернуть "Дополнительно"

    /**
     * Both listeners start as null, and a tap is ignored while its listener is null.
     */
    public ClearButtonClickListener onClearButtonClickListener = null;
    public AddButtonClickListener onAddButtonClickListener = null;

    Context mContext;
    /**
     * Held by reference and only read when a row is requested, so edits made to this object appear
     * on the next redraw.
     */
    CloseCheckParams mData;

    public CloseCheckParamsListViewAdapter(Context context, CloseCheckParams closeCheckParams)
    {
        mContext = context;
        mData = closeCheckParams;
    }

    // Количество записей
    @Override
    public int getCount()
    {
        // Must match the positions 0 to 10 handled in getParameter, so adding a row means changing
        // both. Hidden rows still count.
        return 11;
    }

    // Возвращение параметра по позиции
    @Override
    public Object getItem(int position)
    {
        return getParameter(position);
    }

    // ID по позиции
    @Override
    public long getItemId(int position)
    {
        // The position serves as the ID, which stays stable because the set of rows never changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // Each call inflates a new view and ignores convertView, so nothing from an earlier row
        // carries over, such as the gray text of a disabled row.
        Parameter p = getParameter(position);
        LayoutInflater layoutInflater = LayoutInflater.from(mContext);

        if (!p.visible)
        {
            // A collapsed group's rows keep their positions and are drawn with this empty layout
            // instead.
            return layoutInflater.inflate(R.layout.param_value_empty, parent, false);
        }

        if (p.isHeader)
        {
            View view = layoutInflater.inflate(R.layout.param_header, parent, false);
            TextView textView = view.findViewById(R.id.paramHeaderTextView);
            textView.setText(p.caption);

            ImageView imageView = view.findViewById(R.id.paramHeaderImageView);
            View divider = view.findViewById(R.id.divider_hv);

            // у развёрнутой группы разделитель скрыт
            if (p.isExpanded)
            {
                // A down arrow marks an expanded group and a right arrow a collapsed one.
                imageView.setImageResource(R.drawable.arrow_down_24_gray);
                divider.setVisibility(View.INVISIBLE);
            }
            else
            {
                imageView.setImageResource(R.drawable.arrow_right_24_gray);
                divider.setVisibility(View.VISIBLE);
            }

            return view;
        }

        View view = layoutInflater.inflate(R.layout.param_value_v, parent, false);

        TextView paramNameTextView = view.findViewById(R.id.paramNameTextView);
        paramNameTextView.setText(p.caption);

        TextView paramValueTextView = view.findViewById(R.id.paramValueTextView);
        paramValueTextView.setText(p.value);

        TextView hintTextView = view.findViewById(R.id.hintTextView);
        // An empty hint is set to GONE so it takes no space. Only positions 7, 9 and 10 have
        // hints.
        if (!p.hint.isEmpty())
        {
            hintTextView.setVisibility(View.VISIBLE);
            hintTextView.setText(p.hint);
        }
        else
        {
            hintTextView.setVisibility(View.GONE);
        }

        ImageView clearValueImageView = view.findViewById(R.id.clearValueImageView);
        // "-" is the placeholder getParameter shows for empty text at positions 9 and 10, so the
        // clear icon stays hidden when there is nothing to clear. Text that is literally "-" hides
        // it too.
        if (p.clearButtonVisible && !p.value.equals("-"))
        {
            clearValueImageView.setVisibility(View.VISIBLE);
            clearValueImageView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (onClearButtonClickListener != null)
                    {
                        // Passes the enclosing row view rather than the icon v, together with the
                        // captured position.
                        onClearButtonClickListener.onClick(view, position);
                    }
                }
            });
        }
        else
        {
            clearValueImageView.setVisibility(View.GONE);
        }

        ImageView addValueImageView = view.findViewById(R.id.addValueImageView);
        if (p.addButtonVisible)
        {
            addValueImageView.setVisibility(View.VISIBLE);
            addValueImageView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (onAddButtonClickListener != null)
                    {
                        // Works the same way as the clear icon: the row view and position go to
                        // the listener, if one is set.
                        onAddButtonClickListener.onClick(view, position);
                    }
                }
            });
        }
        else
        {
            addValueImageView.setVisibility(View.GONE);
        }

        // Only disabled rows are recolored. Enabled rows keep the layout's colors because each
        // view is new.
        if (!p.enabled)
        {
            paramNameTextView.setTextColor(Color.GRAY);
            paramValueTextView.setTextColor(Color.GRAY);
            hintTextView.setTextColor(Color.GRAY);
        }

        return view;
    }

    /**
     * Returns a new Parameter on each call. A position outside 0 to 10 matches no branch and
     * returns the defaults, a visible non-header row with empty caption and value.
     */
    public Parameter getParameter(int position)
    {
        Parameter param = new Parameter();

        if (position == 0) //"Сумма оплат"
        {
            param.isHeader = true;
            param.isExpanded = sumParamsExpanded;
            param.name = "SumHeader";
            param.caption = "Суммы оплат";
            param.value = "";

            param.visible = true;
        }
        else if (position == 1) //Наличными
        {
            param.isHeader = false;
            param.isExpanded = false;
            param.name = "cashSum";
            param.caption = "Наличными";
            // The "0.00" pattern always gives two decimals and at least one integer digit: 5
            // becomes "5.00" and 0.5 becomes "0.50". Rounding is half-even, and the decimal
            // separator follows the default locale, for example a comma under a Russian locale.
            param.value = new DecimalFormat("0.00").format(mData.cashSum);

            // Value rows take their visibility from their group's flag, while header rows stay
            // visible.
            param.visible = sumParamsExpanded;
        }
        else if (position == 2) //Безналичными
        {
            param.isHeader = false;
            param.isExpanded = false;
            param.name = "eCashSum";
            param.caption = "Безналичными";
            param.value = new DecimalFormat("0.00").format(mData.eCashSum);

            param.visible = sumParamsExpanded;
        }
        else if (position == 3) //Предоплатой (зачетом аванса)
        {
            param.isHeader = false;
            param.isExpanded = false;
            param.name = "prepaymentSum";
            param.caption = "Предоплатой (зачетом аванса)";
            param.value = new DecimalFormat("0.00").format(mData.prepaymentSum);

            param.visible = sumParamsExpanded;
        }
        else if (position == 4) //Постоплатой (в кредит)
        {
            param.isHeader = false;
            param.isExpanded = false;
            param.name = "creditSum";
            param.caption = "Постоплатой (в кредит)";
            param.value = new DecimalFormat("0.00").format(mData.creditSum);

            param.visible = sumParamsExpanded;
        }
        else if (position == 5) //Встречным предоставлением
        {
            param.isHeader = false;
            param.isExpanded = false;
            param.name = "considerationSum";
            param.caption = "Встречным предоставлением";
            param.value = new DecimalFormat("0.00").format(mData.considerationSum);

            param.visible = sumParamsExpanded;
        }
        else if (position == 6) //"Округление"
        {
            param.isHeader = true;
            param.isExpanded = roundParamsExpanded;
            param.name = "RoundHeader";
            param.caption = "Округление";
            param.value = "";

            param.visible = true;
        }
        else if (position == 7) //"Сумма округления"
        {
            param.isHeader = false;
            param.isExpanded = false;
            param.name = "roundingSum";
            param.caption = "Сумма округления";
            // The hint gives the expected range in kopecks. The value is formatted the same way as
            // the payment sums, so 0.5 shows as "0.50".
            param.hint = "копеек, в диапазоне 0.01 - 0.99";
            param.value = new DecimalFormat("0.00").format(mData.roundingSum);

            param.visible = roundParamsExpanded;
        }
        else if (position == 8) //"Дополнительно"
        {
            param.isHeader = true;
            param.isExpanded = extParamsExpanded;
            param.name = "ExtHeader";
            param.caption = "Дополнительно";
            param.value = "";

            param.visible = true;
        }
        else if (position == 9) //Текст перед телом чека
        {
            param.isHeader = false;
            param.isExpanded = false;
            param.name = "addHeadInfo";
            param.caption = "Печатать перед телом чека";
            param.hint = "Произвольный текст размером не более 512 символов";

            // Empty text is shown as "-", and getView relies on that same string to hide the clear
            // icon. addHeadInfo must not be null here, since isEmpty is called on it.
            if (mData.addHeadInfo.isEmpty())
            {
                param.value = "-";
            }
            else
            {
                param.value = mData.addHeadInfo;
            }

            param.visible = extParamsExpanded;
        }
        else if (position == 10) //Текст после тела чека
        {
            param.isHeader = false;
            param.isExpanded = false;
            param.name = "addInfo";
            param.caption = "Печатать после тела чека";
            param.hint = "Произвольный текст размером не более 512 символов";

            // Follows the same placeholder rule as position 9, and addInfo must also be non-null.
            if (mData.addInfo.isEmpty())
            {
                param.value = "-";
            }
            else
            {
                param.value = mData.addInfo;
            }

            param.visible = extParamsExpanded;
        }

        return param;
    }
}
