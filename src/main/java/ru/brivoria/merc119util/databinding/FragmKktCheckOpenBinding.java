/*
 * Ties the fragm_kkt_check_open layout to typed fields for its back and open-check buttons, two
 * list views, a label and a progress bar. Inflating creates the tree, then bind resolves each
 * child by id. bind stops with an exception at the first child it cannot find. The fields are set
 * once in the private constructor, and only after every lookup has succeeded.
 */
package ru.brivoria.merc119util.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.brivoria.merc119util.R;

public final class FragmKktCheckOpenBinding implements ViewBinding {
    /**
     * Layout root handed to bind; getRoot returns it unchanged, and bind requires it to be a
     * ConstraintLayout.
     */
    private final ConstraintLayout rootView;

    public final Button backButton;

    public final Button openCheckButton;

    public final ListView paramsListView;

    public final TextView procTextLabel;

    public final ProgressBar progressBar;

    public final ListView reportListView;

    private FragmKktCheckOpenBinding(ConstraintLayout rootView, Button backButton,
                                     Button openCheckButton, ListView paramsListView,
                                     TextView procTextLabel, ProgressBar progressBar, ListView reportListView) {
        this.rootView = rootView;
        this.backButton = backButton;
        this.openCheckButton = openCheckButton;
        this.paramsListView = paramsListView;
        this.procTextLabel = procTextLabel;
        this.progressBar = progressBar;
        this.reportListView = reportListView;
    }

    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * No-parent variant: forwards null and false, so the root is created without parent layout
     * params and left unattached.
     */
    public static FragmKktCheckOpenBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static FragmKktCheckOpenBinding inflate(LayoutInflater inflater,
                                                   ViewGroup parent, boolean attachToParent) {
        // Passing false keeps the inflater from attaching, so the layout root is what comes back;
        // the parent, if any, serves only to build its layout params.
        View root = inflater.inflate(R.layout.fragm_kkt_check_open, parent, false);
        // A true attachToParent with a null parent fails here, because addView is called on parent
        // directly.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static FragmKktCheckOpenBinding bind(View rootView) {
        // Lives outside the labeled block so the id being looked up when a break happens is still
        // available to build the error text.
        int id;
        missingId:
        {
            // The order of these lookups sets which view is reported: the first missing one breaks
            // out, and any later gaps are not checked.
            id = R.id.back_button;
            Button backButton = ViewBindings.findChildViewById(rootView, id);
            if (backButton == null) {
                break missingId;
            }

            id = R.id.open_check_button;
            Button openCheckButton = ViewBindings.findChildViewById(rootView, id);
            if (openCheckButton == null) {
                break missingId;
            }

            id = R.id.paramsListView;
            ListView paramsListView = ViewBindings.findChildViewById(rootView, id);
            if (paramsListView == null) {
                break missingId;
            }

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

            // Runs only when none of the six lookups broke out; a layout root of another type
            // makes the cast throw ClassCastException.
            return new FragmKktCheckOpenBinding((ConstraintLayout) rootView, backButton, openCheckButton,
                    paramsListView, procTextLabel, progressBar, reportListView);
        }
        // Example: if back_button exists but open_check_button does not, id holds
        // R.id.open_check_button, and getResourceName turns it into a name of the form
        // package:id/open_check_button.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
