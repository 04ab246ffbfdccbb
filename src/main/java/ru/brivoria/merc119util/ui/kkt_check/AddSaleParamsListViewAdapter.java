/*
 * Turns one AddSaleParams object into a fixed list of 38 rows for an Android ListView: section
 * headers plus one row per sale parameter, with captions, display values and hints. getParameter
 * builds a fresh Parameter for a position on each call, reading the sale data and the five
 * expansion flags at that moment. getView renders that Parameter as a header layout, a value
 * layout or an empty placeholder. Clicks on a row's camera, clear and add icons are forwarded to
 * the public listener fields together with the row position.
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
import ru.brivoria.merc119util.fr.AddSaleParams;
import ru.brivoria.merc119util.fr.Country;
import ru.brivoria.merc119util.fr.MeasureUnit;
import ru.brivoria.merc119util.fr.PayAgentType;
import ru.brivoria.merc119util.fr.PaymentForm;
import ru.brivoria.merc119util.fr.PlannedStatus;
import ru.brivoria.merc119util.fr.ProductType;
import ru.brivoria.merc119util.fr.Tax;

/**
 * The row count never changes; hiding a row means drawing an empty layout in its place, so each
 * position always maps to the same parameter and callers can key on position or Parameter.name.
 */
public class AddSaleParamsListViewAdapter extends BaseAdapter {

    /**
     * Called when a row's camera icon is tapped; v is the whole row layout, not the icon, and
     * position is the adapter position.
     */
    public interface CamButtonClickListener {
        void onClick(View v, int position);
    }
    /**
     * Called when a row's clear icon is tapped; it receives the row layout and the adapter
     * position.
     */
    public interface ClearButtonClickListener {
        void onClick(View v, int position);
    }
    /**
     * Called when a row's add icon is tapped; like the other two, it gets the row layout and
     * position.
     */
    public interface AddButtonClickListener {
        void onClick(View v, int position);
    }
    /**
     * Used only to obtain a LayoutInflater in getView.
     */
    Context mContext;
    /**
     * Read on every getParameter call and never written here, so edits made to this object show up
     * the next time the rows are redrawn.
     */
    AddSaleParams mData;

    /**
     * Holds references to both arguments; getParameter dereferences the sale data's strings and
     * nested objects without null checks, so they must all be set.
     */
    public AddSaleParamsListViewAdapter(Context context, AddSaleParams data) {
        mContext = context;
        mData = data;
    }
    /**
     * Expansion flags for the five sections, all starting expanded. They are read live by
     * getParameter, so flipping one changes both the header arrow and the visibility of that
     * section's rows on the next redraw.
     */
    public boolean commonParamsExpanded = true;
    public boolean extParamsExpanded = true;
    public boolean markedParamsExpanded = true;
    public boolean payAgentParamsExpanded = true;
    public boolean indAttrParamsExpanded = true;

    /**
     * Value object describing one row, rebuilt on every getParameter call, so changing its fields
     * has no lasting effect.
     */
    public class Parameter {
        public boolean isHeader = false;
        public boolean isExpanded = false;
        public String name = "";
        public String caption = "";
        public String value = "";
        public String hint = "";
        /**
         * False makes getView return the empty placeholder layout instead of the row.
         */
        public boolean visible = true;
        /**
         * Within this adapter a disabled row differs only in gray text colors; its icons and
         * listeners are still wired normally.
         */
        public boolean enabled = true;
        public boolean camButtonVisible = false;
        public boolean clearButtonVisible = false;
        public boolean addButtonVisible = false;
    }
    /**
     * Optional callbacks, checked for null at click time, so they can be set after rows are
     * already on screen; a null listener makes the tap do nothing.
     */
    public AddButtonClickListener onAddButtonClickListener = null;
    public ClearButtonClickListener onClearButtonClickListener = null;
    public CamButtonClickListener onCamButtonClickListener = null;

    @Override
    public int getCount() {
        // Fixed at positions 0 to 37; positions past the last else-if branch in getParameter would
        // produce a blank visible row.
        return 38;
    }

    @Override
    public Object getItem(int pos) {
        // Returns a freshly built Parameter, not a stored one.
        return getParameter(pos);
    }

    @Override
    public long getItemId(int pos) {
        // The position doubles as the id, which holds because each position always stands for the
        // same parameter.
        return pos;
    }

