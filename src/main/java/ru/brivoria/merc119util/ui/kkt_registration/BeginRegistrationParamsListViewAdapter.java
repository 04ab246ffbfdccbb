/*
 * Shows the kkt registration parameters from a RegistrationInfo as a fixed list of 45 rows,
 * grouped under collapsible headers. getView asks getParameter for a freshly built Parameter at
 * each position, and then inflates one of four layouts: an empty row for hidden items, a header, a
 * checkbox row, or a caption/value row. The public expanded flags and the mData fields are read
 * again on every call, so any change to them appears once the list redraws its rows. Clicks on
 * checkboxes and on the clear and add buttons are passed out, with the row view and its position,
 * through the three public listener fields.
 */
package ru.brivoria.merc119util.ui.kkt_registration;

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
import ru.brivoria.merc119util.fr.FNReregReasons;
import ru.brivoria.merc119util.fr.RegistrationInfo;
import ru.brivoria.merc119util.fr.TaxSystem;

/**
 * Collapsing a group never changes the row count. It only marks the group's rows invisible, so
 * each position always maps to the same parameter. Callers can therefore work out which field was
 * touched from the position alone.
 */
public class BeginRegistrationParamsListViewAdapter extends BaseAdapter {

    // класс Parameter
    public class Parameter {
        /**
         * A new Parameter starts as a visible, enabled, plain value row with empty strings.
         * getParameter overwrites only the fields a given position needs, so anything left unset
         * keeps these defaults.
         */
        public boolean isHeader = false;            // признак заголовка
        public boolean isExpanded = false;          // признак развернутого заголовка
        public boolean isSwitch = false;            // признак переключателя
        public String name = "";                    // имя параметра
        public String caption = "";                 // заголовок параметра
        /**
         * For switch rows this holds "1" or "0". For text rows an empty source string is replaced
         * by "-". getView relies on both forms: it checks "1" to set the checkbox and "-" to hide
         * the clear button.
         */
        public String value = "";                   // значение параметра
        public String hint = "";                    // подсказка к параметру
        public boolean visible = true;              // признак видимости
        public boolean enabled = true;              // признак доступности
        public boolean clearButtonVisible = false;  // видимость кнопки очистки значения
        /**
         * The clear button appears only when clearButtonVisible is set and the value is not "-".
         * The add button depends on addButtonVisible alone.
         */
        public boolean addButtonVisible = false;    // видимость кнопки добавления значения
    }

    // поля класса
    Context mContext;
    /**
     * Not copied: getParameter reads this object on every call, so edits made to it elsewhere show
     * the next time a row is drawn.
     */
    RegistrationInfo mData;
    // развернутость групп параметров
    public boolean reasonParamsExpanded = true;
    /**
     * Each flag controls both the arrow on its header and the visible state of every row in its
     * group. The reason flag also needs mData.isRegistered to be true before its rows can show.
     * All groups start expanded.
     */
    public boolean commonParamsExpanded = true;
    public boolean cashierParamsExpanded = true;
    public boolean snoParamsExpanded = true;
    public boolean modeParamsExpanded = true;
    public boolean ofdParamsExpanded = true;
    public boolean oismParamsExpanded = true;
    // события
    public ClearButtonClickListener onClearButtonClickListener = null;
    /**
     * These listeners are read when a click happens, not when the view is built. A listener set
     * after the rows are drawn still receives clicks from them, and a null listener makes the
     * click do nothing.
     */
    public AddButtonClickListener onAddButtonClickListener = null;
    public CheckBoxClickListener onCheckBoxClickListener = null;

    // конструктор
    public BeginRegistrationParamsListViewAdapter(Context context, RegistrationInfo registrationInfo) {
        // The context is kept only for the LayoutInflater in getView.
        mContext = context;
        mData = registrationInfo;
    }

    @Override
    public int getCount() {
        // The count is fixed no matter what is collapsed or hidden. getParameter covers positions
        // 0 to 44, and hidden rows still take up a position but are drawn with the empty layout.
        return 45;  // количество параметров (в развернутом виде)
    }

    @Override
    public Object getItem(int position) {
        // Returns a new Parameter built from the current state, not a stored object, so two calls
        // for the same position return different instances.
        return getParameter(position);
    }

    @Override
    public long getItemId(int position) {
        // The position works as a stable id because each position always stands for the same
        // parameter.
        return position;
    }

