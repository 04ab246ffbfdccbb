/*
 * Shows the device option settings from a ConfigParams as a list of sixteen ListView rows in four
 * collapsible groups: printing, cutter, cash drawer and other. getParameter builds one Parameter
 * per position from mData.options and the four public expanded flags, and getView turns it into a
 * header, value or empty row view. Headers are always visible. While a group's flag is false, its
 * value rows render as empty views, so positions never move. To collapse or expand a group, change
 * its flag and have the list redrawn. Button clicks go to the public listener fields with the row
 * view and position.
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

public class KKTParamsOptionsListViewAdapter extends BaseAdapter
{
    /**
     * Only used to obtain a LayoutInflater in getView.
     */
    Context mContext;
    /**
     * Read on every getParameter call, so edits to mData.options show up the next time rows are
     * rebuilt.
     */
    ConfigParams mData;

    /**
     * Row description consumed by getView. The defaults give a visible, enabled value row with
     * empty texts, which is what an index outside 0..15 returns.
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

    public interface ClearButtonClickListener
    {
        public void onClick(View itemView, int index);
    }

    /**
     * Null means clear clicks are ignored. The check happens at click time, so the listener can be
     * set after rows are drawn.
     */
    public ClearButtonClickListener onClearButtonClickListener = null;

    public interface AddButtonClickListener
    {
        public void onClick(View itemView, int index);
    }

    /**
     * Handled like the clear listener.
     */
    public AddButtonClickListener onAddButtonClickListener = null;

    public KKTParamsOptionsListViewAdapter(Context context, ConfigParams data)
    {
        super();

        mContext = context;
        mData = data;
    }

    /**
     * Each flag controls both its header's arrow and whether that group's rows show. All groups
     * start expanded, and nothing in this class changes the flags, so the caller must flip them
     * and redraw the list.
     */
    public boolean printParamsExpanded = true;
    public boolean cutParamsExpanded = true;
    public boolean drawerParamsExpanded = true;
    public boolean otherParamsExpanded = true;

    @Override
    public int getCount()
    {
        // Matches getParameter indices 0 to 15: headers at 0, 5, 8 and 13, with each group's value
        // rows after its header.
        return 16;
    }

    @Override
    public Object getItem(int position)
    {
        return getParameter(position);
    }

    @Override
    public long getItemId(int position)
    {
        // Positions stay fixed because collapsed rows remain in the list, so the position serves
        // as the id.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent)
    {
        // convertView is not used. A new view is inflated on every call, so the styling and
        // listeners below never carry over to another row.
        final Parameter param = getParameter(position);

        final LayoutInflater inflater = LayoutInflater.from(mContext);

        // Rows of a collapsed group stop here as an empty layout.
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

            // Expanded: down arrow, divider hidden. Collapsed: right arrow, divider shown.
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
            // GONE removes the hint line entirely when there is no hint.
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
            // The clear button stays hidden when the value is exactly "-", whatever
            // clearButtonVisible says.
            if (param.clearButtonVisible && !param.value.equals("-"))
            {
                clearImgView.setVisibility(View.VISIBLE);
                clearImgView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onClearButtonClickListener != null) {
                            // Reports the row view and position captured when the row was built.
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

            // Gray is applied only to disabled rows, which is enough since each view is new.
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
     * Builds the row at index from mData.options and the expanded flags. Four if chains cover
     * indices 0 to 4, 5 to 7, 8 to 12 and 13 to 15. Their index ranges do not overlap, so each
     * index reaches at most one branch. Any index outside 0..15 returns the default Parameter.
     */
    public Parameter getParameter(int index)
    {
        Parameter param = new Parameter();

        if (index == 0) // Заголовок
        {
            param.isHeader = true;
            // The header arrow follows the same flag that hides rows 1 to 4.
            param.isExpanded = printParamsExpanded;

            param.name = "PrintParamsHeader";
            param.caption = "Параметры печати";
            param.value = "";

            param.visible = true;
        }
        else if (index == 1) // Ширина бумаги
        {
            param.isHeader = false;

            param.name = "paperWidth";
            param.caption = "Ширина бумаги";

            // Codes 0, 1 and 2 map to 80 mm, 57 mm, and 57 mm with a limiter. Any other code
            // leaves the value empty.
            if (mData.options.paperWidth == 0)
            {
                param.value = "80 мм";
            }
            else if (mData.options.paperWidth == 1)
            {
                param.value = "57 мм";
            }
            else if (mData.options.paperWidth == 2)
            {
                param.value = "57 мм + ограничитель";
            }

            param.visible = printParamsExpanded;
        }
        else if (index == 2) // Яркость печати
        {
            param.isHeader = false;

            param.name = "printBrightness";
            param.caption = "Яркость печати";

            // For example, brightness 5 shows "Яркость 5". The hint states the range as text only;
            // the value is not checked against it here.
            param.value = "Яркость " + Integer.toString(mData.options.printBrightness);

            param.hint = "(1..9)";

            param.visible = printParamsExpanded;
        }
        else if (index == 3) // Системный шрифт
        {
            param.isHeader = false;

            param.name = "sysFontNum";
            param.caption = "Системный шрифт";

            param.value = "Шрифт " + Integer.toString(mData.options.sysFontNum);

            param.hint = "(1..9)";

            param.visible = printParamsExpanded;
        }
        else if (index == 4) // Дополнительный шрифт
        {
            param.isHeader = false;

            param.name = "extFontNum";
            param.caption = "Дополнительный шрифт";

            param.value = "Шрифт " + Integer.toString(mData.options.extFontNum);

            param.hint = "(1..9)";

            param.visible = printParamsExpanded;
        }

        if (index == 5) // Заголовок
        {
            param.isHeader = true;
            param.isExpanded = cutParamsExpanded;

            param.name = "CutParamsHeader";
            param.caption = "Управление отрезчиком";
            param.value = "";

            param.visible = true;
        }
        else if (index == 6) // Использовать отрезчик
        {
            param.isHeader = false;

            param.name = "paperCutMode";
            param.caption = "Использовать отрезчик";

            // Code 0 shows "Нет" (no) and 1 shows "Да" (yes). Other codes give an empty value.
            if (mData.options.paperCutMode == 0)
            {
                param.value = "Нет";
            }
            else if (mData.options.paperCutMode == 1)
            {
                param.value = "Да";
            }

            param.visible = cutParamsExpanded;
        }
        else if (index == 7) // Шагов перед отрезом
        {
            param.isHeader = false;

            param.name = "stepCountBeforeCut";
            param.caption = "Шагов перед отрезом";

            // Shown as a bare number; the hint gives its range, 0 to 250.
            param.value = Integer.toString(mData.options.stepCountBeforeCut);

            param.hint = "(0..250)";

            param.visible = cutParamsExpanded;
        }

        if (index == 8) // Заголовок
        {
            param.isHeader = true;
            param.isExpanded = drawerParamsExpanded;

            param.name = "DrawerParamsHeader";
            param.caption = "Управление денежным ящиком";
            param.value = "";

            param.visible = true;
        }
        else if (index == 9) // Использовать ящик
        {
            param.isHeader = false;

            param.name = "moneyBoxOpeningControl";
            param.caption = "Использовать денежный ящик";

            // Same 0 = no, 1 = yes mapping as the cutter row.
            if (mData.options.moneyBoxOpeningControl == 0)
            {
                param.value = "Нет";
            }
            else if (mData.options.moneyBoxOpeningControl == 1)
            {
                param.value = "Да";
            }

            param.visible = drawerParamsExpanded;
        }
        else if (index == 10) // Длительность импульса
        {
            param.isHeader = false;

            param.name = "moneyBoxPulseDuration";
            param.caption = "Длительность импульса";

            // Pulse and pause durations are shown as raw numbers without a unit.
            param.value = Integer.toString(mData.options.moneyBoxPulseDuration);

            param.hint = "(1..500)";

            param.visible = drawerParamsExpanded;
        }
        else if (index == 11) // Длительность паузы
        {
            param.isHeader = false;

            param.name = "moneyBoxPauseDuration";
            param.caption = "Длительность паузы";

            param.value = Integer.toString(mData.options.moneyBoxPauseDuration);

            param.hint = "(0..500)";

            param.visible = drawerParamsExpanded;
        }
        else if (index == 12) // Количество повторов
        {
            param.isHeader = false;

            param.name = "moneyBoxRepeatCount";
            param.caption = "Количество повторов";

            param.value = Integer.toString(mData.options.moneyBoxRepeatCount);

            param.hint = "(1..10)";

            param.visible = drawerParamsExpanded;
        }

        if (index == 13) // Заголовок
        {
            param.isHeader = true;
            param.isExpanded = otherParamsExpanded;

            param.name = "OtherParamsHeader";
            param.caption = "Прочее";
            param.value = "";

            param.visible = true;
        }
        else if (index == 14) // Снимать наличность при закрытии смены
        {
            param.isHeader = false;

            param.name = "cashMode";
            param.caption = "Снимать наличность при закрытии смены";

            // The mapping is reversed here: 0 shows "Да" (yes) and 1 shows "Нет" (no), unlike
            // paperCutMode and moneyBoxOpeningControl. Keep this in mind when changing code that
            // writes cashMode.
            if (mData.options.cashMode == 0)
            {
                param.value = "Да";
            }
            else if (mData.options.cashMode == 1)
            {
                param.value = "Нет";
            }

            param.visible = otherParamsExpanded;
        }
        else if (index == 15) // Скорость обмена с ФН
        {
            param.isHeader = false;

            param.name = "fnBaudRate";
            param.caption = "Скорость обмена с ФН";

            // Code 0 shows the 115200 bit/s rate and 1 the 921600 bit/s rate. Other codes leave
            // the value empty.
            if (mData.options.fnBaudRate == 0)
            {
                param.value = "Обычная (115200 бит/с)";
            }
            else if (mData.options.fnBaudRate == 1)
            {
                param.value = "Повышенная (921600 бит/с)";
            }

            param.visible = otherParamsExpanded;
        }

        return param;
    }
}
