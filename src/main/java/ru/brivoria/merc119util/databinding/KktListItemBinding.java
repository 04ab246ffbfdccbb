/*
 * Binds the kkt_list_item layout: a ConstraintLayout root with two images and two text views, kept
 * as public final fields for filling in one row. inflate creates the layout and delegates to bind.
 * bind looks up the four children and reuses the root itself as the constraintLayout field. An
 * instance therefore always has every field set, and two of its fields refer to the same view.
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

public final class KktListItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView cbImageView;

  /**
   * This field is the root view itself, not a child. After bind, constraintLayout and getRoot()
   * return the same object.
   */
  @NonNull
  public final ConstraintLayout constraintLayout;

  @NonNull
  public final TextView extTextView;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final TextView nameTextView;

  private KktListItemBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView cbImageView,
      @NonNull ConstraintLayout constraintLayout, @NonNull TextView extTextView,
      @NonNull ImageView imageView, @NonNull TextView nameTextView) {
    this.rootView = rootView;
    this.cbImageView = cbImageView;
    this.constraintLayout = constraintLayout;
    this.extTextView = extTextView;
    this.imageView = imageView;
    this.nameTextView = nameTextView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static KktListItemBinding inflate(@NonNull LayoutInflater inflater) {
    // The row is inflated detached, with no parent to resolve its layout attributes. Callers
    // filling a list usually want the parent overload instead.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static KktListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflate call never attaches, and attaching is done by hand, so bind receives the row
    // root. attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.kkt_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static KktListItemBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Only cbImageView is searched before the root cast. If that lookup succeeds but the root is
    // not a ConstraintLayout, a ClassCastException is thrown before extTextView is checked.
    missingId: {
      id = R.id.cbImageView;
      ImageView cbImageView = ViewBindings.findChildViewById(rootView, id);
      if (cbImageView == null) {
        break missingId;
      }

      // No ID lookup is done here because the root itself fills this field. A missing
      // constraintLayout ID can therefore never be the one the exception reports.
      ConstraintLayout constraintLayout = (ConstraintLayout) rootView;

      id = R.id.extTextView;
      TextView extTextView = ViewBindings.findChildViewById(rootView, id);
      if (extTextView == null) {
        break missingId;
      }

      id = R.id.imageView;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.nameTextView;
      TextView nameTextView = ViewBindings.findChildViewById(rootView, id);
      if (nameTextView == null) {
        break missingId;
      }

      return new KktListItemBinding((ConstraintLayout) rootView, cbImageView, constraintLayout,
          extTextView, imageView, nameTextView);
    }
    // Names the first of the four searched children that is absent. For example, if extTextView
    // and nameTextView are both missing, only extTextView appears.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
