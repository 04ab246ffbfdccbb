/*
 * Binds the fragm_kkt_params_intfs layout to fields for its apply and back buttons, a parameter
 * list, a label and a progress bar. Inflating creates the tree and bind looks up the five children
 * by id in a fixed order. bind throws on the first one it cannot find. The constructor is private,
 * so bind is the only way to obtain an instance.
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

public final class FragmKktParamsIntfsBinding implements ViewBinding {
    /**
     * Top of the inflated layout; getRoot returns it as given, and bind casts it to
     * ConstraintLayout.
     */
    private final ConstraintLayout rootView;

    public final Button applyButton;

    public final Button backButton;

    public final ListView paramsListView;

    public final TextView procTextLabel;

    public final ProgressBar progressBar;

    private FragmKktParamsIntfsBinding(ConstraintLayout rootView, Button applyButton,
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
     * Forwards a null parent and false, so the root is neither attached nor given parent layout
     * params.
     */
    public static FragmKktParamsIntfsBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static FragmKktParamsIntfsBinding inflate(LayoutInflater inflater,
                                                     ViewGroup parent, boolean attachToParent) {
        // With attachToRoot false the call returns the layout root itself; a given parent only
        // shapes its layout params.
        View root = inflater.inflate(R.layout.fragm_kkt_params_intfs, parent, false);
        // A null parent together with attachToParent true fails here, since addView is invoked on
        // it unchecked.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static FragmKktParamsIntfsBinding bind(View rootView) {
        // Outside the labeled block so that after a break it still holds the id that was being
        // searched for.
        int id;
        missingId:
        {
            // Order matters for reporting: the first absent view stops the search, and later
            // absent views stay unreported until it is found.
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

            // Runs only if no lookup broke out; the cast throws ClassCastException when the root
            // is not a ConstraintLayout.
            return new FragmKktParamsIntfsBinding((ConstraintLayout) rootView, applyButton, backButton,
                    paramsListView, procTextLabel, progressBar);
        }
        // Example: if apply_button, back_button and paramsListView exist but proc_text_label does
        // not, id is R.id.proc_text_label and getResourceName yields a name of the form
        // package:id/proc_text_label.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
