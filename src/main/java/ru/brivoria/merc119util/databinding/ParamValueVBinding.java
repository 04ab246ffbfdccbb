/*
 * Binds the param_value_v layout, the largest of these holders: a LinearLayout root holding
 * addValueImageView, camImageView, clearValueImageView, a divider and three TextViews (hint, name
 * and value). The inflate overloads inflate the layout without attaching, optionally add it to a
 * parent, and pass it to bind. bind looks up all seven children in field order and passes them to
 * the private constructor, so each field of a returned holder refers to a view that was found. If
 * any child is absent, bind throws instead of returning a partial holder.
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

public final class ParamValueVBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView addValueImageView;

  @NonNull
  public final ImageView camImageView;

  @NonNull
  public final ImageView clearValueImageView;

  @NonNull
  public final View dividerPv;

  @NonNull
  public final TextView hintTextView;

  @NonNull
  public final TextView paramNameTextView;

  @NonNull
  public final TextView paramValueTextView;

  /**
   * Parameters follow the field order, and bind passes its lookups in that same order; adding or
   * removing a view means changing the fields, this signature and bind together.
   */
  private ParamValueVBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView addValueImageView, @NonNull ImageView camImageView,
      @NonNull ImageView clearValueImageView, @NonNull View dividerPv,
      @NonNull TextView hintTextView, @NonNull TextView paramNameTextView,
      @NonNull TextView paramValueTextView) {
    this.rootView = rootView;
    this.addValueImageView = addValueImageView;
    this.camImageView = camImageView;
    this.clearValueImageView = clearValueImageView;
    this.dividerPv = dividerPv;
    this.hintTextView = hintTextView;
    this.paramNameTextView = paramNameTextView;
    this.paramValueTextView = paramValueTextView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ParamValueVBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument form with a null parent and no attach; the caller adds getRoot()
    // to a hierarchy.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ParamValueVBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is given to the inflater only for layout params; attaching is done by addView
    // when attachToParent is true, which requires a non-null parent.
    View root = inflater.inflate(R.layout.param_value_v, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ParamValueVBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Seven lookups run in order, each setting id first. If camImageView is missing,
    // addValueImageView was already found, the remaining five lookups are skipped and the message
    // names camImageView.
    missingId: {
      id = R.id.addValueImageView;
      ImageView addValueImageView = ViewBindings.findChildViewById(rootView, id);
      if (addValueImageView == null) {
        break missingId;
      }

      id = R.id.camImageView;
      ImageView camImageView = ViewBindings.findChildViewById(rootView, id);
      if (camImageView == null) {
        break missingId;
      }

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

      id = R.id.hintTextView;
      TextView hintTextView = ViewBindings.findChildViewById(rootView, id);
      if (hintTextView == null) {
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

      // The cast requires a LinearLayout root; any other root type fails with ClassCastException
      // after all seven lookups have succeeded.
      return new ParamValueVBinding((LinearLayout) rootView, addValueImageView, camImageView,
          clearValueImageView, dividerPv, hintTextView, paramNameTextView, paramValueTextView);
    }
    // Only the first missing ID reaches the message; later absent views are never checked once the
    // block is left.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
