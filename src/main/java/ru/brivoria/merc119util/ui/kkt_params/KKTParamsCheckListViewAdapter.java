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

/**
 * Адаптер для ListView параметров заголовка и окончания чека.
 * Преобразует данные конфигурации ККТ в виджеты, которые отображаются в ListView.
 */
public class KKTParamsCheckListViewAdapter extends BaseAdapter {

    /**
     * Context used to inflate row layouts in getView.
     */
    Context                   mContext;
    /**
     * Source of the displayed values. It is read on every getParameter call, so changes to it show
     * after the list is redrawn.
     */
    ConfigParams mData;

    /**
     * Конструктор класса.
     *
     * @param context контекст.
     * @param data параметры конфигурации ККТ.
     */
    public KKTParamsCheckListViewAdapter(Context context, ConfigParams data) {
        mContext = context;
        mData = data;
    }

    /**
     * Метод ListView.BaseAdapter.getCount()
     * Возвращает количество элементов списка.
     *
     * @return количество элементов в списке.
     */
    @Override
    public int getCount() {
        // Must match the positions handled in getParameter (0..6). A higher count would show rows
        // built from Parameter defaults: a visible, enabled, non-header row with empty caption and
        // value.
        return 7;
    }
    /* методы работы с адаптером */

    /**
     * Возвращает данные одного из элементов списка.
     *
     * @param position позиция элемента.
     * @return данные параметра в виде Parameter.
     */
    @Override
    public Object getItem(int position) {
        return getParameter(position);
    }

    /**
     * Возвращает идентификатор элемента списка.
     *
     * @param position позиция элемента списка.
     * @return идентификатор элемента списка.
     */
    @Override
    public long getItemId(int position) {
        // The id is the position, so ids are stable only while the row order in getParameter stays
        // fixed.
        return position;
    }

    /**
     * Row model, built anew on each getParameter call. Changing a returned instance does not
     * affect later calls, including the ones getView makes.
     */
    public class Parameter {
        public boolean isHeader = false;            // true - это заголовок, false - это параметр
        public boolean isExpanded = false;          // true - заголовок раскрыт, false - нет
        public String  name = "";                   // внутреннее имя параметра
        public String  caption = "";                // название параметра
        public String  value = "";                  // значение отображаемого параметра
        public String  hint = "";                   // подсказка для отображаемого параметра
        public boolean visible = true;              // отображать ли параметр в списке
        public boolean enabled = true;              // false - параметр отображается серым
        public boolean clearButtonVisible = false;  // для отображения кнопки очистки строкового значения
        public boolean addButtonVisible = false;    // для отображения кнопки элемента массива.
    }

