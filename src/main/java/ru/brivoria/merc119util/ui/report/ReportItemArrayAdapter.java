/*
 * Turns ReportItem objects into list rows. Each getView call inflates the given layout, writes the
 * item's name and value into its two text views, and for name-only items hides the value and may
 * bold the name. The list passed to the constructor is read directly, so changes to it appear
 * after notifyDataSetChanged.
 */
package ru.brivoria.merc119util.ui.report;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;

import ru.brivoria.merc119util.R;

public class ReportItemArrayAdapter extends ArrayAdapter<ReportItem>
{
    private Context mContext;
    private ArrayList<ReportItem> mObjectList;
    private LayoutInflater mInflater;
    private int mLayout;

    /**
     * Reassigned on each getView call, so they only ever refer to the last row built.
     */
    private TextView mParamTextView;
    private TextView mValueTextView;

    public ReportItemArrayAdapter(Context context, int repItemLayout, ArrayList<ReportItem> objects)
    {
        super(context, repItemLayout, objects);
        mContext = context;
        mObjectList = objects;
        mLayout = repItemLayout;
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    @NonNull
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent)
    {
        View rowView = null;

        try {
            // A new row is inflated on every call and convertView is not used, so no state from an
            // earlier row carries over.
            rowView = mInflater.inflate(mLayout, parent, false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        mParamTextView = rowView.findViewById(R.id.repItemNameTextView);
        mValueTextView = rowView.findViewById(R.id.repItemValueTextView);

        mParamTextView.setText(mObjectList.get(position).getName());
        mValueTextView.setText(mObjectList.get(position).getValue());

        if (mObjectList.get(position).getViewOnlyName()) {

            mValueTextView.setVisibility(View.GONE);

            if (mObjectList.get(position).getBoldOnlyName()) {
                // Bold is added on top of the row's current typeface.
                mParamTextView.setTypeface(mParamTextView.getTypeface(), Typeface.BOLD);
            }

        }
        else{
            // Ordinary rows keep the value text view visible.
            mValueTextView.setVisibility(View.VISIBLE);
        }

        return rowView;
    }

}
