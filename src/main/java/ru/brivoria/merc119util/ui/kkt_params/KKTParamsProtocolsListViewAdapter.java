/*
 * Presents the server protocol settings held in a ConfigParams object as a fixed seven-row list:
 * on/off switches for TCP, WebSocket and HTTP, each followed by its port, and a last row with the
 * connection password. For every row, getView asks getParameter for a freshly built Parameter and
 * then inflates one of four layouts from its flags: empty, header, checkbox or caption/value. Taps
 * on the checkbox and on the clear and add icons go to the public listener fields along with the
 * row position. The adapter never writes to mData, so rows show a changed setting only once the
 * list is redrawn.
 */
package ru.brivoria.merc119util.ui.kkt_params;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import ru.brivoria.merc119util.R;
import ru.brivoria.merc119util.fr.ConfigParams;

public class KKTParamsProtocolsListViewAdapter extends BaseAdapter {
    Context mContext;
    ConfigParams mData;

    // внешние обработчики событий
    public interface ClearButtonClickListener {
        void onClick(View view, int num);
    }
    public ClearButtonClickListener onClearButtonClickListener = null;

    public interface AddButtonClickListener {
        void onClick(View view, int num);
    }
    public AddButtonClickListener onAddButtonClickListener = null;

    public interface CheckBoxClickListener {
        void onClick(View view, int num, boolean checked);
    }
    public CheckBoxClickListener onCheckBoxClickListener = null;

    public KKTParamsProtocolsListViewAdapter(Context context, ConfigParams data) {
        mContext = context;
        mData = data;
    }

    @Override
    public int getCount() {
        // Fixed at seven because getParameter fills positions 0 to 6. Any other position gets a
        // default Parameter, which would draw as a value row with an empty caption and value.
        return 7;
    }

    @Override
    public Object getItem(int num) {
        // Builds a new Parameter on every call instead of keeping one, so the item always reflects
        // mData as it is at that moment.
        return getParameter(num);
    }

    @Override
    public long getItemId(int i) {
        // The position is used as the id. The rows never change order, so each id stays tied to
        // the same setting.
        return i;
    }

