/*
 * Binds the kkt_registration_bottom_menu layout, a LinearLayout with three buttons, two dividers
 * and one image. Each is kept as a public final field so menu code can reach the buttons. inflate
 * builds the layout and then runs bind. bind searches the six children in a fixed order and hands
 * them positionally to the private constructor. The result is either a fully populated instance or
 * a NullPointerException naming the first missing view.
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

public final class KktRegistrationBottomMenuBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The divider Views are required by bind even though they are only separators. Deleting one from
   * the layout makes every bind call throw.
   */
  @NonNull
  public final View divider2;

  @NonNull
  public final View divider3;

  @NonNull
  public final ImageView imageView3;

  @NonNull
  public final Button kktRegistrationRegMi;

  @NonNull
  public final Button kktRegistrationSaveMi;

  @NonNull
  public final Button kktRegistrationShareMi;

  /**
   * Parameter order is tied to bind's call. The three Button parameters are adjacent, so
   * exchanging the reg, save and share buttons here would compile but misroute their fields.
   */
  private KktRegistrationBottomMenuBinding(@NonNull LinearLayout rootView,
      @NonNull View divider2, @NonNull View divider3, @NonNull ImageView imageView3,
      @NonNull Button kktRegistrationRegMi, @NonNull Button kktRegistrationSaveMi,
      @NonNull Button kktRegistrationShareMi) {
    this.rootView = rootView;
    this.divider2 = divider2;
    this.divider3 = divider3;
    this.imageView3 = imageView3;
    this.kktRegistrationRegMi = kktRegistrationRegMi;
    this.kktRegistrationSaveMi = kktRegistrationSaveMi;
    this.kktRegistrationShareMi = kktRegistrationShareMi;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static KktRegistrationBottomMenuBinding inflate(@NonNull LayoutInflater inflater) {
    // Produces a detached menu whose root layout attributes were not resolved against any parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static KktRegistrationBottomMenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false during inflation and applied afterwards by addView, so bind gets the menu
    // root. attachToParent true with a null parent fails at addView.
    View root = inflater.inflate(R.layout.kkt_registration_bottom_menu, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static KktRegistrationBottomMenuBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is updated before each lookup, so when kkt_registration_save_mi is the first absent view,
    // the block exits holding that ID, and kkt_registration_share_mi is never looked up.
    missingId: {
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

      id = R.id.imageView3;
      ImageView imageView3 = ViewBindings.findChildViewById(rootView, id);
      if (imageView3 == null) {
        break missingId;
      }

      id = R.id.kkt_registration_reg_mi;
      Button kktRegistrationRegMi = ViewBindings.findChildViewById(rootView, id);
      if (kktRegistrationRegMi == null) {
        break missingId;
      }

      id = R.id.kkt_registration_save_mi;
      Button kktRegistrationSaveMi = ViewBindings.findChildViewById(rootView, id);
      if (kktRegistrationSaveMi == null) {
        break missingId;
      }

      id = R.id.kkt_registration_share_mi;
      Button kktRegistrationShareMi = ViewBindings.findChildViewById(rootView, id);
      if (kktRegistrationShareMi == null) {
        break missingId;
      }

      // Casting to LinearLayout throws ClassCastException if the layout root is another type. This
      // happens after all six children were found.
      return new KktRegistrationBottomMenuBinding((LinearLayout) rootView, divider2, divider3,
          imageView3, kktRegistrationRegMi, kktRegistrationSaveMi, kktRegistrationShareMi);
    }
    // The message shows the resource name in package:id/name form, such as one ending in
    // id/kkt_registration_share_mi, instead of the numeric ID.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
