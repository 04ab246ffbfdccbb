/*
 * Presents one CheckMarkParams object as a fixed nine-row list: a collapsible header followed by
 * eight parameter rows. getParameter maps each position to a freshly built Parameter whose
 * caption, value, hint, visibility and enabled state come from the data and from
 * commonParamsExpanded, and getView turns that description into a view. Rows that should not show
 * are still counted and rendered as an empty layout, so positions never shift. Taps on the camera
 * icon of the mark-code row go to onCamButtonClickListener.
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
import ru.brivoria.merc119util.fr.CheckMarkParams;
import ru.brivoria.merc119util.fr.MeasureUnit;
import ru.brivoria.merc119util.fr.PlannedStatus;

public class CheckMarkParamsListViewAdapter extends BaseAdapter {
    /**
     * Shared by every row: the header draws its arrow from it, and rows 1 to 8 are hidden when it
     * is false. A change shows only once the list asks for its views again.
     */
    public boolean commonParamsExpanded = true;

    Context mContext;
    CheckMarkParams mData;

    public CheckMarkParamsListViewAdapter(Context c, CheckMarkParams data) {
        mContext = c;
        mData = data;
    }

    /**
     * Fixed at 9 whatever the data holds. Hidden rows are rendered as an empty layout instead of
     * being dropped, so positions 0 to 8 always map to the same parameter.
     */
    @Override
    public int getCount() {
        return 9;
    }

    @Override
    public Object getItem(int position) {
        return getParameter(position);
    }

    /**
     * Using the position as the id works because the set of rows never changes.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    public interface CamButtonClickListener {
        void onClick(View v, int position);
    }

    /**
     * Receives the whole row view, not the icon, plus the position. Only position 1, the mark
     * code, sets camButtonVisible, so that is the only position passed.
     */
    public CamButtonClickListener onCamButtonClickListener = null;

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new Parameter and a new view are produced on every call and convertView is ignored, so
        // no state, such as the gray text of a disabled row, can carry over to another row.
        final Parameter parameter = getParameter(position);

        LayoutInflater inflater = LayoutInflater.from(mContext);

        if (!parameter.visible) {
            return inflater.inflate(R.layout.param_value_empty, parent, false);
        } else if (parameter.isHeader) {
            View view = inflater.inflate(R.layout.param_header, parent, false);

            TextView textView = view.findViewById(R.id.paramHeaderTextView);
            textView.setText(parameter.caption);

            ImageView imageView = view.findViewById(R.id.paramHeaderImageView);

            View divider = view.findViewById(R.id.divider_hv);

            if (parameter.isExpanded) {
                imageView.setImageResource(R.drawable.arrow_down_24_gray);
                divider.setVisibility(View.INVISIBLE);
            } else {
                imageView.setImageResource(R.drawable.arrow_right_24_gray);
                divider.setVisibility(View.VISIBLE);
            }

            return view;
        } else {
            View view = inflater.inflate(R.layout.param_value_v_cam, parent, false);

            TextView textViewName = view.findViewById(R.id.paramNameTextView);
            textViewName.setText(parameter.caption);

            TextView textViewValue = view.findViewById(R.id.paramValueTextView);
            textViewValue.setText(parameter.value);

            TextView textViewHint = view.findViewById(R.id.hintTextView);
            // hint is never null for rows built by getParameter, which default it to an empty
            // string. An empty hint removes the hint line with GONE, so it takes no space.
            if (!parameter.hint.isEmpty()) {
                textViewHint.setVisibility(View.VISIBLE);
                textViewHint.setText(parameter.hint);
            } else {
                textViewHint.setVisibility(View.GONE);
            }

            ImageView imageViewCam = view.findViewById(R.id.camImageView);
            if (parameter.camButtonVisible) {
                imageViewCam.setVisibility(View.VISIBLE);
                imageViewCam.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (onCamButtonClickListener != null) {
                                    onCamButtonClickListener.onClick(view, position);
                                }
                            }
                        }
                );
            } else {
                imageViewCam.setVisibility(View.GONE);
            }

            // Disabling only grays the three texts. The camera icon, when shown, still responds to
            // taps.
            if (!parameter.enabled) {
                textViewName.setTextColor(Color.GRAY);
                textViewValue.setTextColor(Color.GRAY);
                textViewHint.setTextColor(Color.GRAY);
            }

            return view;
        }
    }

    /**
     * Plain description of one row, rebuilt on every request. name is not used by getView; caption
     * is the label that is shown.
     */
    public class Parameter {
        public boolean isHeader = false;
        public boolean isExpanded = false;
        public String name = "";
        public String caption = "";
        public String value = "";
        public boolean visible = true;
        public boolean enabled = true;
        public boolean camButtonVisible = false;
        public String hint = "";
    }

    /**
     * Positions outside 0 to 8 match no branch and return the defaults: a visible, enabled,
     * non-header row with empty texts.
     */
    public Parameter getParameter(int position) {
        Parameter result = new Parameter();

        if (position == 0) {
            result.isHeader = true;
            result.isExpanded = commonParamsExpanded;
            result.name = "CommonHeader";
            result.caption = "Параметры марки";
            result.value = "";
            result.visible = true;
        } else if (position == 1) {
            result.isHeader = false;
            result.isExpanded = false;
            result.name = "marcCode";
            result.caption = "Код марки";
            result.hint = "Тег 2000. Текст, где GS1 = <0x1D>.\nМожно вводить со сканера ШК.";
            // An empty mark code is shown as "-" so the value line is never blank.
            if (mData.marcCode.isEmpty()) {
                result.value = "-";
            } else {
                result.value = mData.marcCode;
            }
            result.visible = commonParamsExpanded;
            result.camButtonVisible = true;
        } else if (position == 2) {
            result.isHeader = false;
            result.isExpanded = false;
            result.name = "plannedStatus";
            result.caption = "Планируемый статус товара";
            result.hint = "Тег 2003";
            result.value = PlannedStatus.getNameByCode(mData.plannedStatus, true);
            result.visible = commonParamsExpanded;
        } else if (position == 3) {
            result.isHeader = false;
            result.isExpanded = false;
            result.name = "measureUnit";
            result.caption = "Мера количества";
            result.hint = "Тег 2108";
            result.value = MeasureUnit.getNameByCode(mData.measureUnit, true);
            result.visible = commonParamsExpanded;
            // Editable only when plannedStatus is 2 or 4. In every other case the row stays
            // visible but is grayed.
            result.enabled = mData.plannedStatus == 2 || mData.plannedStatus == 4;
        } else if (position == 4) {
            result.isHeader = false;
            result.isExpanded = false;
            result.name = "qty";
            result.caption = "Количество";
            result.hint = "Тег 1023";
            // The pattern drops trailing zeros and keeps at most three decimals: 3.0 shows as "3",
            // and 1.25 as "1.25".
            result.value = new DecimalFormat("0.###").format(mData.qty);
            // Shown for two combinations: status 2 or 4 with a nonzero measureUnit, where it is
            // also enabled, and status 1, 3 or 255 with measureUnit 0, where it is grayed. For
            // example, status 1 with unit 0 shows a gray quantity, and status 2 with unit 0 hides
            // it and shows rows 5 and 6 instead.
            result.visible = commonParamsExpanded && (
                            ((mData.plannedStatus == 2 || mData.plannedStatus == 4) && mData.measureUnit != 0) ||
                            ((mData.plannedStatus == 1 || mData.plannedStatus == 3 || mData.plannedStatus == 255) && mData.measureUnit == 0)
            );
            result.enabled = (mData.plannedStatus == 2 || mData.plannedStatus == 4) && mData.measureUnit != 0;
        } else if (position == 5) {
            result.isHeader = false;
            result.isExpanded = false;
            result.name = "partNumerator";
            result.caption = "Числитель дроби";
            result.hint = "Тег 1292";
            result.value = Integer.toString(mData.partNumerator);
            // Visible exactly when status is 2 or 4 and measureUnit is 0, the case where the
            // quantity row is hidden. Row 6 uses the same condition, so numerator and denominator
            // appear and disappear together.
            result.visible = commonParamsExpanded && (
                    (mData.plannedStatus == 2 || mData.plannedStatus == 4) && mData.measureUnit == 0
            );
        } else if (position == 6) {
            result.isHeader = false;
            result.isExpanded = false;
            result.name = "partDenominator";
            result.caption = "Знаменатель дроби";
            result.hint = "Тег 1292";
            result.value = Integer.toString(mData.partDenominator);
            result.visible = commonParamsExpanded && (
                    (mData.plannedStatus == 2 || mData.plannedStatus == 4) && mData.measureUnit == 0
            );
        } else if (position == 7) {
            result.isHeader = false;
            result.isExpanded = false;
            result.name = "processingMode";
            result.caption = "Режим обработки кода";
            result.hint = "Тег 2102";
            result.value = Integer.toString(mData.processingMode);
            result.visible = commonParamsExpanded;
            // Always grayed, and it shows the raw integer code rather than a name.
            result.enabled = false;
        } else if (position == 8) {
            result.isHeader = false;
            result.isExpanded = false;
            result.name = "timeout";
            result.caption = "Время ожидания ответа от сервера ОИСМ, сек.";
            result.hint = "0 - не отправлять запрос на сервер";
            result.value = Integer.toString(mData.timeout);
            result.visible = commonParamsExpanded;
            result.enabled = true;
        }

        return result;
    }
}
