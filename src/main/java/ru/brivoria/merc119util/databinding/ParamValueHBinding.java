/*
 * Binds the param_value_h layout: a LinearLayout root holding clearValueImageView, a divider and
 * two TextViews, paramNameTextView and paramValueTextView. The inflate overloads and bind are the
 * only way to get an instance. bind checks all four children in field order, and the private
 * constructor only stores what bind found, so a holder never exists with a missing child.
 */
package ru.brivoria.merc119util.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.brivoria.merc119util.R;

public final class ParamValueHBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView clearValueImageView;

  @NonNull
  public final View dividerPv;

  @NonNull
  public final TextView paramNameTextView;

  @NonNull
  public final TextView paramValueTextView;

  private ParamValueHBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView clearValueImageView, @NonNull View dividerPv,
      @NonNull TextView paramNameTextView, @NonNull TextView paramValueTextView) {
    this.rootView = rootView;
    this.clearValueImageView = clearValueImageView;
    this.dividerPv = dividerPv;
    this.paramNameTextView = paramNameTextView;
    this.paramValueTextView = paramValueTextView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ParamValueHBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to inflate(inflater, null, false): the root stays detached and gets no layout
    // params from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ParamValueHBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is applied by the explicit addView rather than by the inflater, so parent
    // must be non-null when it is true.
    View root = inflater.inflate(R.layout.param_value_h, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ParamValueHBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The block exits at the first null. For example, with clearValueImageView and divider_pv
    // present but paramNameTextView absent, id is left at paramNameTextView and paramValueTextView
    // is never searched.
    missingId: {
      id = R.id.clearValueImageView;
      ImageView clearValueImageView = ViewBindings.findChildViewById(rootView, id);
      if (clearValueImageView == null) {
        break missingId;
      }

      id = R.id.divider_pv;
      View dividerPv = ViewBindings.findChildViewById(rootView, id);
      if (dividerPv == null) {
        break missingId;
      }

      id = R.id.paramNameTextView;
      TextView paramNameTextView = ViewBindings.findChildViewById(rootView, id);
      if (paramNameTextView == null) {
        break missingId;
      }

      id = R.id.paramValueTextView;
      TextView paramValueTextView = ViewBindings.findChildViewById(rootView, id);
      if (paramValueTextView == null) {
        break missingId;
      }

      // The root must be a LinearLayout; another root type fails here with a ClassCastException.
      return new ParamValueHBinding((LinearLayout) rootView, clearValueImageView, dividerPv,
          paramNameTextView, paramValueTextView);
    }
    // Later children that are also missing go unreported, since the search stopped at the first
    // break.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
