/*
 * Shows a list of text items, each with an icon chosen only by its position. getView inflates the
 * given layout, writes the string at that position, and picks a drawable for positions 0 to 5. It
 * uses the white variant when CommonHelper reports dark mode. Because the icon does not follow the
 * text, the caller must order the strings to match these six positions.
 */
package ru.brivoria.merc119util.ui.kkt_params;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import ru.brivoria.merc119util.CommonHelper;
import ru.brivoria.merc119util.R;

public class KKTParamsArrayAdapter extends ArrayAdapter<String> {
    private Context mContext;
    private LayoutInflater mInflater;
    private int mLayout;
    /**
     * Read by position in getView; the row texts come from this list, but the icons do not.
     */
    private ArrayList<String> mObjectList;
    private TextView mItemTextView;
    private ImageView mImageView;

    public KKTParamsArrayAdapter(Context context, int resource, ArrayList<String> objects) {
        super(context, resource, objects);
        this.mContext = context;
        this.mObjectList = objects;
        this.mLayout = resource;
        this.mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        try {
            // Inflates a new row on every call instead of reusing convertView.
            view = mInflater.inflate(mLayout, parent, false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        mItemTextView = view.findViewById(R.id.itemTextView);
        mItemTextView.setText(mObjectList.get(position));
        mImageView = view.findViewById(R.id.imageView);
        // Positions 0 to 5 each have a fixed pair of icons. Position 6 or higher gets no image
        // set, so whatever the inflated layout defines is shown.
        if (position == 0) {
            // Dark-mode rows use the drawables with the _white suffix, and light-mode rows use the
            // unsuffixed ones.
            if (CommonHelper.isDarkMode(getContext())) {
                mImageView.setImageResource(R.drawable.baseline_checklist_24_white);
            } else {
                mImageView.setImageResource(R.drawable.baseline_checklist_24);
            }
        } else if (position == 1) {
            if (CommonHelper.isDarkMode(getContext())) {
                mImageView.setImageResource(R.drawable.outline_receipt_long_24_white);
            } else {
                mImageView.setImageResource(R.drawable.outline_receipt_long_24);
            }
        } else if (position == 2) {
            if (CommonHelper.isDarkMode(getContext())) {
                mImageView.setImageResource(R.drawable.baseline_manage_accounts_24_white);
            } else {
                mImageView.setImageResource(R.drawable.baseline_manage_accounts_24);
            }
        } else if (position == 3) {
            if (CommonHelper.isDarkMode(getContext())) {
                mImageView.setImageResource(R.drawable.baseline_cell_wifi_24_white);
            } else {
                mImageView.setImageResource(R.drawable.baseline_cell_wifi_24);
            }
        } else if (position == 4) {
            if (CommonHelper.isDarkMode(getContext())) {
                mImageView.setImageResource(R.drawable.baseline_settings_input_component_24_white);
            } else {
                mImageView.setImageResource(R.drawable.baseline_settings_input_component_24);
            }
        } else if (position == 5) {
            if (CommonHelper.isDarkMode(getContext())) {
                mImageView.setImageResource(R.drawable.outline_cloud_done_24_white);
            } else {
                mImageView.setImageResource(R.drawable.outline_cloud_done_24);
            }
        }
        return view;
    }

}