    /**
     * Maps a position to its row. The sections are Common (0 to 9), Ext (10 to 16), Marked (17 to
     * 23), PayAgent (24 to 35) and IndAttr (36 to 37). An unmatched position returns the defaults:
     * a visible, enabled, non-header row with empty texts.
     */
    public Parameter getParameter(int pos)
    {
        Parameter result = new Parameter();

        // The Common, Ext and IndAttr headers are always visible; only the Marked and PayAgent
        // headers depend on the sale data.
        if(pos == 0){
            result.isHeader = true;
            result.isExpanded = commonParamsExpanded;
            result.name = "CommonHeader";
            result.caption = "Основные параметры";
            result.value = "";
            result.visible = true;
        }
        else if(pos == 1){
            result.isHeader = false;
            result.name = "productName";
            result.caption = "Наименование товара";
            // An empty string is shown as "-". getView also relies on this placeholder to decide
            // whether a clear icon is worth showing.
            if(mData.productName.isEmpty()){
                result.value = "-";
            }
            else
            {
                result.value = mData.productName;
            }
            result.visible = commonParamsExpanded;
        }
        else if(pos == 2){
            result.isHeader = false;
            result.name = "qty";
            result.caption = "Количество";

            // Up to three decimals with trailing zeros dropped: 2 renders as "2", 1.5 as "1.5" and
            // 0.1234 as "0.123". The decimal separator follows the default locale.
            DecimalFormat dfqty = new DecimalFormat("0.###");
            result.value = dfqty.format(mData.qty);

            result.visible = commonParamsExpanded;

            // Quantity is grayed only when the sale is marked and measureUnit is 0. For example,
            // marked with measureUnit 0 gives a gray row, while marked with any other unit or
            // unmarked gives a normal one.
            boolean enabled = true;
            if(mData.marked){
                // The marked test inside the branch is always false here, so the result depends on
                // measureUnit alone.
                if((! mData.marked) || (mData.measureUnit == 0))
                    enabled = false;
                else
                    enabled = true;
                // производим запрет редактирования только в случае указания кода маркировки
            }
            result.enabled = enabled;

        }
        else if(pos == 3){

            result.isHeader = false;
            result.name = "price";
            result.caption = "Цена";
            // Always two decimals: 12.5 renders as "12.50".
            DecimalFormat dfprice = new DecimalFormat("0.00");
            result.value = dfprice.format(mData.price);
            result.visible = commonParamsExpanded;
        }
        else if(pos == 4){

            result.isHeader = false;
            result.name = "sum";
            result.caption = "Сумма";
            DecimalFormat dfsum = new DecimalFormat("0.00");
            // Computed rather than stored: price 12.5 times qty 3 gives "37.50". The result is
            // rounded to two places with DecimalFormat's default half-even mode.
            result.value = dfsum.format(mData.price*mData.qty);
            // Sum is derived, so it is always shown grayed.
            result.enabled = false;
            result.visible = commonParamsExpanded;
        }
        else if(pos == 5){

            result.isHeader = false;
            result.name = "productTypeCode";
            result.caption = "Признак предмета расчета";
            result.value = ProductType.getNameByCode(mData.productTypeCode, true);
            result.visible = commonParamsExpanded;
        }
        else if(pos == 6){

            result.isHeader = false;
            result.name = "measureUnit";
            result.caption = "Мера количества";
            result.value = MeasureUnit.getNameByCode(mData.measureUnit, true);

            // Measure unit stays normal for unmarked sales; for marked sales it is normal only
            // when plannedStatus is 2 or 4 and grayed otherwise, for example at status 1.
            boolean enabled = true;
            if(mData.marked){
                if((! mData.marked) || (mData.markedParams.plannedStatus == 2) || (mData.markedParams.plannedStatus == 4))
                    enabled = true;
                else
                    enabled = false;
            }

            result.enabled = enabled;
            result.visible = commonParamsExpanded;

        }
        else if(pos == 7){

            result.isHeader = false;
            result.name = "taxCode";
            result.caption = "Налоговая ставка";
            result.value = Tax.getNameByCode(mData.taxCode, true);
            result.visible = commonParamsExpanded;
        }
        else if(pos == 8){

            result.isHeader = false;
            result.name = "paymentFormCode";
            result.caption = "Способ расчета";
            result.value = PaymentForm.getNameByCode(mData.paymentFormCode, true);
            result.visible = commonParamsExpanded;
        }
        else if(pos == 9){

            result.isHeader = false;
            result.name = "marked";
            result.caption = "Маркированный";
            if(mData.marked)
                result.value = "Да";
            else
                result.value = "Нет";
            result.visible = commonParamsExpanded;
        }
        else if(pos == 10){
            result.isHeader = true;
            result.isExpanded = extParamsExpanded;
            result.name = "ExtHeader";
            result.caption = "Дополнительные параметры";
            result.value = "";
            result.visible = true;
        }
        else if(pos == 11){

            result.isHeader = false;
            result.name = "countryOfOrigin";
            result.caption = "Страна происхождения товара";
            result.hint = "Тег 1230";

            if(mData.countryOfOrigin.isEmpty()){
                result.value = "-";
            }
            else
            {
                result.value = Country.getName(mData.countryOfOrigin,true);
            }
            result.visible = extParamsExpanded;
            // The clear icon is requested here, but getView hides it while the value is the "-"
            // placeholder, that is, while no country is set.
            result.clearButtonVisible = true;
        }
        else if(pos == 12){
            result.isHeader = false;
            result.name = "customsDeclaration";
            result.caption = "Регистрационный номер таможенной декларации";
            result.hint = "Тег 1231. Строка не более 32 символов.";

            if(mData.customsDeclaration.isEmpty()){
                result.value = "-";
            }
            else
            {
                result.value = mData.customsDeclaration;
            }
            result.visible = extParamsExpanded;
        }
        else if(pos == 13){
            result.isHeader = false;
            result.name = "addInfo";
            result.caption = "Дополнительная информация";
            result.hint = "Только для печати в чеке. Строка не более 512 символов.";

            if(mData.addInfo.isEmpty()){
                result.value = "-";
            }
            else
            {
                result.value = mData.addInfo;
            }
            result.visible = extParamsExpanded;
        }
        else if(pos == 14){
            result.isHeader = false;
            result.name = "additionalAttribute";
            result.caption = "Дополнительный реквизит предмета расчета";
            result.hint = "Тег 1191. Строка не более 64 символов.";

            if(mData.additionalAttribute.isEmpty()){
                result.value = "-";
            }
            else
            {
                result.value = mData.additionalAttribute;
            }
            result.visible = extParamsExpanded;
        }
        else if(pos == 15){
            result.isHeader = false;
            result.name = "exciseAmount";
            result.caption = "Сумма акциза";
            DecimalFormat dfexcise = new DecimalFormat("0.00");
            result.value = dfexcise.format(mData.exciseAmount);
            result.visible = extParamsExpanded;
        }
        else if(pos == 16){

            result.isHeader = false;
            result.name = "payAgentPresent";
            result.caption = "Признак платежного агента";
            if(mData.payAgentPresent)
                result.value = "Да";
            else
                result.value = "Нет";
            result.visible = extParamsExpanded;
        }
        else if(pos == 17){
            result.isHeader = true;
            result.isExpanded = markedParamsExpanded;
            result.name = "MarkedHeader";
            result.caption = "Маркировка";
            result.value = "";
            // The whole Marked section, header included, disappears when the sale is unmarked,
            // regardless of markedParamsExpanded.
            result.visible = mData.marked;
        }
        else if(pos == 18){

            result.isHeader = false;
            result.name = "markedParams_mc";
            result.caption = "Код марки";
            result.visible = mData.marked && markedParamsExpanded;
            // The only row with a camera icon; its tap reaches onCamButtonClickListener with
            // position 18.
            result.camButtonVisible = true;
            result.hint = "Тег 2000. Текст, где GS1 = <0x1D>.\nМожно вводить со сканера.";

            if(mData.markedParams.mc.isEmpty()){
                result.value = "-";
            }
            else
            {
                result.value = mData.markedParams.mc;
            }
        }
        else if(pos == 19){

            result.isHeader = false;
            result.name = "markedParams_ean";
            result.caption = "Штрих-код EAN";
            result.visible = mData.marked && markedParamsExpanded;
            result.hint = "Можно вводить со сканера";

            if(mData.markedParams.ean.isEmpty()){
                result.value = "-";
            }
            else
            {
                result.value = mData.markedParams.ean;
            }
        }
        else if(pos == 20){

            result.isHeader = false;
            result.name = "markedParams_plannedStatus";
            result.caption = "Планируемый статус товара";
            result.visible = mData.marked && markedParamsExpanded;
            result.value = PlannedStatus.getNameByCode(mData.markedParams.plannedStatus, true);

        }
        else if(pos == 21){
            result.isHeader = false;
            result.name = "markedParams_processingMode";
            result.caption = "Режим обработки кода товара";
            result.visible = mData.marked && markedParamsExpanded;
            result.value = Integer.toString(mData.markedParams.processingMode);
            // Shown as a plain integer and always grayed.
            result.enabled = false;
        }
        else if(pos == 22){

            result.isHeader = false;
            result.name = "markedParams_partNumerator";
            result.caption = "Числитель дроби";
            // The two fraction rows appear only under four conditions: the sale is marked, the
            // section is expanded, measureUnit is 0 and plannedStatus is 2 or 4. If measureUnit is
            // 0 but plannedStatus is 1, they stay hidden.
            result.visible = mData.marked && markedParamsExpanded && (mData.measureUnit == 0) && ((mData.markedParams.plannedStatus == 2) || (mData.markedParams.plannedStatus == 4));
            result.value = Integer.toString(mData.markedParams.partNumerator);

        }
        else if(pos == 23){

            result.isHeader = false;
            result.name = "markedParams_partDenominator";
            result.caption = "Знаменатель дроби";
            result.visible = mData.marked && markedParamsExpanded && (mData.measureUnit == 0) && ((mData.markedParams.plannedStatus == 2) || (mData.markedParams.plannedStatus == 4));
            result.value = Integer.toString(mData.markedParams.partDenominator);

        }
        else if(pos == 24){
            result.isHeader = true;
            result.isExpanded = payAgentParamsExpanded;
            result.name = "PayAgentHeader";
            result.caption = "Платежный агент";
            result.value = "";
            // The PayAgent section is hidden entirely unless payAgentPresent is set.
            result.visible = mData.payAgentPresent;
        }
        else if(pos == 25){

            result.isHeader = false;
            result.name = "payAgent_code";
            result.caption = "Вида агента";
            // Each agent detail row below also checks payAgent.code. For code 2, rows 25, 27, 28,
            // 29, 30 and 31 show and the transfer-operator rows 32 to 35 hide.
            result.visible = mData.payAgentPresent && payAgentParamsExpanded;
            result.value = PayAgentType.getNameByCode(mData.payAgent.code, true);

        }
        else if(pos == 26){

            result.isHeader = false;
            result.name = "payAgent_payingOp";
            result.caption = "Наименование операции";
            // Operation name is shown only for codes 0 and 1.
            result.visible = mData.payAgentPresent && payAgentParamsExpanded && ((mData.payAgent.code == 0) || (mData.payAgent.code == 1));

            if(mData.payAgent.payingOp.isEmpty()){
                result.value = "-";
            }
            else
            {
                result.value = mData.payAgent.payingOp;
            }
        }
        else if(pos == 27){

            result.isHeader = false;
            result.name = "payAgent_payingPhone";
            result.caption = "Телефоны платежного агента";
            // Shown for codes 0 to 3; any other code hides it.
            result.visible = mData.payAgentPresent && payAgentParamsExpanded && ((mData.payAgent.code == 0) || (mData.payAgent.code == 1) || (mData.payAgent.code == 2) || (mData.payAgent.code == 3));

            if(mData.payAgent.payingPhone.isEmpty()){
                result.value = "-";
            }
            else
            {
                result.value = mData.payAgent.payingPhone;
            }
        }
        else if(pos == 28){

            result.isHeader = false;
            result.name = "payAgent_operatorPhone";
            result.caption = "Телефоны оператора по приему платежей";
            // Operator phones are shown only for codes 2 and 3, the reverse of the payingOp and
            // transfer rows.
            result.visible = mData.payAgentPresent && payAgentParamsExpanded && ((mData.payAgent.code == 2) || (mData.payAgent.code == 3));

            if(mData.payAgent.operatorPhone.isEmpty()){
                result.value = "-";
            }
            else
            {
                result.value = mData.payAgent.operatorPhone;
            }
        }
        else if(pos == 29){

            result.isHeader = false;
            result.name = "payAgent_supplierName";
            result.caption = "Наименование поставщика";
            result.visible = mData.payAgentPresent && payAgentParamsExpanded && ((mData.payAgent.code == 0) || (mData.payAgent.code == 1) || (mData.payAgent.code == 2) || (mData.payAgent.code == 3));

            if(mData.payAgent.supplierName.isEmpty()){
                result.value = "-";
            }
            else
            {
                result.value = mData.payAgent.supplierName;
            }
        }
        else if(pos == 30){

            result.isHeader = false;
            result.name = "payAgent_supplierINN";
            result.caption = "ИНН поставщика";
            // Supplier INN is the only detail row with no code condition, so it shows for every
            // code while the section is expanded.
            result.visible = mData.payAgentPresent && payAgentParamsExpanded;

            if(mData.payAgent.supplierINN.isEmpty()){
                result.value = "-";
            }
            else
            {
                result.value = mData.payAgent.supplierINN;
            }
        }
        else if(pos == 31){

            result.isHeader = false;
            result.name = "payAgent_supplierPhone";
            result.caption = "Телефоны поставщика";
            result.visible = mData.payAgentPresent && payAgentParamsExpanded &&  ((mData.payAgent.code == 0) || (mData.payAgent.code == 1) || (mData.payAgent.code == 2) || (mData.payAgent.code == 3));

            if(mData.payAgent.supplierPhone.isEmpty()){
                result.value = "-";
            }
            else
            {
                result.value = mData.payAgent.supplierPhone;
            }
        }
        else if(pos == 32){

            result.isHeader = false;
            result.name = "payAgent_transfName";
            result.caption = "Наименование оператора перевода";
            // Rows 32 to 35 share one condition: only codes 0 and 1 show them.
            result.visible = mData.payAgentPresent && payAgentParamsExpanded && ((mData.payAgent.code == 0) || (mData.payAgent.code == 1));

            if(mData.payAgent.transfName.isEmpty()){
                result.value = "-";
            }
            else
            {
                result.value = mData.payAgent.transfName;
            }
        }
        else if(pos == 33){

            result.isHeader = false;
            result.name = "payAgent_transfINN";
            result.caption = "ИНН оператора перевода";
            result.visible = mData.payAgentPresent && payAgentParamsExpanded && ((mData.payAgent.code == 0) || (mData.payAgent.code == 1));

            if(mData.payAgent.transfINN.isEmpty()){
                result.value = "-";
            }
            else
            {
                result.value = mData.payAgent.transfINN;
            }
        }
        else if(pos == 34){

            result.isHeader = false;
            result.name = "payAgent_transfAddress";
            result.caption = "Адрес оператора перевода";
            result.visible = mData.payAgentPresent && payAgentParamsExpanded && ((mData.payAgent.code == 0) || (mData.payAgent.code == 1));

            if(mData.payAgent.transfAddress.isEmpty()){
                result.value = "-";
            }
            else
            {
                result.value = mData.payAgent.transfAddress;
            }
        }
        else if(pos == 35){

            result.isHeader = false;
            result.name = "payAgent_transfPhone";
            result.caption = "Телефоны оператора перевода";
            result.visible = mData.payAgentPresent && payAgentParamsExpanded && ((mData.payAgent.code == 0) || (mData.payAgent.code == 1));

            if(mData.payAgent.transfPhone.isEmpty()){
                result.value = "-";
            }
            else
            {
                result.value = mData.payAgent.transfPhone;
            }
        }
        else if(pos == 36){
            result.isHeader = true;
            result.isExpanded = indAttrParamsExpanded;
            result.name = "IndAttrHeader";
            result.caption = "Отраслевой реквизит предмета расчета";
            result.value = "";
            // Always visible, like the Common and Ext headers.
            result.visible = true;
        }
        else if(pos == 37){

            result.isHeader = false;
            result.isExpanded = false;
            result.name = "IndAttrCount";
            result.caption = "Количество реквизитов в списке";
            // Shows the list size rather than its contents, so it is never "-" and its clear icon
            // is always drawn.
            result.value = Integer.toString(mData.industryAttributes.size());
            result.visible = indAttrParamsExpanded;
            // Both icons are reported with position 37, so listeners can tell the list actions
            // apart from other rows by position.
            result.clearButtonVisible = true;
            result.addButtonVisible = true;
        }

        return result;
    }