    /**
     * Метод, создающий и возвращающий представление одного из элементов списка.
     * Для некоторых видов параметров показываются кнопки очистки и добавления значения,
     * нажатия на которые передаются соответствующим слушателям.
     *
     * @param position позиция элемента в списке.
     * @param convertView предыдущее представление элемента.
     * @param parent ViewGroup, содержащий данный элемент.
     * @return представление, созданное для отображения данного элемента списка.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Parameter param = getParameter(position);
        LayoutInflater inflater = LayoutInflater.from(mContext);

        // Hidden parameters still need a View, so an empty layout takes their place in the list.
        if (!param.visible)
            return inflater.inflate(R.layout.param_value_empty, parent, false);

        if (param.isHeader) {

            View headerView = inflater.inflate(R.layout.param_header, parent, false);
            TextView nameTextView = (TextView) headerView.findViewById(R.id.paramHeaderTextView);
            nameTextView.setText(param.caption);

            ImageView headerImageView = (ImageView) headerView.findViewById(R.id.paramHeaderImageView);
            View divider_hv = headerView.findViewById(R.id.divider_hv);
            // An expanded header hides its divider, and a collapsed one shows it.
            if (param.isExpanded) {
                headerImageView.setImageResource(R.drawable.arrow_down_24_gray);
                divider_hv.setVisibility(View.INVISIBLE);
            } else {
                headerImageView.setImageResource(R.drawable.arrow_right_24_gray);
                divider_hv.setVisibility(View.VISIBLE);
            }

            return headerView;
        }

        // A fresh view is inflated every time and convertView is ignored. Colours and visibility
        // therefore never carry over from another row. This is why the gray colour below is never
        // reset for enabled rows.
        final View view = inflater.inflate(R.layout.param_value_v, parent, false);
        TextView nameTextView = (TextView) view.findViewById(R.id.paramNameTextView);
        nameTextView.setText(param.caption);

        TextView valueTextView = (TextView) view.findViewById(R.id.paramValueTextView);
        valueTextView.setText(param.value);

        TextView hintTextView = (TextView) view.findViewById(R.id.hintTextView);
        if (!param.hint.isEmpty()) {
            hintTextView.setVisibility(View.VISIBLE);
            hintTextView.setText(param.hint);
        } else
            hintTextView.setVisibility(View.GONE);

        /* Отображение или скрытие кнопок на View в зависимости от типа параметра. */
        ImageView clearImageView = (ImageView) view.findViewById(R.id.clearValueImageView);
        // "-" is the placeholder getParameter shows for an empty string, so there is nothing to
        // clear. A real value of exactly "-" also hides the button.
        if (param.clearButtonVisible && !param.value.equals("-")) {
            clearImageView.setVisibility(View.VISIBLE);
            clearImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener field is read at click time, so it can be set after the list is
                    // shown. If it is null, the click is ignored. The callback receives the row
                    // view, not the button that was clicked.
                    if (onClearButtonClickListener != null)
                        onClearButtonClickListener.onClick(view, position);
                }
            });
        } else
            clearImageView.setVisibility(View.GONE);

        ImageView addImageView = (ImageView) view.findViewById(R.id.addValueImageView);
        if (param.addButtonVisible) {
            addImageView.setVisibility(View.VISIBLE);
            addImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onAddButtonClickListener != null)
                        onAddButtonClickListener.onClick(view, position);
                }
            });
        } else
            addImageView.setVisibility(View.GONE);

        // Disabled rows stay clickable and are only drawn in gray.
        if (!param.enabled) {
            nameTextView.setTextColor(Color.GRAY);
            valueTextView.setTextColor(Color.GRAY);
            hintTextView.setTextColor(Color.GRAY);
        }

        return view;
    }

    /**
     * Вернуть экземпляр класс KKTParamsCheckListViewAdapter.Parameter
     * с данными одного параметра.
     *
     * @param position позиция параметра в списке.
     * @return данные параметра.
     */
    public Parameter getParameter(int position) {
        Parameter param = new Parameter();

        if (position == 0) {
            param.isHeader = false;
            param.name = "head";
            param.caption = "Заголовок чека";
            // An empty string is shown as "-". getView relies on this placeholder to hide the
            // clear button.
            if (!mData.headers.head.isEmpty())
                param.value = mData.headers.head;
            else
                param.value = "-";
            param.hint = "В строке могут использоваться теги форматирования (см. приложение 3 к РЭ)";
            param.visible = true;
            return param;
        }

        if (position == 1) {
            param.isHeader = false;
            param.name = "tile";
            param.caption = "Окончание чека";
            if (!mData.headers.tile.isEmpty())
                param.value = mData.headers.tile;
            else
                param.value = "-";
            param.hint = "В строке могут использоваться теги форматирования (см. приложение 3 к РЭ)";
            param.visible = true;
            return param;
        }

        if (position == 2) {
            param.isHeader = false;
            param.name = "printCheckMode";
            param.caption = "Режим печати чека";
            // Values other than 0 and 1 leave value as an empty string.
            if (mData.options.printCheckMode == 0)
                param.value = "Только обязательные данные";
            else
            if (mData.options.printCheckMode == 1)
                param.value = "Все данные";
            param.visible = true;
            return param;
        }

        if (position == 3) {
            param.isHeader = false;
            param.name = "itogFontNum";
            param.caption = "Шрифт итога чека";
            param.value = "Шрифт " + Integer.toString(mData.options.itogFontNum);
            // The hint only describes the allowed range. The value is shown as stored and is not
            // checked against it.
            param.hint = "(1..9)";
            param.visible = true;
            return param;
        }

        if (position == 4) {
            param.isHeader = false;
            param.name = "itogXScale";
            param.caption = "Масштаб шрифта итога чека по X";
            param.value = "Масштаб " + Integer.toString(mData.options.itogXScale);
            param.hint = "(1..3)";
            param.visible = true;
            return param;
        }

        if (position == 5) {
            param.isHeader = false;
            param.name = "itogYScale";
            param.caption = "Масштаб шрифта итога чека по Y";
            param.value = "Масштаб " + Integer.toString(mData.options.itogYScale);
            param.hint = "(1..3)";
            param.visible = true;
            return param;
        }

        if (position == 6) {
            param.isHeader = false;
            param.name = "qrCodeSize";
            param.caption = "Размер QR-кода на чеке";
            param.value = "Размер " + Integer.toString(mData.options.qrCodeSize);
            param.hint = "(3..8)";
            param.visible = true;
            return param;
        }

        // Positions outside 0..6 get an all-default Parameter.
        return param;
    }

    /*** Обработчики кликов на кнопках ***/

    public interface AddButtonClickListener {
        void onClick(View view, int index);
    }

    public KKTParamsCheckListViewAdapter.AddButtonClickListener onAddButtonClickListener = null;

    public interface ClearButtonClickListener {
        void onClick(View view, int index);
    }

    public KKTParamsCheckListViewAdapter.ClearButtonClickListener onClearButtonClickListener = null;

}
