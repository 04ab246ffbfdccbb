/*
 * An ArrayAdapter that shows a list of string labels for the KKT service screens, one row per
 * label. getView inflates a new row from the given layout for each call and sets the label from
 * the list. It picks the icon by position: positions 0 to 8 each get a fixed drawable in a white
 * or black variant, chosen by CommonHelper.isDarkMode. Any later position hides the icon.
 */
package ru.brivoria.merc119util.ui.kkt_service_kkt;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.ArrayList;

import ru.brivoria.merc119util.CommonHelper;
import ru.brivoria.merc119util.R;

public class KKTServiceKktAdapter extends ArrayAdapter<String> {

    private Context mContext;
    private int mLayout;
    private LayoutInflater mInflater;
    /**
     * The same list given to super, so getView reads labels by position directly from it.
     */
    private ArrayList<String> mObjectList;
    /**
     * These three view fields are overwritten on every getView call and only ever refer to the row
     * built last.
     */
    private TextView mItemTextView;
    private ImageView mImageView;
    private ImageView mArrowImageView;


    public KKTServiceKktAdapter(Context context, int resource, ArrayList<String> list) {
        super(context, resource, list);

        this.mContext = context;
        this.mObjectList = list;
        this.mLayout = resource;
        this.mInflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public View getView(final int position, View convertView, @NonNull ViewGroup parent)
    {
        View mItemView = null;
        try
        {
            // A new row is inflated on every call and convertView is never reused, so settings
            // such as a hidden icon never carry over to another row.
            mItemView = mInflater.inflate(this.mLayout, parent, false);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // отображение элемента списка
        mItemTextView = (TextView) mItemView.findViewById(R.id.itemTextView);
        mItemTextView.setText(mObjectList.get(position));
        mImageView = (ImageView) mItemView.findViewById(R.id.imageView);
        // The arrow view is looked up but not changed here, so it keeps whatever the layout
        // defines.
        mArrowImageView = (ImageView) mItemView.findViewById(R.id.arrowImageView);

        // The row index picks the icon, so reordering the label list changes which icon each label
        // gets; the list and this chain must be kept in step.
        if (position == 0) {
            if (CommonHelper.isDarkMode(getContext()))
                mImageView.setImageResource(R.drawable.baseline_update_24_white);
            else
                mImageView.setImageResource(R.drawable.baseline_update_24_black);
        }
        else if (position == 1) {
            if (CommonHelper.isDarkMode(getContext()))
                mImageView.setImageResource(R.drawable.download_2_white);
            else
                mImageView.setImageResource(R.drawable.download_2_black);
        }
        else if (position == 2) {
            if (CommonHelper.isDarkMode(getContext()))
                mImageView.setImageResource(R.drawable.baseline_wifi_24_white);
            else
                mImageView.setImageResource(R.drawable.baseline_wifi_24_black);
        }
        else if (position == 3) {
            if (CommonHelper.isDarkMode(getContext()))
                mImageView.setImageResource(R.drawable.outline_account_circle_24_white);
            else
                mImageView.setImageResource(R.drawable.outline_account_circle_24_black);
        }
        else if (position == 4) {
            if (CommonHelper.isDarkMode(getContext()))
                mImageView.setImageResource(R.drawable.number_circle_white);
            else
                mImageView.setImageResource(R.drawable.number_circle_black);
        }
        else if (position == 5) {
            if (CommonHelper.isDarkMode(getContext()))
                mImageView.setImageResource(R.drawable.scan_white);
            else
                mImageView.setImageResource(R.drawable.scan_black);
        }
        else if (position == 6) {
            if (CommonHelper.isDarkMode(getContext()))
                mImageView.setImageResource(R.drawable.volume_up_24_white);
            else
                mImageView.setImageResource(R.drawable.volume_up_24_black);
        }
        else if (position == 7) {
            if (CommonHelper.isDarkMode(getContext()))
                mImageView.setImageResource(R.drawable.outline_lock_open_24_white);
            else
                mImageView.setImageResource(R.drawable.outline_lock_open_24_black);
        }
        else if (position == 8) {
            if (CommonHelper.isDarkMode(getContext()))
                mImageView.setImageResource(R.drawable.restart_white);
            else
                mImageView.setImageResource(R.drawable.restart_black);
        }
        else
            mImageView.setVisibility(View.GONE);

        return mItemView;
    }
}