    /**
     * Each call inflates a new layout from the Parameter for pos. The rows take three shapes: an
     * empty layout for hidden rows, a header with an arrow, or a value row with caption, value,
     * optional hint and up to three icons.
     */
    @Override
    public View getView(final int pos, View view, ViewGroup parent) {

        final Parameter param = getParameter(pos);

        LayoutInflater inflater = LayoutInflater.from(mContext);
        // Hidden rows still occupy a list slot, filled with an empty layout, which keeps positions
        // stable.
        if (!param.visible) {
            return inflater.inflate(R.layout.param_value_empty, parent, false);
        }

        //Нужно возвращать два разных разметки, поэтому проверяем режим
        if(param.isHeader)
        {
            // Headers use only caption and isExpanded; value, hint and the icon flags are ignored.
            View viewLayout = inflater.inflate(R.layout.param_header, parent, false);
            TextView captionTextView = (TextView) viewLayout.findViewById(R.id.paramHeaderTextView);
            captionTextView.setText(param.caption);

            ImageView paramHeaderimageView = (ImageView) viewLayout.findViewById(R.id.paramHeaderImageView);
            View divider = viewLayout.findViewById(R.id.divider_hv);

            // Expanded shows a down arrow and makes the divider INVISIBLE, which keeps its space;
            // collapsed shows a right arrow with the divider drawn.
            if(param.isExpanded) {
                paramHeaderimageView.setImageResource(R.drawable.arrow_down_24_gray);
                divider.setVisibility(View.INVISIBLE);

            }
            else
            {
                paramHeaderimageView.setImageResource(R.drawable.arrow_right_24_gray);
                divider.setVisibility(View.VISIBLE);

            }

            return viewLayout;
        }
        else
        {

            View viewLayout = inflater.inflate(R.layout.param_value_v, parent, false);

            TextView captionTextView = (TextView) viewLayout.findViewById(R.id.paramNameTextView);
            captionTextView.setText(param.caption);

            TextView valueTextView = (TextView) viewLayout.findViewById(R.id.paramValueTextView);
            valueTextView.setText(param.value);


            TextView hintTextView = (TextView) viewLayout.findViewById(R.id.hintTextView);
            // An empty hint is set to GONE so it takes no space in the row.
            if (!param.hint.isEmpty()) {
                hintTextView.setVisibility(View.VISIBLE);
                hintTextView.setText(param.hint);
            } else {
                hintTextView.setVisibility(View.GONE);
            }

            final ImageView camImageView = (ImageView) viewLayout.findViewById(R.id.camImageView);
            if(param.camButtonVisible) {
                camImageView.setVisibility(View.VISIBLE);
                camImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onCamButtonClickListener != null){
                            // The listener receives the inflated row and the adapter position, not
                            // the tapped icon.
                            onCamButtonClickListener.onClick(viewLayout, pos);
                        }
                    }
                });
            }
            else
            {
                camImageView.setVisibility(View.GONE);
            }


            final ImageView clearImageView = (ImageView) viewLayout.findViewById(R.id.clearValueImageView);
            // The clear icon needs both the flag and a real value; a value that is literally "-"
            // counts as empty and hides it too.
            if((param.clearButtonVisible) && (!param.value.equals("-"))) {
                clearImageView.setVisibility(View.VISIBLE);
                clearImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onClearButtonClickListener != null){
                            onClearButtonClickListener.onClick(viewLayout, pos);
                        }
                    }
                });
            }
            else
            {
                clearImageView.setVisibility(View.GONE);
            }

            final ImageView addImageView = (ImageView) viewLayout.findViewById(R.id.addValueImageView);
            // Only row 37 sets this flag, so only the industry attribute row shows an add icon.
            if(param.addButtonVisible) {
                addImageView.setVisibility(View.VISIBLE);
                addImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onAddButtonClickListener != null){
                            onAddButtonClickListener.onClick(viewLayout, pos);
                        }
                    }
                });
            }
            else
            {
                addImageView.setVisibility(View.GONE);
            }

            // Enabled rows keep the layout's default colors.
            if(!param.enabled)
            {
                captionTextView.setTextColor(Color.GRAY);
                valueTextView.setTextColor(Color.GRAY);
                hintTextView.setTextColor(Color.GRAY);
            }

            return viewLayout;
        }
    }

}
