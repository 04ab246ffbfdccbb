/*
 * Supplies rows for a list of strings: each row shows the string at its position and, for the
 * first two positions, a lock or lock-reset icon in a white or black variant chosen by
 * CommonHelper.isDarkMode.
 */
package ru.brivoria.merc119util.ui.kkt_service_fn;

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

public class KKTServiceFnArrayAdapter extends ArrayAdapter<String> {

    private Context mContext;
    private ArrayList<String> mObjectList;
    private int mLayout;
    /**
     * These row view fields are overwritten on every getView call and refer only to the last row
     * built.
     */
    private TextView mItemTextView;
    private ImageView mImageView;
    private ImageView mArrowImageView;
    private LayoutInflater mInflater;


    public KKTServiceFnArrayAdapter(Context context, int layout, ArrayList<String> objectList) {
        super(context, layout, objectList);
        mContext = context;
        mObjectList = objectList;
        mLayout = layout;
        mInflater = LayoutInflater.from(context);
    }


    @NonNull
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = null;
        try {
            // A fresh row is inflated on each call; convertView is never reused.
            view = mInflater.inflate(mLayout, parent, false);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        mItemTextView = (TextView)view.findViewById(R.id.itemTextView);
        mItemTextView.setText(mObjectList.get(position));
        mImageView = (ImageView)view.findViewById(R.id.imageView);
        mArrowImageView = (ImageView)view.findViewById(R.id.arrowImageView);

        // Rows after index 1 keep whatever image the layout defines.
        if (position==0) {
            if (CommonHelper.isDarkMode(getContext()))
                mImageView.setImageResource(R.drawable.outline_lock_24_white);
            else
                mImageView.setImageResource(R.drawable.outline_lock_24_black);
        }
        else if (position==1) {
            if (CommonHelper.isDarkMode(getContext()))
                mImageView.setImageResource(R.drawable.lock_reset_24_white);
            else
                mImageView.setImageResource(R.drawable.lock_reset_24_black);
        }

        return view;
    }
}
