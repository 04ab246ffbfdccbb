/*
 * Binds the fragm_kkt_info layout, which has no buttons, only a label, a progress bar and one list
 * view. inflate builds the tree and bind looks up those three children by id. bind throws at the
 * first missing child, so a returned binding holds all three views.
 */
package ru.brivoria.merc119util.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.brivoria.merc119util.R;

public final class FragmKktInfoBinding implements ViewBinding {
    /**
     * Root of the layout as passed to bind; getRoot returns this instance, which bind requires to
     * be a ConstraintLayout.
     */
    private final ConstraintLayout rootView;

    public final TextView procTextLabel;

    public final ProgressBar progressBar;

    public final ListView reportListView;

    private FragmKktInfoBinding(ConstraintLayout rootView, TextView procTextLabel,
                                ProgressBar progressBar, ListView reportListView) {
        this.rootView = rootView;
        this.procTextLabel = procTextLabel;
        this.progressBar = progressBar;
        this.reportListView = reportListView;
    }

    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Uses a null parent and no attaching, so the root carries no parent-derived layout params.
     */
    public static FragmKktInfoBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static FragmKktInfoBinding inflate(LayoutInflater inflater,
                                              ViewGroup parent, boolean attachToParent) {
        // false keeps the returned view as the layout root; attaching, when asked for, is done
        // below and needs a non-null parent.
        View root = inflater.inflate(R.layout.fragm_kkt_info, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static FragmKktInfoBinding bind(View rootView) {
        // Declared outside the block so that, after a break, it names the lookup that failed.
        int id;
        missingId:
        {
            // Checked in this order; if both the label and the progress bar are missing, only
            // proc_text_label is reported.
            id = R.id.proc_text_label;
            TextView procTextLabel = ViewBindings.findChildViewById(rootView, id);
            if (procTextLabel == null) {
                break missingId;
            }

            id = R.id.progressBar;
            ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
            if (progressBar == null) {
                break missingId;
            }

            id = R.id.reportListView;
            ListView reportListView = ViewBindings.findChildViewById(rootView, id);
            if (reportListView == null) {
                break missingId;
            }

            // Reached only with all three views found; the cast fails with ClassCastException for
            // a root of another type.
            return new FragmKktInfoBinding((ConstraintLayout) rootView, procTextLabel, progressBar, reportListView);
        }
        // getResourceName turns the int id into a name of the form package:id/progressBar, for
        // example, when the progress bar was the first view not found.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
