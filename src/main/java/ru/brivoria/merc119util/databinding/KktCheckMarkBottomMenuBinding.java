/*
 * Binds the kkt_check_mark_bottom_menu layout, a LinearLayout with apply and cancel buttons, one
 * divider and one image. Each is exposed as a public final field. inflate creates the layout and
 * always passes its root to bind. bind finds the four children in field order and throws on the
 * first one absent, so a returned instance has every field set.
 */
package ru.brivoria.merc119util.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.brivoria.merc119util.R;

public final class KktCheckMarkBottomMenuBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button checkMarkApplyButton;

  @NonNull
  public final Button checkMarkCancelButton;

  @NonNull
  public final View divider2;

  @NonNull
  public final ImageView imageView3;

  /**
   * The argument order must match the call in bind. The two Button parameters are adjacent, so
   * swapping apply and cancel there would compile and wire the wrong handlers.
   */
  private KktCheckMarkBottomMenuBinding(@NonNull LinearLayout rootView,
      @NonNull Button checkMarkApplyButton, @NonNull Button checkMarkCancelButton,
      @NonNull View divider2, @NonNull ImageView imageView3) {
    this.rootView = rootView;
    this.checkMarkApplyButton = checkMarkApplyButton;
    this.checkMarkCancelButton = checkMarkCancelButton;
    this.divider2 = divider2;
    this.imageView3 = imageView3;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static KktCheckMarkBottomMenuBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the root's layout attributes have no container to produce layout
    // parameters, and the view is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static KktCheckMarkBottomMenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done after inflation, so bind receives the menu root. attachToParent true with
    // a null parent fails at addView.
    View root = inflater.inflate(R.layout.kkt_check_mark_bottom_menu, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static KktCheckMarkBottomMenuBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // If check_mark_apply_button is missing, the block exits immediately with that ID, and the
    // cancel button, divider and image are not searched.
    missingId: {
      id = R.id.check_mark_apply_button;
      Button checkMarkApplyButton = ViewBindings.findChildViewById(rootView, id);
      if (checkMarkApplyButton == null) {
        break missingId;
      }

      id = R.id.check_mark_cancel_button;
      Button checkMarkCancelButton = ViewBindings.findChildViewById(rootView, id);
      if (checkMarkCancelButton == null) {
        break missingId;
      }

      id = R.id.divider2;
      View divider2 = ViewBindings.findChildViewById(rootView, id);
      if (divider2 == null) {
        break missingId;
      }

      id = R.id.imageView3;
      ImageView imageView3 = ViewBindings.findChildViewById(rootView, id);
      if (imageView3 == null) {
        break missingId;
      }

      return new KktCheckMarkBottomMenuBinding((LinearLayout) rootView, checkMarkApplyButton,
          checkMarkCancelButton, divider2, imageView3);
    }
    // The exception message carries the missing view's package:id/name string, for example one
    // ending in id/divider2.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
