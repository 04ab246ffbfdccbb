/*
 * Presents an OpenCheckParams object as a fixed list of 35 rows for an Android list, grouped into
 * eight collapsible sections that each start with a header row. getParameter maps a position to a
 * newly built Parameter that holds a caption, display text and flags, reading the current values
 * of the data object and the public expanded flags. getView turns that Parameter into a header
 * row, a value row, or an empty placeholder when the row is hidden. Collapsing a section or
 * changing the check type never changes the row count; rows are hidden instead, so positions stay
 * fixed and match the indices passed to the clear and add listeners. The adapter keeps the data
 * object by reference, so edits made elsewhere show up the next time rows are built.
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

import java.text.SimpleDateFormat;

import ru.brivoria.merc119util.R;
import ru.brivoria.merc119util.fr.CheckType;
import ru.brivoria.merc119util.fr.CorrectionType;
import ru.brivoria.merc119util.fr.Country;
import ru.brivoria.merc119util.fr.OpenCheckParams;
import ru.brivoria.merc119util.fr.PersonIdentDoc;
import ru.brivoria.merc119util.fr.TaxSystem;

/**
 * Every row is computed on demand from mData and the section flags, so the adapter keeps no
 * per-row state of its own.
 */
public class OpenCheckParamsListViewAdapter extends BaseAdapter {

    // Флаги разворотов групп параметров
    public boolean commonParamsExpanded = true;
    /**
     * Applies only while checkType is 4 to 7; for other types the correction header and its rows
     * stay hidden whatever this flag holds.
     */
    public boolean correctionParamsExpanded = true;
    public boolean extParamsExpanded = true;
    public boolean cashierParamsExpanded = true;
    public boolean buyerParamsExpanded = true;
    public boolean userAttrParamsExpanded = true;
    public boolean orcAttrParamsExpanded = true;
    public boolean indAttrParamsExpanded = true;

    // Обработчик нажатия кнопки очистки значения параметра
    public interface ClearButtonClickListener {
        // Аргумент position - это позиция в адаптере (см. методы getCount, getItem)
        void onClick(View view, int position);
    }

    /**
     * Read at click time rather than when the row is built, so it may be set or replaced after the
     * list is shown; while it is null, taps on the clear icon do nothing.
     */
    public ClearButtonClickListener onClearButtonClickListener = null;

    // Обработчик нажатия кнопки добавления значения параметра
    public interface AddButtonClickListener {
        // Аргумент position - это позиция в адаптере (см. методы getCount, getItem)
        void onClick(View view, int position);
    }

    /**
     * Only position 34, the industry attribute count, turns on the add icon, so in this adapter
     * the add listener is only ever called with position 34.
     */
    public AddButtonClickListener onAddButtonClickListener = null;

    // Свойства (параметры) объекта OpenCheckParams, организованные в
    // виде отдельных значений для вывода на форму и редактирования
    public class Parameter{

        /**
         * isHeader selects the header layout in getView; isExpanded is read only for headers,
         * where it chooses the arrow icon and the divider state.
         */
        public boolean isHeader = false;
        public boolean isExpanded = false;
        /**
         * getView never displays name; it is a fixed key per position that tells code reading
         * getItem which field the row came from.
         */
        public String name = "";
        public String caption = "";
        /**
         * Display text, where "-" stands for an absent value; getView hides the clear icon while
         * value is exactly "-".
         */
        public String value = "";
        public String hint = "";
        /**
         * When false, getView returns an empty placeholder row instead of dropping the position,
         * which keeps the count at 35.
         */
        public boolean visible = true;
        /**
         * When false, only the caption, value and hint text turn gray; the icons and their
         * listeners are still set up as usual.
         */
        public boolean enabled = true;
        /**
         * Only a request: getView shows the clear icon only when value is also not "-".
         */
        public boolean clearButtonVisible = false;
        public boolean addButtonVisible = false;

    }

    // Контекст адаптера
    Context mContext;

    // Данные адаптера (ссылка на заданный объект параметров открытия чека)
    OpenCheckParams mData;

