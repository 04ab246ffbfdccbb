/*
 * Binds the param_value_v_cam layout: a LinearLayout root with camImageView, a divider and three
 * TextViews for hint, name and value. Unlike the param_value_v holder, it has no add or clear
 * image views. Both inflate overloads inflate without attaching, add the root to the parent only
 * on request, and then call bind. bind resolves the five children in field order and either
 * returns a holder with every field set or throws with the first ID it could not find.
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

public final class ParamValueVCamBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView camImageView;

  @NonNull
  public final View dividerPv;

  @NonNull
  public final TextView hintTextView;

  @NonNull
  public final TextView paramNameTextView;

  @NonNull
  public final TextView paramValueTextView;

  /**
   * Constructor arguments follow field order; bind supplies them in that order after every lookup
   * has succeeded.
   */
  private ParamValueVCamBinding(@NonNull LinearLayout rootView, @NonNull ImageView camImageView,
      @NonNull View dividerPv, @NonNull TextView hintTextView,
      @NonNull TextView paramNameTextView, @NonNull TextView paramValueTextView) {
    this.rootView = rootView;
    this.camImageView = camImageView;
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
  public static ParamValueVCamBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent and no attach, so the root is returned detached and without parent layout
    // params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ParamValueVCamBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is honoured only by the explicit addView, so a true value with a null parent
    // is not allowed.
    View root = inflater.inflate(R.layout.param_value_v_cam, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ParamValueVCamBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The first null exits the labelled block with id still set to that child. For example, if
    // paramNameTextView is the first child missing, camImageView, divider_pv and hintTextView were
    // found, and paramValueTextView is never searched.
    missingId: {
      id = R.id.camImageView;
      ImageView camImageView = ViewBindings.findChildViewById(rootView, id);
      if (camImageView == null) {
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

      // Casting to LinearLayout fails with ClassCastException if the layout root is another type.
      return new ParamValueVCamBinding((LinearLayout) rootView, camImageView, dividerPv, hintTextView,
          paramNameTextView, paramValueTextView);
    }
    // getResourceName converts the ID left in id into a name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
