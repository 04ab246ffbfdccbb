/*
 * Wraps the user_edit_dialog layout: three labelled inputs for login, name and pasw, each an
 * EditText with a TextView title, under a LinearLayout root. inflate creates the tree and passes
 * it to bind, which finds all six children up front so callers can read and fill the fields
 * directly. If a child is missing, bind throws instead of returning a partial binding.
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

public final class UserEditDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText loginEditText;

  @NonNull
  public final TextView loginTextView;

  @NonNull
  public final EditText nameEditText;

  @NonNull
  public final TextView nameTextView;

  @NonNull
  public final EditText paswEditText;

  @NonNull
  public final TextView paswTextView;

  private UserEditDialogBinding(@NonNull LinearLayout rootView, @NonNull EditText loginEditText,
      @NonNull TextView loginTextView, @NonNull EditText nameEditText,
      @NonNull TextView nameTextView, @NonNull EditText paswEditText,
      @NonNull TextView paswTextView) {
    this.rootView = rootView;
    this.loginEditText = loginEditText;
    this.loginTextView = loginTextView;
    this.nameEditText = nameEditText;
    this.nameTextView = nameTextView;
    this.paswEditText = paswEditText;
    this.paswTextView = paswTextView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * With a null parent the root keeps default layout params, because no container is given to the
   * inflater.
   */
  @NonNull
  public static UserEditDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UserEditDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false and then calling addView keeps attaching separate from inflating. When
    // attachToParent is true the parent must not be null, or addView throws NullPointerException.
    View root = inflater.inflate(R.layout.user_edit_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UserEditDialogBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one is reported by its resource name.
    int id;
    // id is reassigned before each lookup so that, when break exits this block, it still holds the
    // ID that failed. With all six views present, the return inside the block is reached and the
    // throw below never runs.
    missingId: {
      id = R.id.loginEditText;
      EditText loginEditText = ViewBindings.findChildViewById(rootView, id);
      if (loginEditText == null) {
        break missingId;
      }

      id = R.id.loginTextView;
      TextView loginTextView = ViewBindings.findChildViewById(rootView, id);
      if (loginTextView == null) {
        break missingId;
      }

      id = R.id.nameEditText;
      EditText nameEditText = ViewBindings.findChildViewById(rootView, id);
      if (nameEditText == null) {
        break missingId;
      }

      id = R.id.nameTextView;
      TextView nameTextView = ViewBindings.findChildViewById(rootView, id);
      if (nameTextView == null) {
        break missingId;
      }

      id = R.id.paswEditText;
      EditText paswEditText = ViewBindings.findChildViewById(rootView, id);
      if (paswEditText == null) {
        break missingId;
      }

      id = R.id.paswTextView;
      TextView paswTextView = ViewBindings.findChildViewById(rootView, id);
      if (paswTextView == null) {
        break missingId;
      }

      return new UserEditDialogBinding((LinearLayout) rootView, loginEditText, loginTextView,
          nameEditText, nameTextView, paswEditText, paswTextView);
    }
    // The resource name, not the raw integer, goes into the message so the missing view can be
    // found in the layout.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