    // Конструктор
    public OpenCheckParamsListViewAdapter(Context context, OpenCheckParams data){
        super();

        mContext = context;
        // getParameter reads this object, its correctionInfo, cashier, buyer, userAttr and
        // orcAttribute members and the industryAttributes list on every call, even for hidden
        // rows, and calls isEmpty on their strings, so all of these must be non-null.
        mData = data;

    }

    @Override
    public int getCount() {
        // Positions 0 to 34 each map to one branch of getParameter. Collapsing hides rows but
        // never changes this count, so a new row needs both a new branch there and a larger number
        // here.
        return 35;
    }

    @Override
    public Object getItem(int position) {
        // Returns a new Parameter on each call, so changes made to the returned object are not
        // kept.
        return getParameter(position);
    }

    @Override
    public long getItemId(int position) {
        // The row set is fixed, so the position also serves as a stable id.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Rebuilt from the current data and flags on every call, so a redrawn row always reflects
        // the latest state.
        final Parameter parameter = getParameter(position);
        LayoutInflater inflater = LayoutInflater.from(mContext);

        View view;

        // Hidden rows still occupy a position; they inflate an empty layout so collapsed sections
        // take no visible space while indices stay aligned with getParameter.
        if (!parameter.visible)
            return inflater.inflate(R.layout.param_value_empty, parent, false);


        if (parameter.isHeader)
        {
            view = inflater.inflate(R.layout.param_header, parent, false);
            TextView tv = view.findViewById(R.id.paramHeaderTextView);
            tv.setText(parameter.caption);

            ImageView iv = view.findViewById(R.id.paramHeaderImageView);

            View div = view.findViewById(R.id.divider_hv);

            // Expanded header: down arrow and the divider hidden. Collapsed header: right arrow
            // and the divider shown, so it separates the header from the next section.
            if (parameter.isExpanded) {
                iv.setImageResource(R.drawable.arrow_down_24_gray);
                div.setVisibility(View.INVISIBLE);
            } else {
                iv.setImageResource(R.drawable.arrow_right_24_gray);
                div.setVisibility(View.VISIBLE);
            }

            return view;
        }


        // A fresh view is inflated on every call and convertView is not used, so no state from
        // another row has to be reset here.
        view = inflater.inflate(R.layout.param_value_v, parent, false);

        TextView nameTextView  = view.findViewById(R.id.paramNameTextView);
        nameTextView.setText(parameter.caption);

        TextView valueTextView = view.findViewById(R.id.paramValueTextView);
        valueTextView.setText(parameter.value);

        TextView hintTextView  = view.findViewById(R.id.hintTextView);

        // An empty hint sets the hint line to GONE so it takes no space; only positions 13 and 14
        // set a hint.
        if (!parameter.hint.isEmpty()) {
            hintTextView.setVisibility(View.VISIBLE);
            hintTextView.setText(parameter.hint);
        } else {
            hintTextView.setVisibility(View.GONE);
        }

        ImageView clearImageView = view.findViewById(R.id.clearValueImageView);
        // Shown only when the row allows clearing and holds a real value. For example, a null
        // buyer birthday gives value "-", so its clear icon stays hidden until a date is set.
        if (parameter.clearButtonVisible && !parameter.value.equals("-")) {
            clearImageView.setVisibility(View.VISIBLE);
            clearImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener receives the outer row view captured from getView, not the
                    // tapped icon v, together with the adapter position.
                    if (onClearButtonClickListener != null)
                        onClearButtonClickListener.onClick(view, position);
                }
            });
        } else
            clearImageView.setVisibility(View.GONE);

        ImageView addImageView = view.findViewById(R.id.addValueImageView);
        if (parameter.addButtonVisible) {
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

        // Color is applied after the icons are set up, so a disabled row still shows and handles
        // its clear and add icons.
        if (!parameter.enabled) {
            nameTextView.setTextColor(Color.GRAY);
            valueTextView.setTextColor(Color.GRAY);
            hintTextView.setTextColor(Color.GRAY);
        }

        return view;

    }

    /**
     * Maps a position to a new Parameter through a chain of index checks, each returning early.
     * Each branch formats one field of mData as text and takes visibility from its section flag.
     * Indices outside 0 to 34 fall through to the final return and yield a default Parameter that
     * is visible, is not a header, and has an empty caption and value.
     */
    public Parameter getParameter(int index){

        // Типы чеков коррекции: 4, 5, 6, 7
        boolean isCorrectionCheckType = (mData.checkType == 4 ||
                mData.checkType == 5 ||
                mData.checkType == 6 ||
                mData.checkType == 7);

        // Defaults set by Parameter (visible, enabled, no hint, no buttons) apply to every field
        // that a branch does not set.
        Parameter parameter = new Parameter();

        // Every header except the correction header is always visible, so a collapsed section can
        // always be reopened from its header.
        if (index == 0) {
            parameter.isHeader = true;
            parameter.isExpanded = commonParamsExpanded;
            parameter.name = "CommonHeader";
            parameter.caption = "Основные параметры чека";
            parameter.value = "";
            parameter.visible = true;
            return parameter;
        }

        if (index == 1) {
            parameter.isHeader = false;
            parameter.isExpanded = false;
            parameter.name = "checkType";
            parameter.caption = "Тип чека";
            // Check type and tax system are shown through their lookup names rather than as raw
            // codes.
            parameter.value = CheckType.getName(mData.checkType);
            parameter.visible = commonParamsExpanded;
            return parameter;
        }

        if (index == 2) {
            parameter.isHeader = false;
            parameter.isExpanded = false;
            parameter.name = "taxSystem";
            parameter.caption = "Система налогообложения";
            parameter.value = TaxSystem.getLongName(mData.taxSystem);
            parameter.visible = commonParamsExpanded;
            return parameter;
        }

        if (index == 3) {
            parameter.isHeader = false;
            parameter.isExpanded = false;
            parameter.name = "printDoc";
            parameter.caption = "Печатать чек";
            // The boolean is shown as a word, so this row never falls back to "-".
            if (mData.printDoc)
                parameter.value = "Да"; else
                parameter.value = "Нет";
            parameter.visible = commonParamsExpanded;
            return parameter;
        }

        if (index == 4) {
            parameter.isHeader = true;
            parameter.isExpanded = correctionParamsExpanded;
            parameter.name = "CorrectionHeader";
            parameter.caption = "Параметры чека коррекции";
            parameter.value = "";
            // The whole correction section, header included, depends on the check type. For
            // example, checkType 1 hides positions 4 to 7 regardless of correctionParamsExpanded.
            parameter.visible = isCorrectionCheckType;
            return parameter;
        }

        if (index == 5) {
            parameter.isHeader = false;
            parameter.isExpanded = false;
            parameter.name = "correctionInfo.correctionType";
            parameter.caption = "Тип коррекции";
            // correctionInfo is read here even when the row is hidden, so it has to exist for
            // every check type.
            parameter.value = CorrectionType.getName(mData.correctionInfo.correctionType);
            parameter.visible = isCorrectionCheckType && correctionParamsExpanded;
            return parameter;
        }

        if (index == 6) {
            parameter.isHeader = false;
            parameter.isExpanded = false;
            parameter.name = "correctionInfo.causeDocDate";
            parameter.caption = "Дата корректируемого расчета";
            // A new formatter is created on each call and uses day.month.year; a null date shows
            // as "-", which also hides the clear icon.
            if (mData.correctionInfo.causeDocDate != null) {
                SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
                parameter.value = sdf.format(mData.correctionInfo.causeDocDate);
            } else {
                parameter.value = "-";
            }
            parameter.visible = isCorrectionCheckType && correctionParamsExpanded;
            // The clear icon lets the date be reset to absent through onClearButtonClickListener
            // at position 6.
            parameter.clearButtonVisible = true;
            return parameter;
        }

        if (index == 7) {
            parameter.isHeader = false;
            parameter.isExpanded = false;
            parameter.name = "correctionInfo.causeDocNum";
            parameter.caption = "Номер предписания";
            if (mData.correctionInfo.causeDocNum.isEmpty()) {
                parameter.value = "-";
            } else {
                parameter.value = mData.correctionInfo.causeDocNum;
            }
            // Three conditions are required: correctionType equal to 1, a correction check type,
            // and the section expanded. With any other correctionType the row stays hidden even
            // inside an expanded correction section.
            parameter.visible = mData.correctionInfo.correctionType == 1 &&
                    isCorrectionCheckType && correctionParamsExpanded;
            return parameter;
        }

        if (index == 8) {
            parameter.isHeader = true;
            parameter.isExpanded = extParamsExpanded;
            parameter.name = "ExtHeader";
            parameter.caption = "Дополнительные параметры чека";
            parameter.value = "";
            parameter.visible = true;
            return parameter;
        }

        if (index == 9) {
            parameter.isHeader = false;
            parameter.isExpanded = false;
            parameter.name = "address";
            parameter.caption = "Адрес расчета";
            // An empty string is shown as "-". The same pattern repeats for each text field below,
            // so no row appears blank, but a stored value of "-" would look the same as an empty
            // one.
            if (mData.address.isEmpty()) {
                parameter.value = "-";
            } else {
                parameter.value = mData.address;
            }
            parameter.visible = extParamsExpanded;
            return parameter;
        }

        if (index == 10) {
            parameter.isHeader = false;
            parameter.isExpanded = false;
            parameter.name = "location";
            parameter.caption = "Место расчета";
            if (mData.location.isEmpty()) {
                parameter.value = "-";
            } else {
                parameter.value = mData.location;
            }
            parameter.visible = extParamsExpanded;
            return parameter;
        }

        if (index == 11) {
            parameter.isHeader = false;
            parameter.isExpanded = false;
            parameter.name = "senderEmail";
            parameter.caption = "E-mail отправителя";
            if (mData.senderEmail.isEmpty()) {
                parameter.value = "-";
            } else {
                parameter.value = mData.senderEmail;
            }
            parameter.visible = extParamsExpanded;
            return parameter;
        }

        if (index == 12) {
            parameter.isHeader = false;
            parameter.isExpanded = false;
            parameter.name = "sendCheckTo";
            parameter.caption = "E-mail получателя";
            if (mData.sendCheckTo.isEmpty()) {
                parameter.value = "-";
            } else {
                parameter.value = mData.sendCheckTo;
            }
            parameter.visible = extParamsExpanded;
            return parameter;
        }

        if (index == 13) {
            parameter.isHeader = false;
            parameter.isExpanded = false;
            parameter.name = "automatNum";
            parameter.caption = "Номер автомата";
            // The only row whose hint describes a usage condition rather than a format.
            parameter.hint = "При использовании ККТ в составе автоматического устройства для расчетов";
            if (mData.automatNum.isEmpty()) {
                parameter.value = "-";
            } else {
                parameter.value = mData.automatNum;
            }
            parameter.visible = extParamsExpanded;
            return parameter;
        }

        if (index == 14) {
            parameter.isHeader = false;
            parameter.isExpanded = false;
            parameter.name = "additionalProps";
            parameter.caption = "Дополнительный реквизит чека";
            // The hint states a 16-character limit, but this method only displays the value and
            // does not check its length.
            parameter.hint = "Тег 1192. Строка не более 16 символов.";
            if (mData.additionalProps.isEmpty()) {
                parameter.value = "-";
            } else {
                parameter.value = mData.additionalProps;
            }
            parameter.visible = extParamsExpanded;
            return parameter;
        }


        // The cashier section reads mData.cashier, so that member has to be non-null whether or
        // not the section is expanded.
        if (index == 15) {
            parameter.isHeader = true;
            parameter.isExpanded = cashierParamsExpanded;
            parameter.name = "CashierHeader";
            parameter.caption = "Параметры кассира";
            parameter.value = "";
            parameter.visible = true;
            return parameter;
        }

        if (index == 16) {
            parameter.isHeader = false;
            parameter.isExpanded = false;
            parameter.name = "cashierName";
            parameter.caption = "Имя кассира";
            if (mData.cashier.cashierName.isEmpty()) {
                parameter.value = "-";
            } else {
                parameter.value = mData.cashier.cashierName;
            }
            parameter.visible = cashierParamsExpanded;
            return parameter;
        }

        if (index == 17) {
            parameter.isHeader = false;
            parameter.isExpanded = false;
            parameter.name = "cashierINN";
            // The INN is shown as stored, without formatting or validation.
            parameter.caption = "ИНН кассира";
            if (mData.cashier.cashierINN.isEmpty()) {
                parameter.value = "-";
            } else {
                parameter.value = mData.cashier.cashierINN;
            }
            parameter.visible = cashierParamsExpanded;
            return parameter;
        }


        if (index == 18) {
            parameter.isHeader = true;
            parameter.isExpanded = buyerParamsExpanded;
            parameter.name = "BuyerHeader";
            parameter.caption = "Параметры покупателя";
            parameter.value = "";
            parameter.visible = true;
            return parameter;
        }

        if (index == 19) {
            parameter.isHeader = false;
            parameter.isExpanded = false;
            parameter.name = "buyerName";
            parameter.caption = "ФИО покупателя";
            if (mData.buyer.name.isEmpty()) {
                parameter.value = "-";
            } else {
                parameter.value = mData.buyer.name;
            }
            parameter.visible = buyerParamsExpanded;
            return parameter;
        }

        if (index == 20) {
            parameter.isHeader = false;
            parameter.isExpanded = false;
            parameter.name = "buyerBirthday";
            parameter.caption = "Дата рождения";
            // Same date handling as position 6: a null birthday shows "-" and a set one is
            // formatted day.month.year.
            if (mData.buyer.birthday != null) {
                SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
                parameter.value = sdf.format(mData.buyer.birthday);
            } else {
                parameter.value = "-";
            }
            parameter.visible = buyerParamsExpanded;
            parameter.clearButtonVisible = true;
            return parameter;
        }

        if (index == 21) {
            parameter.isHeader = false;
            parameter.isExpanded = false;
            parameter.name = "buyerCitizenship";
            parameter.caption = "Гражданство";
            if (mData.buyer.citizenship.isEmpty()) {
                parameter.value = "-";
            } else {
                // Citizenship and document type are stored as codes and shown through the Country
                // and PersonIdentDoc lookups; an empty code skips the lookup and shows "-".
                parameter.value = Country.getName(mData.buyer.citizenship, true);
            }
            parameter.visible = buyerParamsExpanded;
            // Positions 20, 21 and 22 in the buyer section offer a clear icon; the other buyer
            // rows have none.
            parameter.clearButtonVisible = true;
            return parameter;
        }

        if (index == 22) {
            parameter.isHeader = false;
            parameter.isExpanded = false;
            parameter.name = "buyerDocType";
            parameter.caption = "Код документа";
            if (mData.buyer.docType.isEmpty()) {
                parameter.value = "-";
            } else {
                parameter.value = PersonIdentDoc.getName(mData.buyer.docType, true);
            }
            parameter.visible = buyerParamsExpanded;
            parameter.clearButtonVisible = true;
            return parameter;
        }

        if (index == 23) {
            parameter.isHeader = false;
            parameter.isExpanded = false;
            parameter.name = "buyerDocData";
            parameter.caption = "Данные документа";
            if (mData.buyer.docData.isEmpty()) {
                parameter.value = "-";
            } else {
                parameter.value = mData.buyer.docData;
            }
            parameter.visible = buyerParamsExpanded;
            return parameter;
        }

        if (index == 24) {
            parameter.isHeader = false;
            parameter.isExpanded = false;
            parameter.name = "buyerAddress";
            parameter.caption = "Адрес";
            if (mData.buyer.address.isEmpty()) {
                parameter.value = "-";
            } else {
                parameter.value = mData.buyer.address;
            }
            parameter.visible = buyerParamsExpanded;
            return parameter;
        }

        if (index == 25) {
            parameter.isHeader = false;
            parameter.isExpanded = false;
            parameter.name = "buyerInn";
            parameter.caption = "ИНН покупателя";
            if (mData.buyer.inn.isEmpty()) {
                parameter.value = "-";
            } else {
                parameter.value = mData.buyer.inn;
            }
            parameter.visible = buyerParamsExpanded;
            return parameter;
        }


        if (index == 26) {
            parameter.isHeader = true;
            parameter.isExpanded = userAttrParamsExpanded;
            parameter.name = "UserAttrHeader";
            parameter.caption = "Дополнительный реквизит пользователя";
            parameter.value = "";
            parameter.visible = true;
            return parameter;
        }

        if (index == 27) {
            parameter.isHeader = false;
            parameter.isExpanded = false;
            parameter.name = "userAttrName";
            parameter.caption = "Наименование реквизита";
            if (mData.userAttr.name.isEmpty()) {
                parameter.value = "-";
            } else {
                parameter.value = mData.userAttr.name;
            }
            parameter.visible = userAttrParamsExpanded;
            return parameter;
        }

        if (index == 28) {
            parameter.isHeader = false;
            parameter.isExpanded = false;
            parameter.name = "userAttrValue";
            parameter.caption = "Значение реквизита";
            if (mData.userAttr.value.isEmpty()) {
                parameter.value = "-";
            } else {
                parameter.value = mData.userAttr.value;
            }
            parameter.visible = userAttrParamsExpanded;
            return parameter;
        }


        if (index == 29) {
            parameter.isHeader = true;
            parameter.isExpanded = orcAttrParamsExpanded;
            parameter.name = "OrcAttrHeader";
            parameter.caption = "Операционный реквизит чека";
            parameter.value = "";
            parameter.visible = true;
            return parameter;
        }

        if (index == 30) {
            parameter.isHeader = false;
            parameter.isExpanded = false;
            parameter.name = "OrcAttrID";
            parameter.caption = "Идентификатор";
            // Negative ids are shown as "-"; zero and above are printed as decimal, so id 0 shows
            // "0" and keeps the clear icon logic unaffected since this row has no clear icon.
            if (mData.orcAttribute.id < 0) {
                parameter.value = "-";
            } else {
                parameter.value = Integer.toString(mData.orcAttribute.id);
            }
            parameter.visible = orcAttrParamsExpanded;
            return parameter;
        }

        if (index == 31) {
            parameter.isHeader = false;
            parameter.isExpanded = false;
            parameter.name = "OrcAttrTime";
            parameter.caption = "Дата/время операции";
            if (mData.orcAttribute.time != null) {
                // Unlike the other date rows, this format includes hours and minutes, for example
                // a value shown as 05.03.2024 14:30 style day.month.year hour:minute.
                SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm");
                parameter.value = sdf.format(mData.orcAttribute.time);
            } else {
                parameter.value = "-";
            }
            parameter.visible = orcAttrParamsExpanded;
            // The operation time is the only member of this section that offers a clear icon.
            parameter.clearButtonVisible = true;
            return parameter;
        }

        if (index == 32) {
            parameter.isHeader = false;
            parameter.isExpanded = false;
            parameter.name = "OrcAttrValue";
            parameter.caption = "Данные операции";
            if (mData.orcAttribute.value.isEmpty()) {
                parameter.value = "-";
            } else {
                parameter.value = mData.orcAttribute.value;
            }
            parameter.visible = orcAttrParamsExpanded;
            return parameter;
        }


        if (index == 33) {
            parameter.isHeader = true;
            parameter.isExpanded = indAttrParamsExpanded;
            parameter.name = "IndAttrHeader";
            parameter.caption = "Отраслевой реквизит чека";
            parameter.value = "";
            parameter.visible = true;
            return parameter;
        }

        if (index == 34) {
            parameter.isHeader = false;
            parameter.isExpanded = false;
            parameter.name = "IndAttrCount";
            parameter.caption = "Количество реквизитов в списке";
            // Shows only the number of industry attributes, not their contents. An empty list
            // gives "0", and since "0" is not "-", the clear icon is still shown alongside the add
            // icon.
            parameter.value = Integer.toString(mData.industryAttributes.size());
            parameter.visible = indAttrParamsExpanded;
            parameter.clearButtonVisible = true;
            // This branch has no return of its own; it falls through to the final return, which
            // gives the same result.
            parameter.addButtonVisible = true;
        }


        // Reached by index 34 and by any index outside 0 to 34, which get the default visible,
        // non-header Parameter with empty text.
        return parameter;

    }

}
