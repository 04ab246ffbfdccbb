/*
 * Draws a list of ConfigUserParams, one row each, showing the entry's login and name next to an
 * icon. An entry with num of 0 or more is drawn as a user with a person icon. A negative num marks
 * the row for adding a user: it gets a plus icon, hides the name line and has larger vertical
 * padding. Icon colour follows CommonHelper.isDarkMode.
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

import java.util.ArrayList;

import ru.brivoria.merc119util.CommonHelper;
import ru.brivoria.merc119util.R;
import ru.brivoria.merc119util.fr.ConfigUserParams;

public class KKTParamsUsersArrayAdapter extends ArrayAdapter<ConfigUserParams> {
    private Context mContext;
    private ArrayList<ConfigUserParams> mObjectList;
    private int mLayout;
    private LayoutInflater mInflater;

    /**
     * These only ever hold the views of the row most recently built. getView overwrites them every
     * time, so nothing should rely on their values between calls.
     */
    private TextView mItemTextView;
    private TextView mNameTextView;
    private ConstraintLayout mConstraintLayout;
    private ImageView mImageView;
    
    public KKTParamsUsersArrayAdapter(Context context, int layout, ArrayList<ConfigUserParams> objectList) {
        super(context, layout, objectList);

        mContext = context;
        mObjectList = objectList;
        mLayout = layout;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View rowView = null;

        try {
            rowView = mInflater.inflate(mLayout, parent, false);
        } catch (Exception ex) { ex.printStackTrace(); }

        mConstraintLayout = rowView.findViewById(R.id.constraintLayout);

        mItemTextView = rowView.findViewById(R.id.loginTextView);
        mItemTextView.setText(mObjectList.get(position).login);

        mNameTextView = rowView.findViewById(R.id.nameTextView);
        mNameTextView.setText(mObjectList.get(position).name);

        mImageView = rowView.findViewById(R.id.imageView);
        // The sign of num picks the row kind: 0 or more is a user, and a negative value is the
        // add-user row.
        if (mObjectList.get(position).num >= 0) {

            if (CommonHelper.isDarkMode(getContext())) {

                mImageView.setImageResource(R.drawable.baseline_person_24_white);

            } else {

                mImageView.setImageResource(R.drawable.baseline_person_24_black);
            }

            mNameTextView.setVisibility(View.VISIBLE);
            // setPadding works in pixels. User rows get 16 at top and bottom, while the add row
            // gets 32 to make up for its hidden name line.
            mConstraintLayout.setPadding(0,16,0,16);
        }
        else {

            // строка добавления пользователя
            if (CommonHelper.isDarkMode(getContext())) {

                mImageView.setImageResource(R.drawable.baseline_add_24_white);

            } else {

                mImageView.setImageResource(R.drawable.baseline_add_24_black);
            }

            mNameTextView.setVisibility(View.GONE);
            mConstraintLayout.setPadding(0,32,0,32);
        }

        return rowView;
    }
}
