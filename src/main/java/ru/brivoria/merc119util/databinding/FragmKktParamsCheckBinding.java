/*
 * Binds the fragm_kkt_params_check layout, exposing its apply and back buttons, a parameter list,
 * a label and a progress bar. Both inflate paths build the tree and pass the root to bind, which
 * resolves the five children by id. bind throws at the first missing one, so a returned binding
 * has all five views set. The fields are final and assigned once.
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

public final class FragmKktParamsCheckBinding implements ViewBinding {
    /**
     * Layout root given to bind; getRoot returns this same object, which must be a
     * ConstraintLayout.
     */
    private final ConstraintLayout rootView;

    public final Button applyButton;

    public final Button backButton;

    public final ListView paramsListView;

    public final TextView procTextLabel;

    public final ProgressBar progressBar;

    private FragmKktParamsCheckBinding(ConstraintLayout rootView, Button applyButton,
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
     * No parent and no attaching, so the root gets no layout params from a parent.
     */
    public static FragmKktParamsCheckBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static FragmKktParamsCheckBinding inflate(LayoutInflater inflater,
                                                     ViewGroup parent, boolean attachToParent) {
        // Inflates without attaching so the layout root is returned; the parent, when non-null,
        // only supplies layout params for it.
        View root = inflater.inflate(R.layout.fragm_kkt_params_check, parent, false);
        // Requires a non-null parent when true, because addView is called on it directly.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static FragmKktParamsCheckBinding bind(View rootView) {
        // Kept outside the labeled block so that the failing lookup's id is still set when control
        // leaves the block.
        int id;
        missingId:
        {
            // The first view not found ends the search, so with apply_button missing nothing after
            // it is checked or reported.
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

            // Reached only when all five lookups found a view; a root of another type makes the
            // cast throw ClassCastException.
            return new FragmKktParamsCheckBinding((ConstraintLayout) rootView, applyButton, backButton,
                    paramsListView, procTextLabel, progressBar);
        }
        // Example: apply_button found, back_button absent leaves id as R.id.back_button, and
        // getResourceName gives a name of the form package:id/back_button for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
