/*
 * Binds the param_value_s layout, a LinearLayout containing a divider, a hint TextView and a
 * Switch, to a holder with a final field for each. Both inflate overloads inflate without
 * attaching, optionally add the root to the parent, and then call bind. bind looks up divider_pv,
 * hintTextView and paramValueSwitch in turn, and it either returns the filled holder or throws
 * with the first missing ID.
 */
package ru.brivoria.merc119util.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.brivoria.merc119util.R;

public final class ParamValueSBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final View dividerPv;

  @NonNull
  public final TextView hintTextView;

  @NonNull
  public final Switch paramValueSwitch;

  private ParamValueSBinding(@NonNull LinearLayout rootView, @NonNull View dividerPv,
      @NonNull TextView hintTextView, @NonNull Switch paramValueSwitch) {
    this.rootView = rootView;
    this.dividerPv = dividerPv;
    this.hintTextView = hintTextView;
    this.paramValueSwitch = paramValueSwitch;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ParamValueSBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and no attach, so the root is not placed in any view hierarchy by this
    // call.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ParamValueSBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches; addView does so only when attachToParent is true, and that case
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.param_value_s, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ParamValueSBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id always holds the ID being looked up; e.g. a layout lacking hintTextView breaks at the
    // second step, skips the Switch lookup and reports hintTextView.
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

      id = R.id.paramValueSwitch;
      Switch paramValueSwitch = ViewBindings.findChildViewById(rootView, id);
      if (paramValueSwitch == null) {
        break missingId;
      }

      // The root must be a LinearLayout, otherwise this cast throws ClassCastException.
      return new ParamValueSBinding((LinearLayout) rootView, dividerPv, hintTextView,
          paramValueSwitch);
    }
    // The numeric ID is turned into its resource name so the exception message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
