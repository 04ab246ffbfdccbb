/*
 * Shows the connection settings of three servers (ОФД, ОИСМ and ОКП), read from mData.ofd, as
 * fifteen rows. Each server gets five rows: a header, URL, port, timeout and a connection-check
 * row. The header takes its arrow from one of the public expanded flags. The child rows of a
 * collapsed block get visible set to false and are drawn with an empty layout, so the count stays
 * at fifteen and no position ever shifts. To toggle a block, the caller flips its flag and redraws
 * the list; clear and add taps reach the public listeners with the row position.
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

public class KKTParamsServersListViewAdapter extends BaseAdapter {
    Context mContext;
    ConfigParams mData;

    // признаки расширения блоков
    public boolean ofdParamsExpanded = true;
    public boolean oismParamsExpanded = true;
    public boolean okpParamsExpanded = true;

    // внешние обработчики событий
    public interface ClearButtonClickListener {
        void onClick(View view, int num);
    }
    /**
     * Read when the tap happens, so it can be set at any time before the click.
     */
    public ClearButtonClickListener onClearButtonClickListener = null;

    public interface AddButtonClickListener {
        void onClick(View view, int num);
    }
    public AddButtonClickListener onAddButtonClickListener = null;

    public KKTParamsServersListViewAdapter(Context context, ConfigParams data) {
        mContext = context;
        mData = data;
    }

    @Override
    public int getCount() {
        // Three blocks of five rows. This must stay in step with the position table in
        // getParameter, or rows will draw with default contents.
        return 15;
    }

    @Override
    public Object getItem(int num) {
        // Returns a fresh Parameter built from the current flags and mData, not a stored object.
        return getParameter(num);
    }

    @Override
    public long getItemId(int i) {
        // The position is the id. Collapsing a block never removes rows, so ids keep pointing at
        // the same setting.
        return i;
    }

    /**
     * Works like the protocols adapter's row description, but without a switch flag: every
     * non-header row here is a caption/value row.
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

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // параметр
        final Parameter param = getParameter(position);

        // LayoutInflater
        LayoutInflater lInflater = LayoutInflater.from(mContext);

        if (!param.visible)
        {
            // Used for the children of a collapsed block and for every connection-check row. This
            // keeps the position numbering fixed.
            return lInflater.inflate(R.layout.param_value_empty, parent, false);
        }

        if (param.isHeader)
        {
            // заголовок
            View mHeaderView = lInflater.inflate(R.layout.param_header, parent, false);

            TextView paramHeaderTextView = mHeaderView.findViewById(R.id.paramHeaderTextView);
            paramHeaderTextView.setText(param.caption);

            ImageView paramHeaderImageView = mHeaderView.findViewById(R.id.paramHeaderImageView);

            View dividerView = mHeaderView.findViewById(R.id.divider_hv);

            // признак расширения
            if (param.isExpanded) {

                // стрелка вниз
                paramHeaderImageView.setImageResource(R.drawable.arrow_down_24_gray);

                dividerView.setVisibility(View.INVISIBLE);

            } else {

                // стрелка вправо
                paramHeaderImageView.setImageResource(R.drawable.arrow_right_24_gray);

                dividerView.setVisibility(View.VISIBLE);
            }

            return mHeaderView;

        }
        else {

            // значение
            final View mItemView = lInflater.inflate(R.layout.param_value_v, parent, false);

            // наименование
            TextView paramNameTextView = mItemView.findViewById(R.id.paramNameTextView);
            paramNameTextView.setText(param.caption);

            // значение
            TextView paramValueTextView = mItemView.findViewById(R.id.paramValueTextView);
            paramValueTextView.setText(param.value);

            // подсказка
            TextView hintTextView = mItemView.findViewById(R.id.hintTextView);
            if (!param.hint.isEmpty()) {
                hintTextView.setVisibility(View.VISIBLE);
                hintTextView.setText(param.hint);
            } else {
                hintTextView.setVisibility(View.GONE);
            }

            // кнопка clear
            ImageView imageView = mItemView.findViewById(R.id.clearValueImageView);
            // The clear icon is skipped when the value is the "-" placeholder, because then
            // nothing is set.
            if (param.clearButtonVisible && !param.value.equals("-"))
            {
                imageView.setVisibility(View.VISIBLE);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (onClearButtonClickListener != null) {
                            onClearButtonClickListener.onClick(mItemView, position);
                        }
                    }
                });
            } else {
                imageView.setVisibility(View.GONE);
            }

            // кнопка add
            ImageView addImageView = mItemView.findViewById(R.id.addValueImageView);
            if (param.addButtonVisible)
            {
                addImageView.setVisibility(View.VISIBLE);
                addImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (onAddButtonClickListener != null) {
                            onAddButtonClickListener.onClick(mItemView, position);
                        }
                    }
                });
            } else {
                addImageView.setVisibility(View.GONE);
            }

            // активность
            if (!param.enabled) {
                paramNameTextView.setTextColor(Color.GRAY);
                paramValueTextView.setTextColor(Color.GRAY);
                hintTextView.setTextColor(Color.GRAY);
            }

            return mItemView;
        }
    }

    public Parameter getParameter(int num)
    {
        /*
            num  0  0 заголовок [+] ОФД
                 1  1 host
                 2  1 port
                 3  1 таймаут
                 4  0 кнопка проверить
                 5  0 заголовок [+] ОИСМ
                 6  1 host
                 7  1 port
                 8  1 таймаут
                 9  0 кнопка проверить
                 10 0 заголовок [+] ОКП
                 11 1 host
                 12 1 port
                 13 1 таймаут
                 14 0 кнопка проверить
         */

        Parameter parameter = new Parameter();

        // шапка
        if (num == 0)
        {
            parameter.isHeader = true;
            // The header carries the same flag that hides its children, so its arrow always
            // matches what is shown below it.
            parameter.isExpanded = ofdParamsExpanded;
            parameter.name = "OfdParamsHeader";
            parameter.caption = "Параметры сервера ОФД";
            parameter.value = "";
            parameter.visible = true;
        } else if (num == 1)
        {
            parameter.isHeader = false;
            parameter.name = "ofdUrl";
            parameter.caption = "URL";
            // An empty URL shows "-", which also keeps a clear icon from appearing.
            if (!mData.ofd.ofdUrl.isEmpty()) {
                parameter.value = mData.ofd.ofdUrl;
            } else {
                parameter.value = "-";
            }
            parameter.visible = ofdParamsExpanded;

        } else if (num == 2)
        {
            parameter.isHeader = false;
            parameter.name = "ofdPort";
            parameter.caption = "Порт";
            // A port of zero or less counts as unset. For example, 0 or -1 gives "-" and 7777
            // gives "7777". The protocols adapter, by contrast, shows 0 as a number.
            if (mData.ofd.ofdPort > 0) {
                parameter.value = Integer.toString(mData.ofd.ofdPort);
            } else {
                parameter.value = "-";
            }
            parameter.visible = ofdParamsExpanded;

        } else if (num == 3)
        {
            parameter.isHeader = false;
            parameter.name = "ofdWaitTimeout";
            parameter.caption = "Таймаут, сек.";
            // The timeout has no placeholder, so 0 or a negative number is printed as is.
            parameter.value = Integer.toString(mData.ofd.ofdWaitTimeout);
            parameter.visible = ofdParamsExpanded;

        } else if (num == 4)
        {
            parameter.isHeader = false;
            parameter.name = "ofdCheckConnect";
            parameter.caption = "";
            parameter.value = "Проверить связь";
            // Carries the button text in value, but visible is false, so it always draws as an
            // empty row.
            parameter.visible = false;
        }

        // шапка
        if (num == 5)
        {
            parameter.isHeader = true;
            parameter.isExpanded = oismParamsExpanded;
            parameter.name = "OismParamsHeader";
            parameter.caption = "Параметры сервера ОИСМ";
            parameter.value = "";
            parameter.visible = true;
        } else if (num == 6)
        {
            parameter.isHeader = false;
            parameter.name = "oismUrl";
            parameter.caption = "URL";
            // Same rule as the ОФД URL: an empty string shows "-".
            if (!mData.ofd.oismUrl.isEmpty()) {
                parameter.value = mData.ofd.oismUrl;
            } else {
                parameter.value = "-";
            }
            parameter.visible = oismParamsExpanded;

        } else if (num == 7)
        {
            parameter.isHeader = false;
            parameter.name = "oismPort";
            parameter.caption = "Порт";
            // As with ОФД, a port of zero or less is shown as "-".
            if (mData.ofd.oismPort > 0) {
                parameter.value = Integer.toString(mData.ofd.oismPort);
            } else {
                parameter.value = "-";
            }
            parameter.visible = oismParamsExpanded;

        } else if (num == 8)
        {
            parameter.isHeader = false;
            parameter.name = "oismWaitTimeout";
            parameter.caption = "Таймаут, сек.";
            parameter.value = Integer.toString(mData.ofd.oismWaitTimeout);
            parameter.visible = oismParamsExpanded;

        } else if (num == 9)
        {
            parameter.isHeader = false;
            parameter.name = "oismCheckConnect";
            parameter.caption = "";
            parameter.value = "Проверить связь";
            // Like the ОФД check row, it is always hidden.
            parameter.visible = false;
        }

        // шапка
        if (num == 10)
        {
            parameter.isHeader = true;
            parameter.isExpanded = okpParamsExpanded;
            parameter.name = "OkpParamsHeader";
            parameter.caption = "Параметры сервера ОКП";
            parameter.value = "";
            parameter.visible = true;
        } else if (num == 11)
        {
            parameter.isHeader = false;
            parameter.name = "okpUrl";
            parameter.caption = "URL";
            if (!mData.ofd.okpUrl.isEmpty()) {
                parameter.value = mData.ofd.okpUrl;
            } else {
                parameter.value = "-";
            }
            parameter.visible = okpParamsExpanded;

        } else if (num == 12)
        {
            parameter.isHeader = false;
            parameter.name = "okpPort";
            parameter.caption = "Порт";
            // As with the other servers, a port of zero or less is shown as "-".
            if (mData.ofd.okpPort > 0) {
                parameter.value = Integer.toString(mData.ofd.okpPort);
            } else {
                parameter.value = "-";
            }
            parameter.visible = okpParamsExpanded;

        } else if (num == 13)
        {
            parameter.isHeader = false;
            parameter.name = "okpWaitTimeout";
            parameter.caption = "Таймаут, сек.";
            parameter.value = Integer.toString(mData.ofd.okpWaitTimeout);
            parameter.visible = okpParamsExpanded;

        } else if (num == 14)
        {
            parameter.isHeader = false;
            parameter.name = "okpCheckConnect";
            parameter.caption = "";
            parameter.value = "Проверить связь";
            // Always hidden, like the other two check rows.
            parameter.visible = false;
        }

        return parameter;
    }
}
