/*
 * Holds typed references to the views of the param_header layout: a LinearLayout root containing a
 * ConstraintLayout, a divider view, an ImageView and a TextView. A caller either inflates the
 * layout through one of the two inflate methods or hands an already inflated view to bind. Both
 * inflate paths end in bind, which finds each child by ID and builds the holder through the
 * private constructor. A holder therefore exists only when all four children were found, and its
 * fields are final.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.brivoria.merc119util.R;

public final class ParamHeaderBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ConstraintLayout constraintLayout;

  @NonNull
  public final View dividerHv;

  @NonNull
  public final ImageView paramHeaderImageView;

  @NonNull
  public final TextView paramHeaderTextView;

  private ParamHeaderBinding(@NonNull LinearLayout rootView,
      @NonNull ConstraintLayout constraintLayout, @NonNull View dividerHv,
      @NonNull ImageView paramHeaderImageView, @NonNull TextView paramHeaderTextView) {
    this.rootView = rootView;
    this.constraintLayout = constraintLayout;
    this.dividerHv = dividerHv;
    this.paramHeaderImageView = paramHeaderImageView;
    this.paramHeaderTextView = paramHeaderTextView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ParamHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument form with a null parent and no attach, so the returned root is in
    // no hierarchy until the caller adds getRoot() somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ParamHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, even when attachToParent is true; the parent is
    // passed so the root's layout params match it. Attaching happens only through the explicit
    // addView below, so parent must be non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.param_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ParamHeaderBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each step stores its ID in id before searching, so a break leaves id at the first absent
    // view; e.g. if divider_hv is missing, the ImageView and TextView lookups never run and the
    // message names divider_hv.
    missingId: {
      id = R.id.constraintLayout;
      ConstraintLayout constraintLayout = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayout == null) {
        break missingId;
      }

      id = R.id.divider_hv;
      View dividerHv = ViewBindings.findChildViewById(rootView, id);
      if (dividerHv == null) {
        break missingId;
      }

      id = R.id.paramHeaderImageView;
      ImageView paramHeaderImageView = ViewBindings.findChildViewById(rootView, id);
      if (paramHeaderImageView == null) {
        break missingId;
      }

      id = R.id.paramHeaderTextView;
      TextView paramHeaderTextView = ViewBindings.findChildViewById(rootView, id);
      if (paramHeaderTextView == null) {
        break missingId;
      }

      // The cast requires the layout root to be a LinearLayout; any other root type fails here
      // with a ClassCastException instead of the missing-ID error.
      return new ParamHeaderBinding((LinearLayout) rootView, constraintLayout, dividerHv,
          paramHeaderImageView, paramHeaderTextView);
    }
    // Reached only through a break; getResourceName turns the numeric ID left in id into a
    // readable resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
