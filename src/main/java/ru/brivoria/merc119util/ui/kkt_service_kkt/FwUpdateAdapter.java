/*
 * Feeds a single-row list that shows the firmware file picked for the KKT update. getCount always
 * reports one row, and getParameter builds that row's Parameter afresh from FwUpdateParams on each
 * call, so the row reflects the current uri, name, date and size. getView inflates one of three
 * layouts depending on the Parameter's visible and isHeader flags. It fills the texts and wires
 * the optional clear and add icons to the public listener fields. Those listeners receive the
 * whole row view and the position.
 */
package ru.brivoria.merc119util.ui.kkt_service_kkt;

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
import ru.brivoria.merc119util.fr.FwUpdateParams;

public class FwUpdateAdapter extends BaseAdapter {

    Context mContext;
    /**
     * Read again on every getParameter call, so changes show once the list redraws the row.
     */
    FwUpdateParams mData;

    public interface AddButtonClickListener {
        void onClick(View view, int position);
    }

    /**
     * When null, taps on the add icon are ignored; the same applies to onClearButtonClickListener.
     */
    public AddButtonClickListener
            onAddButtonClickListener = null;

    public interface ClearButtonClickListener {
        void onClick(View view, int position);
    }

    public ClearButtonClickListener
            onClearButtonClickListener = null;

    /**
     * Display description of one row; getParameter creates a new one each time and getView only
     * reads it.
     */
    public class Parameter {
        public boolean isHeader = false; //Признак - заголовок
        public boolean isExpanded = false; //Признак - раскрыт
        public String name = "";             //Имя параметра
        public String caption = "";          //Отображаемое имя параметра
        public String value = "";              //Значение параметра
        public String hint = "";             //Подсказка
        public boolean visible = true;       //Видимость
        public boolean enabled = true;       //Доступность для ввода
        public boolean clearButtonVisible = false; //Отображать кнопку очистки
        public boolean addButtonVisible = false; //Отображать кнопку добавить
    }

    public FwUpdateAdapter(Context mContext, FwUpdateParams data) {
        this.mContext = mContext;
        mData = data;
    }

    @Override
    public int getCount() {
        // Fixed at one row; getParameter fills only position 0.
        return 1;
    }

    @Override
    public Object getItem(int i) {
        return getParameter(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // The recycled view argument is not used; a new row is inflated on every call.
        Parameter parameter = getParameter(i);

        LayoutInflater inflater = LayoutInflater.from(mContext);
        View list_item;
        // Hidden rows get an empty layout, header rows the header layout, and every other row the
        // value layout.
        if (parameter.visible) {
            if (parameter.isHeader) {
                list_item = inflater.inflate(R.layout.param_header, viewGroup, false);
                TextView label = (TextView) list_item.findViewById(R.id.paramHeaderTextView);
                label.setText(parameter.caption);
                ImageView image = (ImageView) list_item.findViewById(R.id.paramHeaderImageView);
                View divider = list_item.findViewById(R.id.divider_hv);
                // Expanded headers show a down arrow and hide the divider; collapsed ones show a
                // right arrow with the divider visible.
                if (parameter.isExpanded) {
                    image.setImageResource(R.drawable.arrow_down_24_gray);
                    divider.setVisibility(View.INVISIBLE);
                } else {
                    image.setImageResource(R.drawable.arrow_right_24_gray);
                    divider.setVisibility(View.VISIBLE);
                }
            } else {
                list_item = inflater.inflate(R.layout.param_value_v, viewGroup, false);
                TextView paramName = (TextView) list_item.findViewById(R.id.paramNameTextView);
                paramName.setText(parameter.caption);

                TextView paramValue = (TextView) list_item.findViewById(R.id.paramValueTextView);
                paramValue.setText(parameter.value);

                TextView hintTextView = (TextView) list_item.findViewById(R.id.hintTextView);
                // An empty hint uses GONE, so the hint takes no space in the row.
                if (!parameter.hint.isEmpty()) {
                    hintTextView.setVisibility(View.VISIBLE);
                    hintTextView.setText(parameter.hint);
                } else {
                    hintTextView.setVisibility(View.GONE);
                }

                ImageView clearImageView = (ImageView) list_item.findViewById(R.id.clearValueImageView);
                // The clear icon needs both the flag and a value other than "-"; for example, a
                // value of "-" hides it even when clearButtonVisible is true.
                if (parameter.clearButtonVisible && !parameter.value.equals("-")) {
                    clearImageView.setVisibility(View.VISIBLE);
                    clearImageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (onClearButtonClickListener != null) {
                                // The row view and position i are captured when the row is built,
                                // so the callback reports the row rather than the icon.
                                onClearButtonClickListener.onClick(list_item, i);
                            }
                        }
                    });
                } else {
                    clearImageView.setVisibility(View.GONE);
                }

                ImageView addImageView = (ImageView) list_item.findViewById(R.id.addValueImageView);
                if (parameter.addButtonVisible) {
                    addImageView.setVisibility(View.VISIBLE);
                    addImageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (onAddButtonClickListener != null) {
                                onAddButtonClickListener.onClick(list_item, i);
                            }
                        }
                    });
                } else {
                    addImageView.setVisibility(View.GONE);
                }

                // Only graying is applied; enabled rows keep the layout's default colours because
                // each row is freshly inflated.
                if (!parameter.enabled) {
                    paramName.setTextColor(Color.GRAY);
                    paramValue.setTextColor(Color.GRAY);
                    hintTextView.setTextColor(Color.GRAY);
                }
            }
        } else {
            list_item = inflater.inflate(R.layout.param_value_empty, viewGroup, false);
        }
        return list_item;
    }
    ///////////////////////////////////////////////////////////////////////////////////////////////
    ////  Заполнение параметров и групп
    ///////////////////////////////////////////////////////////////////////////////////////////////
    public Parameter getParameter(int parNo) {
        // For any position other than 0 the defaults remain: visible, not a header, empty texts.
        Parameter parameter = new Parameter();
        if (parNo == 0) {
            parameter.isHeader = false;
            parameter.name = "fileName";
            parameter.caption = "Файл ПО ККТ 119RU300.bin";
            // A non-null uri counts as a chosen file; only then are fileName, fileDate and
            // fileSize read.
            if (mData.uri != null) {
                parameter.value = mData.fileName;
                // The date uses the device locale's month names. For fileSize 524288, the hint
                // ends ",  524288 байт,  Файл BIN", with the doubled spaces coming from the
                // concatenated literals.
                parameter.hint = new SimpleDateFormat( "dd MMMM yyyy").format(mData.fileDate)
                        + ",  "
                        + Long.toString(mData.fileSize)
                        + " байт, "
                        + " Файл BIN";
            } else {
                // Placeholder value and a hint prompting the user to tap and choose a file.
                parameter.value = "<не указан>";
                parameter.hint = "Нажмите для выбора файла";
            }
            parameter.visible = true;
        }
        return parameter;
    }



}
