/*
 * Turns a plain list of strings into list rows. Each getView call inflates the given layout and
 * writes the string at that position into the view with id itemTextView, which the layout has to
 * contain.
 */
package ru.brivoria.merc119util.ui.report;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;

import ru.brivoria.merc119util.R;

public class ReportItemSimpleArrayAdapter extends ArrayAdapter<String>
{
    private Context mContext;
    private ArrayList<String> mObjectList;
    private LayoutInflater mInflater;
    private int mLayout;

    /**
     * Reassigned on each getView call and refers only to the last row built.
     */
    private TextView mItemTextView;


    public ReportItemSimpleArrayAdapter(Context context, int repItemLayout, ArrayList<String> objects)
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
            // Inflates a new row on each call, and convertView is not used.
            rowView = mInflater.inflate(mLayout, parent, false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        mItemTextView = rowView.findViewById(R.id.itemTextView);
        mItemTextView.setText(mObjectList.get(position));

        return rowView;
    }

}
