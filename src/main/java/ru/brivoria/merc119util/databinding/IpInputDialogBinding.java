/*
 * Binds the ip_input_dialog layout, a LinearLayout holding a title, one EditText and a hint line
 * below it. Each view is exposed as a public final field. inflate builds the view tree and always
 * delegates to bind. bind looks up the three children in a fixed order and throws for the first
 * one missing, so an instance never holds a null field.
 */
package ru.brivoria.merc119util.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.brivoria.merc119util.R;

public final class IpInputDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView bottomHintTextView;

  @NonNull
  public final EditText textEditText;

  @NonNull
  public final TextView titleTextView;

  /**
   * The parameter order is tied to the call in bind. The two TextView parameters surround the
   * EditText, so swapping titleTextView and bottomHintTextView would compile unnoticed.
   */
  private IpInputDialogBinding(@NonNull LinearLayout rootView, @NonNull TextView bottomHintTextView,
      @NonNull EditText textEditText, @NonNull TextView titleTextView) {
    this.rootView = rootView;
    this.bottomHintTextView = bottomHintTextView;
    this.textEditText = textEditText;
    this.titleTextView = titleTextView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IpInputDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent, so the returned root is detached and its layout parameters are not resolved
    // against any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static IpInputDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always false here, then done by hand, so bind receives the inflated root.
    // attachToParent true requires a non-null parent.
    View root = inflater.inflate(R.layout.ip_input_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IpInputDialogBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // If bottomHintTextView is found but textEditText is not, the block exits with id equal to
    // R.id.textEditText, and titleTextView is never searched.
    missingId: {
      id = R.id.bottomHintTextView;
      TextView bottomHintTextView = ViewBindings.findChildViewById(rootView, id);
      if (bottomHintTextView == null) {
        break missingId;
      }

      id = R.id.textEditText;
      EditText textEditText = ViewBindings.findChildViewById(rootView, id);
      if (textEditText == null) {
        break missingId;
      }

      id = R.id.titleTextView;
      TextView titleTextView = ViewBindings.findChildViewById(rootView, id);
      if (titleTextView == null) {
        break missingId;
      }

      return new IpInputDialogBinding((LinearLayout) rootView, bottomHintTextView, textEditText,
          titleTextView);
    }
    // Converts the failing ID to its package:id/name string so the error shows which view the
    // layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
