/*
 * Binds the param_value_c layout, a LinearLayout holding a divider, a hint TextView and a
 * CheckBox, to a holder with one final field per child. Both inflate overloads end in bind. bind
 * resolves the three children in the order divider_pv, hintTextView, paramValueCheckBox, and it
 * either returns a fully populated holder or throws with the first absent ID.
 */
package ru.brivoria.merc119util.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.brivoria.merc119util.R;

public final class ParamValueCBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final View dividerPv;

  @NonNull
  public final TextView hintTextView;

  @NonNull
  public final CheckBox paramValueCheckBox;

  private ParamValueCBinding(@NonNull LinearLayout rootView, @NonNull View dividerPv,
      @NonNull TextView hintTextView, @NonNull CheckBox paramValueCheckBox) {
    this.rootView = rootView;
    this.dividerPv = dividerPv;
    this.hintTextView = hintTextView;
    this.paramValueCheckBox = paramValueCheckBox;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ParamValueCBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to inflate(inflater, null, false); the caller must add getRoot() to a hierarchy
    // itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ParamValueCBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is never left to the inflater; it happens through addView only when attachToParent
    // is true, which needs a non-null parent.
    View root = inflater.inflate(R.layout.param_value_c, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ParamValueCBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // If only the CheckBox is missing, both earlier lookups succeed and id ends at
    // paramValueCheckBox, so that name appears in the exception message.
    missingId: {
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

      id = R.id.paramValueCheckBox;
      CheckBox paramValueCheckBox = ViewBindings.findChildViewById(rootView, id);
      if (paramValueCheckBox == null) {
        break missingId;
      }

      // Casting the root to LinearLayout throws ClassCastException if the layout's root is of
      // another type.
      return new ParamValueCBinding((LinearLayout) rootView, dividerPv, hintTextView,
          paramValueCheckBox);
    }
    // Only the first missing ID is reported, because the lookups stop at the first break.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
