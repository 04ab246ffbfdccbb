/*
 * Binds the params_kkt_ap layout, whose root is a ConstraintLayout containing apNameTextView and
 * imageView. The constraintLayout field is not looked up; it is the root itself, so it and
 * getRoot() return the same object. The inflate overloads end in bind, which finds the two
 * children and throws with the first missing ID.
 */
package ru.brivoria.merc119util.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.brivoria.merc119util.R;

public final class ParamsKktApBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView apNameTextView;

  @NonNull
  public final ConstraintLayout constraintLayout;

  @NonNull
  public final ImageView imageView;

  private ParamsKktApBinding(@NonNull ConstraintLayout rootView, @NonNull TextView apNameTextView,
      @NonNull ConstraintLayout constraintLayout, @NonNull ImageView imageView) {
    this.rootView = rootView;
    this.apNameTextView = apNameTextView;
    this.constraintLayout = constraintLayout;
    this.imageView = imageView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ParamsKktApBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to inflate(inflater, null, false); the root comes back detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ParamsKktApBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done only by addView, so parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.params_kkt_ap, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ParamsKktApBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      id = R.id.apNameTextView;
      TextView apNameTextView = ViewBindings.findChildViewById(rootView, id);
      if (apNameTextView == null) {
        break missingId;
      }

      // The root is reused as constraintLayout here, between the two lookups. If apNameTextView is
      // missing, the break comes before this cast; if the root is not a ConstraintLayout, this
      // line throws ClassCastException before imageView is checked.
      ConstraintLayout constraintLayout = (ConstraintLayout) rootView;

      id = R.id.imageView;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      // Passes the same root object twice, once as rootView and once as constraintLayout.
      return new ParamsKktApBinding((ConstraintLayout) rootView, apNameTextView, constraintLayout,
          imageView);
    }
    // id holds whichever of apNameTextView or imageView was missing; the cast step never changes
    // it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
