/*
 * Binds the kkt_check_bottom_menu layout, a LinearLayout holding seven action buttons, six plain
 * separator views and one image. Each is kept as a public final field so menu code can attach
 * click handlers. inflate builds the layout and then calls bind. bind checks all fourteen children
 * in a fixed order: dividers, then the image, then buttons alphabetically by name. The private
 * constructor receives them positionally, so bind's argument list and the constructor signature
 * must stay in the same order.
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

public final class KktCheckBottomMenuBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The divider fields are plain Views, so bind requires them to exist but does not check their
   * class. Removing any separator from the layout makes bind throw even though no code needs it.
   */
  @NonNull
  public final View divider;

  @NonNull
  public final View divider2;

  @NonNull
  public final View divider3;

  @NonNull
  public final View divider4;

  @NonNull
  public final View divider5;

  @NonNull
  public final View divider6;

  @NonNull
  public final ImageView imageView3;

  /**
   * The button fields are typed Button, and the views found under their IDs are returned as
   * Button. A layout that replaced one with a different widget would fail at that point rather
   * than in bind's null check.
   */
  @NonNull
  public final Button kktCheckAddSaleButton;

  @NonNull
  public final Button kktCheckCancelButton;

  @NonNull
  public final Button kktCheckCloseButton;

  @NonNull
  public final Button kktCheckMarkButton;

  @NonNull
  public final Button kktCheckOpenButton;

  @NonNull
  public final Button kktCheckRepeatButton;

  @NonNull
  public final Button kktClearCheckMarksButton;

  /**
   * With six View parameters in a row and seven Button parameters in a row, a reordering mistake
   * here still compiles and silently swaps fields. For example, divider3 could end up holding
   * divider4, or the cancel button could end up in kktCheckCloseButton.
   */
  private KktCheckBottomMenuBinding(@NonNull LinearLayout rootView, @NonNull View divider,
      @NonNull View divider2, @NonNull View divider3, @NonNull View divider4,
      @NonNull View divider5, @NonNull View divider6, @NonNull ImageView imageView3,
      @NonNull Button kktCheckAddSaleButton, @NonNull Button kktCheckCancelButton,
      @NonNull Button kktCheckCloseButton, @NonNull Button kktCheckMarkButton,
      @NonNull Button kktCheckOpenButton, @NonNull Button kktCheckRepeatButton,
      @NonNull Button kktClearCheckMarksButton) {
    this.rootView = rootView;
    this.divider = divider;
    this.divider2 = divider2;
    this.divider3 = divider3;
    this.divider4 = divider4;
    this.divider5 = divider5;
    this.divider6 = divider6;
    this.imageView3 = imageView3;
    this.kktCheckAddSaleButton = kktCheckAddSaleButton;
    this.kktCheckCancelButton = kktCheckCancelButton;
    this.kktCheckCloseButton = kktCheckCloseButton;
    this.kktCheckMarkButton = kktCheckMarkButton;
    this.kktCheckOpenButton = kktCheckOpenButton;
    this.kktCheckRepeatButton = kktCheckRepeatButton;
    this.kktClearCheckMarksButton = kktClearCheckMarksButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static KktCheckBottomMenuBinding inflate(@NonNull LayoutInflater inflater) {
    // Leaves the root unattached and without parent-derived layout parameters, so the caller must
    // add it to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static KktCheckBottomMenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false in the inflate call and handled by addView afterwards, so bind always gets
    // the menu's own root. Passing true with a null parent fails at addView.
    View root = inflater.inflate(R.layout.kkt_check_bottom_menu, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static KktCheckBottomMenuBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is set just before each search and is left pointing at the first view not found. If
    // divider5 and kkt_check_repeat_button are both missing, only divider5 is reported, because
    // the later lookups never run.
    missingId: {
      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.divider2;
      View divider2 = ViewBindings.findChildViewById(rootView, id);
      if (divider2 == null) {
        break missingId;
      }

      id = R.id.divider3;
      View divider3 = ViewBindings.findChildViewById(rootView, id);
      if (divider3 == null) {
        break missingId;
      }

      id = R.id.divider4;
      View divider4 = ViewBindings.findChildViewById(rootView, id);
      if (divider4 == null) {
        break missingId;
      }

      id = R.id.divider5;
      View divider5 = ViewBindings.findChildViewById(rootView, id);
      if (divider5 == null) {
        break missingId;
      }

      id = R.id.divider6;
      View divider6 = ViewBindings.findChildViewById(rootView, id);
      if (divider6 == null) {
        break missingId;
      }

      id = R.id.imageView3;
      ImageView imageView3 = ViewBindings.findChildViewById(rootView, id);
      if (imageView3 == null) {
        break missingId;
      }

      id = R.id.kkt_check_add_sale_button;
      Button kktCheckAddSaleButton = ViewBindings.findChildViewById(rootView, id);
      if (kktCheckAddSaleButton == null) {
        break missingId;
      }

      id = R.id.kkt_check_cancel_button;
      Button kktCheckCancelButton = ViewBindings.findChildViewById(rootView, id);
      if (kktCheckCancelButton == null) {
        break missingId;
      }

      id = R.id.kkt_check_close_button;
      Button kktCheckCloseButton = ViewBindings.findChildViewById(rootView, id);
      if (kktCheckCloseButton == null) {
        break missingId;
      }

      id = R.id.kkt_check_mark_button;
      Button kktCheckMarkButton = ViewBindings.findChildViewById(rootView, id);
      if (kktCheckMarkButton == null) {
        break missingId;
      }

      id = R.id.kkt_check_open_button;
      Button kktCheckOpenButton = ViewBindings.findChildViewById(rootView, id);
      if (kktCheckOpenButton == null) {
        break missingId;
      }

      id = R.id.kkt_check_repeat_button;
      Button kktCheckRepeatButton = ViewBindings.findChildViewById(rootView, id);
      if (kktCheckRepeatButton == null) {
        break missingId;
      }

      id = R.id.kkt_clear_check_marks_button;
      Button kktClearCheckMarksButton = ViewBindings.findChildViewById(rootView, id);
      if (kktClearCheckMarksButton == null) {
        break missingId;
      }

      // The root must be a LinearLayout. Another root type throws ClassCastException here, after
      // every child lookup has succeeded.
      return new KktCheckBottomMenuBinding((LinearLayout) rootView, divider, divider2, divider3,
          divider4, divider5, divider6, imageView3, kktCheckAddSaleButton, kktCheckCancelButton,
          kktCheckCloseButton, kktCheckMarkButton, kktCheckOpenButton, kktCheckRepeatButton,
          kktClearCheckMarksButton);
    }
    // Reports the failing view by resource name, such as the package followed by
    // id/kkt_check_open_button, which is easier to match against the layout than a numeric ID.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
