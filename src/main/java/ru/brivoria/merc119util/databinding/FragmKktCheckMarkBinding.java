/*
 * Binds the fragm_kkt_check_mark layout, holding its back and check-mark buttons, two list views,
 * a label and a progress bar in final fields. The inflate overloads create the view tree and pass
 * its root to bind. bind looks up each child by id in a fixed order and throws as soon as one is
 * missing. A binding exists only once all six views were found.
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

public final class FragmKktCheckMarkBinding implements ViewBinding {
    /**
     * Top view of the layout; getRoot returns this exact object, and bind casts the given root to
     * ConstraintLayout to fill it.
     */
    private final ConstraintLayout rootView;

    public final Button backButton;

    public final Button checkMarkButton;

    public final ListView paramsListView;

    public final TextView procTextLabel;

    public final ProgressBar progressBar;

    public final ListView reportListView;

    private FragmKktCheckMarkBinding(ConstraintLayout rootView, Button backButton,
                                     Button checkMarkButton, ListView paramsListView,
                                     TextView procTextLabel, ProgressBar progressBar, ListView reportListView) {
        this.rootView = rootView;
        this.backButton = backButton;
        this.checkMarkButton = checkMarkButton;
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
     * Shortcut with no parent: null parent and false, so the root is neither given parent layout
     * params nor attached.
     */
    public static FragmKktCheckMarkBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static FragmKktCheckMarkBinding inflate(LayoutInflater inflater,
                                                   ViewGroup parent, boolean attachToParent) {
        // attachToRoot is always false here so the returned view is the layout root; a non-null
        // parent is used only to create fitting layout params.
        View root = inflater.inflate(R.layout.fragm_kkt_check_mark, parent, false);
        // Attaching by hand needs a non-null parent, since addView is invoked on it without a
        // check.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static FragmKktCheckMarkBinding bind(View rootView) {
        // Kept outside the labeled block so that the id of the failed lookup survives the break
        // and can be named in the exception.
        int id;
        missingId:
        {
            // Views are searched in this order and the first one not found stops the search; later
            // missing views go unreported until that one exists.
            id = R.id.back_button;
            Button backButton = ViewBindings.findChildViewById(rootView, id);
            if (backButton == null) {
                break missingId;
            }

            id = R.id.check_mark_button;
            Button checkMarkButton = ViewBindings.findChildViewById(rootView, id);
            if (checkMarkButton == null) {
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

            // Only reached after every lookup returned a view; a root that is not a
            // ConstraintLayout makes the cast throw ClassCastException.
            return new FragmKktCheckMarkBinding((ConstraintLayout) rootView, backButton, checkMarkButton,
                    paramsListView, procTextLabel, progressBar, reportListView);
        }
        // Example: with back_button present and check_mark_button absent, id is left at
        // R.id.check_mark_button, and getResourceName gives a name of the form
        // package:id/check_mark_button for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