    // основная функция
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // текущий параметр
        final Parameter parameter = getParameter(position);

        // установка значений view-элементов
        LayoutInflater layoutInflater = LayoutInflater.from(mContext);
        // если параметр невидим
        if (!parameter.visible) {
            // convertView is never reused, and every call inflates a new view. Because of this,
            // grey text or a disabled checkbox from an earlier row cannot carry over into another
            // one. Hidden rows still get a view, since an adapter must return one for each
            // position in its count.
            return layoutInflater.inflate(R.layout.param_value_empty, parent, false);
        }
        // если параметр является заголовком
        if (parameter.isHeader) {
            View paramHeaderView = layoutInflater.inflate(R.layout.param_header, parent, false);
            // название заголовка
            TextView paramHeaderTextView = (TextView) paramHeaderView.findViewById(R.id.paramHeaderTextView);
            // Header rows show only the caption. Their value stays empty, and they carry no
            // listeners of their own.
            paramHeaderTextView.setText(parameter.caption);
            // изображение заголовка (развернут/свернут)
            ImageView headerImageView = (ImageView) paramHeaderView.findViewById(R.id.paramHeaderImageView);
            // разделитель
            View dividerView = paramHeaderView.findViewById(R.id.divider_hv);
            // When expanded, the header shows the down arrow and the divider is INVISIBLE, which
            // keeps its space but hides the line. When collapsed, it shows the right arrow and a
            // visible divider.
            if (parameter.isExpanded) {
                headerImageView.setImageResource(R.drawable.arrow_down_24_gray);
                dividerView.setVisibility(View.INVISIBLE);
            } else {
                headerImageView.setImageResource(R.drawable.arrow_right_24_gray);
                dividerView.setVisibility(View.VISIBLE);
            }

            return paramHeaderView;
        }
        // если параметр является переключателем
        else if (parameter.isSwitch) {
            // paramValueView is final so the click listener below can capture it and look up the
            // checkbox again when the click happens.
            final View paramValueView = layoutInflater.inflate(R.layout.param_value_c, parent, false);
            // название параметра
            CheckBox paramCheckBox = (CheckBox) paramValueView.findViewById(R.id.paramValueCheckBox);
            paramCheckBox.setText(parameter.caption);
            // установка значения
            paramCheckBox.setChecked(parameter.value.equals("1"));
            // установка слушателя нажатия paramCheckBox
            paramCheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onCheckBoxClickListener != null) {
                        CheckBox paramCheckBox = (CheckBox) paramValueView.findViewById(R.id.paramValueCheckBox);
                        // position is the final parameter of getView. The listener receives the
                        // same index that getParameter uses, for example 24 for the
                        // kktMode.offline switch.
                        onCheckBoxClickListener.onClick(paramValueView, position, paramCheckBox.isChecked());
                    }
                }
            });
            // подсказка параметра
            TextView hintTextView = (TextView) paramValueView.findViewById(R.id.hintTextView);
            // An empty hint gives GONE, so the row takes no space for it. For example, a
            // reasonCode with no matching reasons builds an empty hint and shows no hint line.
            if (!parameter.hint.isEmpty()) {
                hintTextView.setVisibility(View.VISIBLE);
                hintTextView.setText(parameter.hint);
            } else {
                hintTextView.setVisibility(View.GONE);
            }
            // цвет текста при недоступности
            if (!parameter.enabled) {
                // A disabled switch cannot be clicked and its caption and hint turn grey. An
                // enabled one keeps the layout's default colours, because the view is always new.
                paramCheckBox.setEnabled(false);
                paramCheckBox.setTextColor(Color.GRAY);
                hintTextView.setTextColor(Color.GRAY);
            }

            return paramValueView;
        }
        // параметр является обычным
        else {
            final View paramValueView = layoutInflater.inflate(R.layout.param_value_v, parent, false);
            // название параметра
            TextView paramNameTextView = (TextView) paramValueView.findViewById(R.id.paramNameTextView);
            paramNameTextView.setText(parameter.caption);
            // значение параметра
            TextView paramValueTextView = (TextView) paramValueView.findViewById(R.id.paramValueTextView);
            // The value is shown as given, including the "-" placeholder for empty fields and "0"
            // for a zero port.
            paramValueTextView.setText(parameter.value);
            // подсказка параметра
            TextView hintTextView = (TextView) paramValueView.findViewById(R.id.hintTextView);
            if (!parameter.hint.isEmpty()) {
                hintTextView.setVisibility(View.VISIBLE);
                hintTextView.setText(parameter.hint);
            } else {
                hintTextView.setVisibility(View.GONE);
            }
            // кнопка сброса значений (clearButtonImageView)
            ImageView clearButtonImageView = (ImageView) paramValueView.findViewById(R.id.clearValueImageView);
            // The clear button stays hidden when the value is the "-" placeholder, even if
            // clearButtonVisible is set, because there is nothing to clear.
            if (parameter.clearButtonVisible && !parameter.value.equals("-")) {
                clearButtonImageView.setVisibility(View.VISIBLE);
                clearButtonImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onClearButtonClickListener != null) {
                            // The listener receives the row view and the adapter position, not the
                            // Parameter. It can call getParameter(position) if it needs the name
                            // or value.
                            onClearButtonClickListener.onClick(paramValueView, position);
                        }
                    }
                });
            } else {
                clearButtonImageView.setVisibility(View.GONE);
            }
            // кнопка добавления значений (addButtonImageView)
            ImageView addButtonImageView = (ImageView) paramValueView.findViewById(R.id.addValueImageView);
            // Unlike the clear button, the add button does not depend on the current value.
            if (parameter.addButtonVisible) {
                addButtonImageView.setVisibility(View.VISIBLE);
                addButtonImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onAddButtonClickListener != null) {
                            onAddButtonClickListener.onClick(paramValueView, position);
                        }
                    }
                });
            } else {
                addButtonImageView.setVisibility(View.GONE);
            }
            // цвет текста при недоступности
            if (!parameter.enabled) {
                // A disabled value row only turns its text grey. The clear and add buttons keep
                // their click listeners, so disabling here has no effect on clicks.
                paramNameTextView.setTextColor(Color.GRAY);
                paramValueTextView.setTextColor(Color.GRAY);
                hintTextView.setTextColor(Color.GRAY);
            }

            return paramValueView;
        }
    }

    // получение параметра
    public Parameter getParameter(int position) {
        // Each group is its own if / else-if chain, and the position falls into exactly one
        // branch. A position outside 0 to 44 matches none of them and comes back as the default: a
        // visible, enabled, plain row with an empty caption and value.
        Parameter parameter = new Parameter();

        if (position == 0) {
            // Reason header
            parameter.isHeader = true;
            parameter.isExpanded = reasonParamsExpanded;
            parameter.name = "ReasonHeader";
            parameter.caption = "Причины перерегистрации";
            parameter.value = "";
            // The reason group exists only for a kkt that is already registered. For an
            // unregistered one, both its header and its row are hidden, whatever
            // reasonParamsExpanded says.
            parameter.visible = mData.isRegistered;
        } else if (position == 1) {
            // reasonCode
            parameter.isHeader = false;
            parameter.name = "reasonCode";
            parameter.caption = "Код причины";
            // The code is shown unsigned, so a negative int appears as its 32-bit unsigned value.
            // For example, -1 is shown as 4294967295.
            parameter.value = Integer.toUnsignedString(mData.reasonCode);
            parameter.hint = "";
            // Each reason matched by the code is added with a "; " after it, so two matches with
            // names A and B give the hint "A; B; ", including the trailing separator.
            for (FNReregReasons.Reason reason : FNReregReasons.getItems(mData.reasonCode)) {
                parameter.hint += reason.getName() + "; ";
            }
            // The row needs both conditions: the group must be expanded and the kkt must be
            // registered.
            parameter.visible = reasonParamsExpanded && mData.isRegistered;
        } else if (position == 2) {
            // common header
            parameter.isHeader = true;
            parameter.isExpanded = commonParamsExpanded;
            parameter.name = "CommonHeader";
            parameter.caption = "Основные параметры";
            parameter.value = "";
            parameter.visible = true;
        } else if (position == 3) {
            // registrationDateTime
            parameter.isHeader = false;
            parameter.name = "registrationDateTime";
            parameter.caption = "Дата/время регистрации";
            // This row is fixed text that does not come from mData. It is always disabled, so it
            // only informs and is never edited here.
            parameter.value = "Будут использованы текущие дата и время";
            parameter.enabled = false;
            parameter.visible = commonParamsExpanded;
        } else if (position == 4) {
            // kktNum
            parameter.isHeader = false;
            parameter.name = "kktNum";
            parameter.caption = "Заводской номер ККТ";
            if (mData.kktNum.isEmpty()) {
                parameter.value = "-";
            } else {
                parameter.value = mData.kktNum;
            }
            // The factory number is always disabled. Unlike the registration number and the
            // owner's INN below, it does not depend on registration state.
            parameter.enabled = false;
            parameter.visible = commonParamsExpanded;
        } else if (position == 5) {
            // kktRegNum
            parameter.isHeader = false;
            parameter.name = "kktRegNum";
            parameter.caption = "Регистрационный номер ККТ";
            if (mData.kktRegNum.isEmpty()) {
                parameter.value = "-";
            } else {
                parameter.value = mData.kktRegNum;
            }
            // Once the kkt is registered, this field turns grey. When it is not registered, the
            // field is shown normally.
            parameter.enabled = !mData.isRegistered;
            parameter.visible = commonParamsExpanded;
        } else if (position == 6) {
            // ownerName
            parameter.isHeader = false;
            parameter.name = "ownerName";
            parameter.caption = "Пользователь ККТ";
            if (mData.ownerName.isEmpty()) {
                parameter.value = "-";
            } else {
                parameter.value = mData.ownerName;
            }
            parameter.visible = commonParamsExpanded;
        } else if (position == 7) {
            // ownerInn
            parameter.isHeader = false;
            parameter.name = "ownerInn";
            parameter.caption = "ИНН пользователя";
            if (mData.ownerInn.isEmpty()) {
                parameter.value = "-";
            } else {
                parameter.value = mData.ownerInn;
            }
            // This uses the same rule as the registration number: the field is disabled only when
            // mData.isRegistered is true.
            parameter.enabled = !mData.isRegistered;
            parameter.visible = commonParamsExpanded;
        } else if (position == 8) {
            // kktAddress
            parameter.isHeader = false;
            parameter.name = "kktAddress";
            parameter.caption = "Адрес расчетов";
            if (mData.kktAddress.isEmpty()) {
                parameter.value = "-";
            } else {
                parameter.value = mData.kktAddress;
            }
            parameter.visible = commonParamsExpanded;
        } else if (position == 9) {
            // kktLocation
            parameter.isHeader = false;
            parameter.name = "kktLocation";
            parameter.caption = "Место расчетов";
            if (mData.kktLocation.isEmpty()) {
                parameter.value = "-";
            } else {
                parameter.value = mData.kktLocation;
            }
            parameter.visible = commonParamsExpanded;
        } else if (position == 10) {
            // senderEmail
            parameter.isHeader = false;
            parameter.name = "senderEmail";
            parameter.caption = "E-mail отправителя";
            if (mData.senderEmail.isEmpty()) {
                parameter.value = "-";
            } else {
                parameter.value = mData.senderEmail;
            }
            parameter.visible = commonParamsExpanded;
        } else if (position == 11) {
            // siteFNS
            parameter.isHeader = false;
            parameter.name = "siteFNS";
            parameter.caption = "Адрес сайта ФНС";
            if (mData.siteFNS.isEmpty()) {
                parameter.value = "-";
            } else {
                parameter.value = mData.siteFNS;
            }
            parameter.visible = commonParamsExpanded;
        }

        // The cashier group starts a new chain, so positions 0 to 11 have already been handled
        // above and none of these branches apply to them.
        if (position == 12) {
            // cashier header
            parameter.isHeader = true;
            parameter.isExpanded = cashierParamsExpanded;
            parameter.name = "CashierHeader";
            parameter.caption = "Параметры кассира";
            parameter.value = "";
            parameter.visible = true;
        } else if (position == 13) {
            // cashierName
            parameter.isHeader = false;
            parameter.name = "cashierName";
            parameter.caption = "Имя кассира";
            if (mData.cashierName.isEmpty()) {
                parameter.value = "-";
            } else {
                parameter.value = mData.cashierName;
            }
            parameter.visible = cashierParamsExpanded;
        } else if (position == 14) {
            // cashierInn
            parameter.isHeader = false;
            parameter.name = "cashierInn";
            parameter.caption = "ИНН кассира";
            if (mData.cashierInn.isEmpty()) {
                parameter.value = "-";
            } else {
                parameter.value = mData.cashierInn;
            }
            parameter.visible = cashierParamsExpanded;
        }

        if (position == 15) {
            // sno header
            parameter.isHeader = true;
            parameter.isExpanded = snoParamsExpanded;
            parameter.name = "SnoHeader";
            parameter.caption = "Системы налогообложения";
            parameter.value = "";
            parameter.visible = true;
        } else if (position == 16) {
            // taxSystems.osn
            parameter.isHeader = false;
            parameter.isSwitch = true;
            parameter.name = "taxSystems.osn";
            // The caption comes from TaxSystem by a fixed index of 0 to 5, one per position from
            // 16 to 21. Changing the order of these rows also means changing the index used for
            // each.
            parameter.caption = TaxSystem.getLongName(0);
            // Each boolean in mData maps to "1" or "0", which getView then turns into the checkbox
            // state.
            if (mData.taxSystems.osn) {
                parameter.value = "1";
            } else {
                parameter.value = "0";
            }
            parameter.visible = snoParamsExpanded;
        } else if (position == 17) {
            // taxSystems.usn_d
            parameter.isHeader = false;
            parameter.isSwitch = true;
            parameter.name = "taxSystems.usn_d";
            parameter.caption = TaxSystem.getLongName(1);
            if (mData.taxSystems.usn_d) {
                parameter.value = "1";
            } else {
                parameter.value = "0";
            }
            parameter.visible = snoParamsExpanded;
        } else if (position == 18) {
            // taxSystems.usn_dr
            parameter.isHeader = false;
            parameter.isSwitch = true;
            parameter.name = "taxSystems.usn_dr";
            parameter.caption = TaxSystem.getLongName(2);
            if (mData.taxSystems.usn_dr) {
                parameter.value = "1";
            } else {
                parameter.value = "0";
            }
            parameter.visible = snoParamsExpanded;
        } else if (position == 19) {
            // taxSystems.envd
            parameter.isHeader = false;
            parameter.isSwitch = true;
            parameter.name = "taxSystems.envd";
            parameter.caption = TaxSystem.getLongName(3);
            if (mData.taxSystems.envd) {
                parameter.value = "1";
            } else {
                parameter.value = "0";
            }
            parameter.visible = snoParamsExpanded;
        } else if (position == 20) {
            // taxSystems.eshn
            parameter.isHeader = false;
            parameter.isSwitch = true;
            parameter.name = "taxSystems.eshn";
            parameter.caption = TaxSystem.getLongName(4);
            if (mData.taxSystems.eshn) {
                parameter.value = "1";
            } else {
                parameter.value = "0";
            }
            parameter.visible = snoParamsExpanded;
        } else if (position == 21) {
            // taxSystems.psn
            parameter.isHeader = false;
            parameter.isSwitch = true;
            parameter.name = "taxSystems.psn";
            parameter.caption = TaxSystem.getLongName(5);
            if (mData.taxSystems.psn) {
                parameter.value = "1";
            } else {
                parameter.value = "0";
            }
            parameter.visible = snoParamsExpanded;
        }

        if (position == 22) {
            // mode header
            parameter.isHeader = true;
            parameter.isExpanded = modeParamsExpanded;
            parameter.name = "ModeHeader";
            parameter.caption = "Режимы работы ККТ";
            parameter.value = "";
            parameter.visible = true;
        } else if (position == 23) {
            // kktMode.encryptData
            parameter.isHeader = false;
            parameter.isSwitch = true;
            parameter.name = "kktMode.encryptData";
            parameter.caption = "Шифрование данных";
            if (mData.kktMode.encryptData) {
                parameter.value = "1";
            } else {
                parameter.value = "0";
            }
            parameter.visible = modeParamsExpanded;
        } else if (position == 24) {
            // kktMode.offline
            parameter.isHeader = false;
            parameter.isSwitch = true;
            parameter.name = "kktMode.offline";
            parameter.caption = "Автономный режим";
            if (mData.kktMode.offline) {
                parameter.value = "1";
            } else {
                parameter.value = "0";
            }
            parameter.visible = modeParamsExpanded;
        } else if (position == 25) {
            // kktMode.isASBSO
            parameter.isHeader = false;
            parameter.isSwitch = true;
            parameter.name = "kktMode.isASBSO";
            parameter.caption = "АС БСО";
            if (mData.kktMode.isASBSO) {
                parameter.value = "1";
            } else {
                parameter.value = "0";
            }
            parameter.visible = modeParamsExpanded;
        } else if (position == 26) {
            // kktMode.automatMode
            parameter.isHeader = false;
            parameter.isSwitch = true;
            parameter.name = "kktMode.automatMode";
            parameter.caption = "Автоматический режим";
            if (mData.kktMode.automatMode) {
                parameter.value = "1";
            } else {
                parameter.value = "0";
            }
            parameter.visible = modeParamsExpanded;
        } else if (position == 27) {
            // automatNum
            parameter.isHeader = false;
            parameter.name = "automatNum";
            parameter.caption = "Номер автомата";
            if (mData.automatNum.isEmpty()) {
                parameter.value = "-";
            } else {
                parameter.value = mData.automatNum;
            }
            // The automat number shows only while the automatMode switch at 26 is on and the group
            // is expanded. It takes effect on the next redraw after mData.kktMode.automatMode
            // changes.
            parameter.visible = modeParamsExpanded && mData.kktMode.automatMode;
        } else if (position == 28) {
            // kktMode.printerMode
            parameter.isHeader = false;
            parameter.isSwitch = true;
            parameter.name = "kktMode.printerMode";
            // This switch does not depend on automatMode. It stays visible whenever the mode group
            // is expanded.
            parameter.caption = "Принтер в автомате";
            if (mData.kktMode.printerMode) {
                parameter.value = "1";
            } else {
                parameter.value = "0";
            }
            parameter.visible = modeParamsExpanded;
        } else if (position == 29) {
            // kktMode.forService
            parameter.isHeader = false;
            parameter.isSwitch = true;
            parameter.name = "kktMode.forService";
            parameter.caption = "Расчеты за услуги";
            if (mData.kktMode.forService) {
                parameter.value = "1";
            } else {
                parameter.value = "0";
            }
            parameter.visible = modeParamsExpanded;
        } else if (position == 30) {
            // kktMode.forInternet
            parameter.isHeader = false;
            parameter.isSwitch = true;
            parameter.name = "kktMode.forInternet";
            parameter.caption = "Только для интернет";
            if (mData.kktMode.forInternet) {
                parameter.value = "1";
            } else {
                parameter.value = "0";
            }
            parameter.visible = modeParamsExpanded;
        } else if (position == 31) {
            // kktMode.forExcisableGoods
            parameter.isHeader = false;
            parameter.isSwitch = true;
            parameter.name = "kktMode.forExcisableGoods";
            parameter.caption = "Подакцизные товары";
            if (mData.kktMode.forExcisableGoods) {
                parameter.value = "1";
            } else {
                parameter.value = "0";
            }
            parameter.visible = modeParamsExpanded;
        } else if (position == 32) {
            // kktMode.forGambling
            parameter.isHeader = false;
            parameter.isSwitch = true;
            parameter.name = "kktMode.forGambling";
            parameter.caption = "Азартные игры";
            if (mData.kktMode.forGambling) {
                parameter.value = "1";
            } else {
                parameter.value = "0";
            }
            parameter.visible = modeParamsExpanded;
        } else if (position == 33) {
            // kktMode.forLottery
            parameter.isHeader = false;
            parameter.isSwitch = true;
            parameter.name = "kktMode.forLottery";
            parameter.caption = "Лотереи";
            if (mData.kktMode.forLottery) {
                parameter.value = "1";
            } else {
                parameter.value = "0";
            }
            parameter.visible = modeParamsExpanded;
        } else if (position == 34) {
            // kktMode.forMarkedGoods
            parameter.isHeader = false;
            parameter.isSwitch = true;
            parameter.name = "kktMode.forMarkedGoods";
            parameter.caption = "Маркировка";
            if (mData.kktMode.forMarkedGoods) {
                parameter.value = "1";
            } else {
                parameter.value = "0";
            }
            parameter.visible = modeParamsExpanded;
        } else if (position == 35) {
            // kktMode.forLombard
            parameter.isHeader = false;
            parameter.isSwitch = true;
            parameter.name = "kktMode.forLombard";
            parameter.caption = "Ломбард";
            if (mData.kktMode.forLombard) {
                parameter.value = "1";
            } else {
                parameter.value = "0";
            }
            parameter.visible = modeParamsExpanded;
        } else if (position == 36) {
            // kktMode.forInsurance
            parameter.isHeader = false;
            parameter.isSwitch = true;
            parameter.name = "kktMode.forInsurance";
            parameter.caption = "Страховая деятельность";
            if (mData.kktMode.forInsurance) {
                parameter.value = "1";
            } else {
                parameter.value = "0";
            }
            parameter.visible = modeParamsExpanded;
        }

        // The OFD group covers positions 37 to 41. Its three text fields use the "-" placeholder,
        // but the port does not.
        if (position == 37) {
            // ofd header
            parameter.isHeader = true;
            parameter.isExpanded = ofdParamsExpanded;
            parameter.name = "OfdHeader";
            parameter.caption = "Оператор фискальных данных";
            parameter.value = "";
            parameter.visible = true;
        } else if (position == 38) {
            // ofdName
            parameter.isHeader = false;
            parameter.name = "ofdName";
            parameter.caption = "Наименование ОФД";
            if (mData.ofdName.isEmpty()) {
                parameter.value = "-";
            } else {
                parameter.value = mData.ofdName;
            }
            parameter.visible = ofdParamsExpanded;
        } else if (position == 39) {
            // ofdInn
            parameter.isHeader = false;
            parameter.name = "ofdInn";
            parameter.caption = "ИНН ОФД";
            if (mData.ofdInn.isEmpty()) {
                parameter.value = "-";
            } else {
                parameter.value = mData.ofdInn;
            }
            parameter.visible = ofdParamsExpanded;
        } else if (position == 40) {
            // ofdUrl
            parameter.isHeader = false;
            parameter.name = "ofdUrl";
            parameter.caption = "URL сервера ОФД";
            if (mData.ofdUrl.isEmpty()) {
                parameter.value = "-";
            } else {
                parameter.value = mData.ofdUrl;
            }
            parameter.visible = ofdParamsExpanded;
        } else if (position == 41) {
            // ofdPort
            parameter.isHeader = false;
            parameter.name = "ofdPort";
            parameter.caption = "Порт сервера ОФД";
            // The port is an int and is shown as is, so a zero port appears as "0", not "-". The
            // clear button would still be allowed for it.
            parameter.value = Integer.toString(mData.ofdPort);
            parameter.visible = ofdParamsExpanded;
        }

        if (position == 42) {
            // oism header
            parameter.isHeader = true;
            // The OISM group covers the last three positions, 42 to 44, which ends the range
            // matching getCount.
            parameter.isExpanded = oismParamsExpanded;
            parameter.name = "OismHeader";
            parameter.caption = "Информационная система маркировки";
            parameter.value = "";
            parameter.visible = true;
        } else if (position == 43) {
            // oismUrl
            parameter.isHeader = false;
            parameter.name = "oismUrl";
            parameter.caption = "URL сервера ОИСМ";
            if (mData.oismUrl.isEmpty()) {
                parameter.value = "-";
            } else {
                parameter.value = mData.oismUrl;
            }
            parameter.visible = oismParamsExpanded;
        } else if (position == 44) {
            // oismPort
            parameter.isHeader = false;
            parameter.name = "oismPort";
            parameter.caption = "Порт сервера ОИСМ";
            // Like ofdPort, this is printed as a plain decimal with no placeholder.
            parameter.value = Integer.toString(mData.oismPort);
            parameter.visible = oismParamsExpanded;
        }

        // The result is never stored, so every getView or getItem call repeats this whole chain
        // against the current mData and flags.
        return parameter;
    }


    /*
     ****************************************************************************
     *                            СОБЫТИЯ
     ****************************************************************************
     */
    // событие нажатия на кнопку очистки
    public interface ClearButtonClickListener {
        /**
         * itemView is the row view from getView, and position is its fixed index, which the
         * handler can pass to getParameter to tell which field was cleared.
         */
        void onClick(View itemView, int position);
    }

    // событие нажатия на кнопку добавления значения параметра
    public interface AddButtonClickListener {
        /**
         * Called only for rows whose Parameter has addButtonVisible set. The arguments match those
         * of the clear listener.
         */
        void onClick(View itemView, int position);
    }

    // событие нажатия на checkBox
    public interface CheckBoxClickListener {
        /**
         * checked is the checkbox state after the click has toggled it. The adapter keeps no copy
         * of it, so mData must be updated for the next getView to show the new value.
         */
        void onClick(View itemView, int position, boolean checked);
    }
}
