/*
 * Wraps the fragm_kkt_check_close layout and exposes its back and close-check buttons, two list
 * views, a label and a progress bar as typed fields. Both inflate overloads build the view tree
 * and pass its root to bind, which finds each required child by id and throws if one is absent. A
 * returned binding therefore holds non-null references to every view.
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

public final class FragmKktCheckCloseBinding implements ViewBinding {
    /**
     * Root of the inflated layout; getRoot returns this same instance, and bind requires it to be
     * a ConstraintLayout.
     */
    private final ConstraintLayout rootView;

    public final Button backButton;

    public final Button closeCheckButton;

    public final ListView paramsListView;

    public final TextView procTextLabel;

    public final ProgressBar progressBar;

    public final ListView reportListView;

    private FragmKktCheckCloseBinding(ConstraintLayout rootView, Button backButton,
                                      Button closeCheckButton, ListView paramsListView,
                                      TextView procTextLabel, ProgressBar progressBar, ListView reportListView) {
        this.rootView = rootView;
        this.backButton = backButton;
        this.closeCheckButton = closeCheckButton;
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
     * For callers without a parent: passes null and false, so the root gets no layout params from
     * a parent and is not attached anywhere.
     */
    public static FragmKktCheckCloseBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static FragmKktCheckCloseBinding inflate(LayoutInflater inflater,
                                                    ViewGroup parent, boolean attachToParent) {
        // Inflates with attachToRoot false even when attaching is requested, so the call returns
        // the layout root itself rather than the parent; a given parent only supplies the root's
        // layout params.
        View root = inflater.inflate(R.layout.fragm_kkt_check_close, parent, false);
        // When attachToParent is true, parent must be non-null, because addView is called on it
        // directly.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static FragmKktCheckCloseBinding bind(View rootView) {
        // Declared outside the labeled block so that after any break it still holds the id of the
        // lookup that failed, for the error message below.
        int id;
        missingId:
        {
            // Lookups run in this fixed order and the first absent view ends the search, so only
            // that one is reported even if later ones are missing too.
            id = R.id.back_button;
            Button backButton = ViewBindings.findChildViewById(rootView, id);
            if (backButton == null) {
                break missingId;
            }

            id = R.id.close_check_button;
            Button closeCheckButton = ViewBindings.findChildViewById(rootView, id);
            if (closeCheckButton == null) {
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

            // Reached only when all six lookups found a view; the cast throws ClassCastException
            // if the layout root is not a ConstraintLayout.
            return new FragmKktCheckCloseBinding((ConstraintLayout) rootView, backButton, closeCheckButton,
                    paramsListView, procTextLabel, progressBar, reportListView);
        }
        // Example: if back_button is found but close_check_button is not, the break leaves id as
        // R.id.close_check_button, and getResourceName turns it into a name of the form
        // package:id/close_check_button.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