    /**
     * Describes how one row should be drawn. getView checks visible first, then isHeader, then
     * isSwitch, and otherwise draws a value row. For switches, value is "1" or "0". For value
     * rows, "-" means nothing is set.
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
        public boolean isSwitch = false;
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
            // A hidden row still needs a view because getCount includes it, so an empty layout
            // takes its place. None of the seven rows built here sets visible to false.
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

        } else if (param.isSwitch)
        {
            // значение, переключатель
            final View mItemView = lInflater.inflate(R.layout.param_value_c, parent, false);

            // checkbox
            final CheckBox checkBox = mItemView.findViewById(R.id.paramValueCheckBox);
            checkBox.setText(param.caption);
            // Only the exact string "1" checks the box. "0" or any other value leaves it
            // unchecked.
            checkBox.setChecked(param.value.equals("1"));

            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener field is read when the tap happens, so a listener assigned
                    // after the row was drawn still receives the event.
                    if (onCheckBoxClickListener != null) {
                        // получить состояние
                        CheckBox checkBox = mItemView.findViewById(R.id.paramValueCheckBox);
                        boolean checked = checkBox.isChecked();
                        onCheckBoxClickListener.onClick(mItemView, position, checked);
                    }
                }
            });

            // подсказка
            TextView hintTextView = mItemView.findViewById(R.id.hintTextView);
            // An empty hint removes the hint line entirely with GONE, so it takes up no space.
            if (!param.hint.isEmpty()) {
                hintTextView.setVisibility(View.VISIBLE);
                hintTextView.setText(param.hint);
            } else {
                hintTextView.setVisibility(View.GONE);
            }

            // активность
            if (!param.enabled) {
                // Only switch rows can be disabled here. Disabling blocks the checkbox and greys
                // out its caption and hint.
                checkBox.setEnabled(false);
                checkBox.setTextColor(Color.GRAY);
                hintTextView.setTextColor(Color.GRAY);
            }

            return mItemView;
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
            // The clear icon also stays hidden when the value is the "-" placeholder, because
            // there is nothing to clear.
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

    /**
     * Starts from a default Parameter and overrides fields by position, in two separate if chains:
     * 0 to 3 for TCP and WebSocket, 4 to 6 for HTTP and the password. A position outside 0 to 6
     * returns the defaults unchanged.
     */
    public Parameter getParameter(int num)
    {
        Parameter parameter = new Parameter();

        // протокол TCP
        if (num == 0)
        {
            parameter.isHeader = false;
            parameter.isSwitch = true;
            parameter.name = "tcpEnabled";
            parameter.caption = "Использовать протокол TCP";
            // Turns the boolean into the "1"/"0" string that getView compares against.
            if (mData.servers.tcpEnabled) {
                parameter.value = "1";
            } else {
                parameter.value = "0";
            }
            parameter.visible = true;

        } else if (num == 1)
        {
            parameter.isHeader = false;
            parameter.name = "tcpPort";
            parameter.caption = "Порт TCP";
            // Any negative port is shown as "-", while 0 is shown as a number. For example, -1
            // gives "-", 0 gives "0" and 5555 gives "5555".
            if (mData.servers.tcpPort >= 0) {
                parameter.value = Integer.toString(mData.servers.tcpPort);
            } else {
                parameter.value = "-";
            }
            // The port row is greyed out while its protocol switch is off, so the two rows depend
            // on the same flag.
            parameter.enabled = mData.servers.tcpEnabled;
            parameter.visible = true;

        } else if (num == 2)
        {
            parameter.isHeader = false;
            parameter.isSwitch = true;
            parameter.name = "websocketEnabled";
            parameter.caption = "Использовать протокол WebSocket";
            if (mData.servers.websocketEnabled) {
                parameter.value = "1";
            } else {
                parameter.value = "0";
            }
            parameter.visible = true;

        } else if (num == 3)
        {
            parameter.isHeader = false;
            parameter.name = "websocketPort";
            parameter.caption = "Порт WebSocket";
            if (mData.servers.websocketPort >= 0) {
                parameter.value = Integer.toString(mData.servers.websocketPort);
            } else {
                parameter.value = "-";
            }
            // Same rule as the TCP port: the WebSocket port is greyed out while websocketEnabled
            // is false.
            parameter.enabled = mData.servers.websocketEnabled;
            parameter.visible = true;
        }

        // протокол HTTP
        if (num == 4)
        {
            parameter.isHeader = false;
            parameter.isSwitch = true;
            parameter.name = "httpEnabled";
            parameter.caption = "Использовать протокол HTTP";
            if (mData.servers.httpEnabled) {
                parameter.value = "1";
            } else {
                parameter.value = "0";
            }
            parameter.visible = true;

        } else if (num == 5)
        {
            parameter.isHeader = false;
            parameter.name = "httpPort";
            parameter.caption = "Порт HTTP";
            if (mData.servers.httpPort >= 0) {
                parameter.value = Integer.toString(mData.servers.httpPort);
            } else {
                parameter.value = "-";
            }
            // Greyed out while httpEnabled is false.
            parameter.enabled = mData.servers.httpEnabled;
            parameter.visible = true;

        } else if (num == 6)
        {
            parameter.isHeader = false;
            parameter.name = "connectionPassword";
            parameter.caption = "Пароль на связь";
            // An empty password shows "-". Otherwise the password is shown as is in the value
            // column. This row does not depend on any protocol switch.
            if (!mData.servers.connectionPassword.isEmpty()) {
                parameter.value = mData.servers.connectionPassword;
            } else {
                parameter.value = "-";
            }
            parameter.visible = true;
        }

        return parameter;
    }
}
