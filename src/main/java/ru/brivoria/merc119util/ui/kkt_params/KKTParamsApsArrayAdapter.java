/*
 * Renders each ConfigAPParams of an access-point list as a row with its SSID and an icon. Entries
 * whose ip is "+" get an add icon and all others get a Wi-Fi icon. Each icon comes in a white or
 * black variant, chosen by whether CommonHelper reports dark mode.
 */
package ru.brivoria.merc119util.ui.kkt_params;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import ru.brivoria.merc119util.CommonHelper;
import ru.brivoria.merc119util.R;
import ru.brivoria.merc119util.fr.ConfigAPList;
import ru.brivoria.merc119util.fr.ConfigAPParams;

public class KKTParamsApsArrayAdapter extends ArrayAdapter<ConfigAPParams> {
    private Context mContext;
    private ConstraintLayout mConstraintLayout;
    private LayoutInflater mInflater;
    private int mLayout;
    /**
     * The same list the adapter was built with. getView reads entries from it by position, so
     * changes made by the owner show after notifyDataSetChanged.
     */
    private ConfigAPList mObjectList;
    private TextView mApNameTextView;
    private ImageView mImageView;

    public KKTParamsApsArrayAdapter(Context context, int resource, ConfigAPList objects) {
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
        mConstraintLayout = view.findViewById(R.id.constraintLayout);
        mApNameTextView = view.findViewById(R.id.apNameTextView);
        mApNameTextView.setText(mObjectList.get(position).ss_id);
        mImageView = view.findViewById(R.id.imageView);
        // An ip of "+" marks the add entry, matching the sentinel that the list's owner appends.
        if (!mObjectList.get(position).ip.equals("+")) {
            if (CommonHelper.isDarkMode(getContext())) {
                mImageView.setImageResource(R.drawable.baseline_wifi_24_white);
            } else {
                mImageView.setImageResource(R.drawable.baseline_wifi_24_black);
            }
        } else {
            if (CommonHelper.isDarkMode(getContext())) {
                mImageView.setImageResource(R.drawable.baseline_add_24_white);
            } else {
                mImageView.setImageResource(R.drawable.baseline_add_24_black);
            }
        }
        return view;
    }
}
