/*
 * Binds the params_kkt_user layout, a ConstraintLayout root holding imageView, loginTextView and
 * nameTextView. The constraintLayout field is the root itself cast to ConstraintLayout, so it and
 * getRoot() return the same object. The inflate overloads inflate without attaching, add the root
 * to the parent only when asked, and hand it to bind. bind casts the root and then resolves the
 * three children in order, returning a full holder or throwing with the first missing ID.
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

public final class ParamsKktUserBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout constraintLayout;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final TextView loginTextView;

  @NonNull
  public final TextView nameTextView;

  private ParamsKktUserBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout constraintLayout, @NonNull ImageView imageView,
      @NonNull TextView loginTextView, @NonNull TextView nameTextView) {
    this.rootView = rootView;
    this.constraintLayout = constraintLayout;
    this.imageView = imageView;
    this.loginTextView = loginTextView;
    this.nameTextView = nameTextView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ParamsKktUserBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflate(inflater, null, false); the returned root is not attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ParamsKktUserBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment happens through addView only, so attachToParent true with a null parent is not a
    // valid call.
    View root = inflater.inflate(R.layout.params_kkt_user, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ParamsKktUserBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // This cast comes first, so a root that is not a ConstraintLayout throws ClassCastException
      // before any child is looked up.
      ConstraintLayout constraintLayout = (ConstraintLayout) rootView;

      // Each step sets id before searching; e.g. if loginTextView is missing, imageView was found,
      // nameTextView is skipped and the message names loginTextView.
      id = R.id.imageView;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.loginTextView;
      TextView loginTextView = ViewBindings.findChildViewById(rootView, id);
      if (loginTextView == null) {
        break missingId;
      }

      id = R.id.nameTextView;
      TextView nameTextView = ViewBindings.findChildViewById(rootView, id);
      if (nameTextView == null) {
        break missingId;
      }

      // The same root object fills both rootView and constraintLayout.
      return new ParamsKktUserBinding((ConstraintLayout) rootView, constraintLayout, imageView,
          loginTextView, nameTextView);
    }
    // The first missing ID is converted to its resource name; later missing children are not
    // reported.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
