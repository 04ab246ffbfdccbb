/*
 * Binds the fragm_kkt_params layout, whose only required child is a single list view. inflate
 * builds the tree and bind resolves that list view, throwing if it is absent.
 */
package ru.brivoria.merc119util.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.brivoria.merc119util.R;

public final class FragmKktParamsBinding implements ViewBinding {
    private final ConstraintLayout rootView;

    public final ListView listView;

    /**
     * Private, so instances come only from bind, after the list view was found.
     */
    private FragmKktParamsBinding(ConstraintLayout rootView, ListView listView) {
        this.rootView = rootView;
        this.listView = listView;
    }

    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Null parent and false: the root is created without parent layout params and not attached.
     */
    public static FragmKktParamsBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static FragmKktParamsBinding inflate(LayoutInflater inflater,
                                                ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false so the layout root is returned; a true attachToParent then
        // requires a non-null parent for addView.
        View root = inflater.inflate(R.layout.fragm_kkt_params, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static FragmKktParamsBinding bind(View rootView) {
        // With only one required view, no labeled block is needed; the id can be reported directly
        // when the lookup fails.
        int id = R.id.listView;
        ListView listView = ViewBindings.findChildViewById(rootView, id);
        if (listView == null) {
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }

        // The cast throws ClassCastException if the layout root is not a ConstraintLayout.
        return new FragmKktParamsBinding((ConstraintLayout) rootView, listView);
    }
}
