/*
 * Builds the start-page list of devices plus an entry for adding one. A row whose port is zero or
 * more is a device; it shows its name, plus an extra line with the ip and, when present, the
 * factory number. A negative port marks the add entry, which shows only a plus icon and the name.
 * The row at selectedIndex gets a check icon and teal colours, while other rows are drawn in plain
 * white or black; each colour and icon variant is picked by CommonHelper.isDarkMode.
 */
package ru.brivoria.merc119util.ui.start_page;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import java.util.ArrayList;

import ru.brivoria.merc119util.CommonHelper;
import ru.brivoria.merc119util.R;
import ru.brivoria.merc119util.fr.KKTProps;

public class KKTListAdapter extends ArrayAdapter<KKTProps>
{
    private Context mContext;
    private ArrayList<KKTProps> mObjectList;
    private LayoutInflater mInflater;
    private int mLayout;

    private ConstraintLayout mConstraintLayout;
    private TextView mNameTextView;
    private TextView mExtTextView;
    private ImageView mImageView;
    private ImageView mCbImageView;

    /**
     * Set by the owner and 0 by default, so the first row is highlighted until it is changed; rows
     * only show a new value once they are redrawn.
     */
    public int selectedIndex;

    public KKTListAdapter(Context context, int kkt_item_layout, ArrayList<KKTProps> objects)
    {
        super(context, kkt_item_layout, objects);

        mContext=context;
        mObjectList=objects;
        mLayout = kkt_item_layout;
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    @NonNull
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent)
    {
        View rowView = null;
        try {
            // A new row is inflated on each call, so every branch below sets the colours and
            // visibilities its row needs.
            rowView = mInflater.inflate(mLayout, parent, false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        mConstraintLayout = rowView.findViewById(R.id.constraintLayout);
        mNameTextView = rowView.findViewById(R.id.nameTextView);
        mNameTextView.setText(mObjectList.get(position).name);

        mExtTextView = rowView.findViewById(R.id.extTextView);
        String kktExt = mObjectList.get(position).ip;

        // When fact_num is non-empty the extra line reads the ip, then ", №" and the number; for
        // fact_num "123" it ends in ", №123". fact_num must not be null, or isEmpty throws.
        if (!mObjectList.get(position).fact_num.isEmpty())
            kktExt += ", \u2116" + mObjectList.get(position).fact_num;
        mExtTextView.setText(kktExt);

        mImageView = rowView.findViewById(R.id.imageView);
        mCbImageView = rowView.findViewById(R.id.cbImageView);

        // The sign of port alone decides between a device row and the add row.
        if (mObjectList.get(position).port >=0) { //обычная ККТ

            if (position == selectedIndex) { //выбранная ККТ

                mCbImageView.setVisibility(View.VISIBLE);

                // Dark mode uses the teal_200 colour and drawables, and light mode uses teal_700,
                // for both text lines and both icons.
                if (CommonHelper.isDarkMode(this.getContext())) {
                    mNameTextView.setTextColor(this.getContext().getResources().getColor(R.color.teal_200, this.getContext().getTheme()));
                    mExtTextView.setTextColor(this.getContext().getResources().getColor(R.color.teal_200, this.getContext().getTheme()));
                    mImageView.setImageResource(R.drawable.cash_reg_teal_200);
                    mCbImageView.setImageResource(R.drawable.check_circle_teal_200);
                } else {
                    mNameTextView.setTextColor(this.getContext().getResources().getColor(R.color.teal_700, this.getContext().getTheme()));
                    mExtTextView.setTextColor(this.getContext().getResources().getColor(R.color.teal_700, this.getContext().getTheme()));
                    mImageView.setImageResource(R.drawable.cash_reg_teal_700);
                    mCbImageView.setImageResource(R.drawable.check_circle_teal_700);
                }
            } else {

                mCbImageView.setVisibility(View.GONE);

                // Unselected devices use white text and icons in dark mode and black ones in light
                // mode, and the check icon is hidden.
                if (CommonHelper.isDarkMode(this.getContext())) {
                    mNameTextView.setTextColor(Color.WHITE);
                    mExtTextView.setTextColor(Color.WHITE);
                    mImageView.setImageResource(R.drawable.cash_reg_white);
                } else {
                    mNameTextView.setTextColor(Color.BLACK);
                    mExtTextView.setTextColor(Color.BLACK);
                    mImageView.setImageResource(R.drawable.cash_reg_black);
                }
            }
            mExtTextView.setVisibility(View.VISIBLE);
            // setPadding takes pixels, so device rows get 16 pixels above and below and the add
            // row below gets 32.
            mConstraintLayout.setPadding(0, 16, 0, 16);
        }
        else { //элемент «добавить ККТ»

            if (CommonHelper.isDarkMode(this.getContext())) {
                mImageView.setImageResource(R.drawable.baseline_add_24_white);
                mNameTextView.setTextColor(Color.WHITE);
            } else {
                mImageView.setImageResource(R.drawable.baseline_add_24_black);
                mNameTextView.setTextColor(Color.BLACK);
            }

            // The add row hides the check icon and the extra line, so only its icon and name
            // remain.
            mCbImageView.setVisibility(View.GONE);
            mExtTextView.setVisibility(View.GONE);
            mConstraintLayout.setPadding(0, 32, 0, 32);
        }

        return rowView;
    }
}
