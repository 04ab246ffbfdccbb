/*
 * Binds the fragm_kkt_params_options layout, holding its apply and back buttons, a parameter list,
 * a label and a progress bar in final fields. The inflate overloads build the tree and hand the
 * root to bind. bind resolves the five children by id and throws at the first missing one. A
 * binding thus only exists with every view present.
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

public final class FragmKktParamsOptionsBinding implements ViewBinding {
    /**
     * Layout root passed into bind; getRoot returns this exact instance, which bind requires to be
     * a ConstraintLayout.
     */
    private final ConstraintLayout rootView;

    public final Button applyButton;

    public final Button backButton;

    public final ListView paramsListView;

    public final TextView procTextLabel;

    public final ProgressBar progressBar;

    private FragmKktParamsOptionsBinding(ConstraintLayout rootView, Button applyButton,
                                         Button backButton, ListView paramsListView,
                                         TextView procTextLabel, ProgressBar progressBar) {
        this.rootView = rootView;
        this.applyButton = applyButton;
        this.backButton = backButton;
        this.paramsListView = paramsListView;
        this.procTextLabel = procTextLabel;
        this.progressBar = progressBar;
    }

    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * No parent and no attaching: the root has no layout params from a parent and stays detached.
     */
    public static FragmKktParamsOptionsBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static FragmKktParamsOptionsBinding inflate(LayoutInflater inflater,
                                                       ViewGroup parent, boolean attachToParent) {
        // false stops the inflater from attaching, so the layout root is returned; a non-null
        // parent only supplies its layout params.
        View root = inflater.inflate(R.layout.fragm_kkt_params_options, parent, false);
        // Attaching by hand this way needs a non-null parent, as addView is called on it directly.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static FragmKktParamsOptionsBinding bind(View rootView) {
        // Declared before the labeled block so the id of the failed lookup outlives the break and
        // can be named in the exception.
        int id;
        missingId:
        {
            // Looked up first, so if it is missing it is the view reported, even when other views
            // are missing as well.
            id = R.id.apply_button;
            Button applyButton = ViewBindings.findChildViewById(rootView, id);
            if (applyButton == null) {
                break missingId;
            }

            id = R.id.back_button;
            Button backButton = ViewBindings.findChildViewById(rootView, id);
            if (backButton == null) {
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

            // Reached only when all five views were found; the cast throws ClassCastException for
            // a root that is not a ConstraintLayout.
            return new FragmKktParamsOptionsBinding((ConstraintLayout) rootView, applyButton, backButton,
                    paramsListView, procTextLabel, progressBar);
        }
        // Example: if every view but progressBar is present, id ends as R.id.progressBar and
        // getResourceName gives a name of the form package:id/progressBar.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
