/*
 * Wraps the set_mac_num_dialog layout, whose root must be a LinearLayout, and exposes two input
 * fields, their titles, a progress bar and a write button as fields. Both inflate overloads end in
 * bind, which looks up every child once. A binding is returned only when all six views are found;
 * otherwise bind throws. Callers keep the binding and use getRoot as the dialog's content view.
 */
package ru.brivoria.merc119util.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.brivoria.merc119util.R;

public final class SetMacNumDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText kktMacEditText;

  @NonNull
  public final TextView kktMacTitleTextView;

  @NonNull
  public final EditText kktNumEditText;

  @NonNull
  public final TextView kktNumTitleTextView;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final Button writeButton;

  private SetMacNumDialogBinding(@NonNull LinearLayout rootView, @NonNull EditText kktMacEditText,
      @NonNull TextView kktMacTitleTextView, @NonNull EditText kktNumEditText,
      @NonNull TextView kktNumTitleTextView, @NonNull ProgressBar progressBar,
      @NonNull Button writeButton) {
    this.rootView = rootView;
    this.kktMacEditText = kktMacEditText;
    this.kktMacTitleTextView = kktMacTitleTextView;
    this.kktNumEditText = kktNumEditText;
    this.kktNumTitleTextView = kktNumTitleTextView;
    this.progressBar = progressBar;
    this.writeButton = writeButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * The single-argument form inflates without a parent, so the root gets no layout params from a
   * container.
   */
  @NonNull
  public static SetMacNumDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SetMacNumDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so a given parent only supplies layout params. Attaching
    // is done below by addView, which needs a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.set_mac_num_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SetMacNumDialogBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one is reported by its resource name.
    int id;
    // The labeled block is a jump target: each failed lookup breaks out with id still set to the
    // view just tried, which skips the return. The exception then names the first missing view in
    // this order, starting with kktMacEditText.
    missingId: {
      id = R.id.kktMacEditText;
      EditText kktMacEditText = ViewBindings.findChildViewById(rootView, id);
      if (kktMacEditText == null) {
        break missingId;
      }

      id = R.id.kktMacTitleTextView;
      TextView kktMacTitleTextView = ViewBindings.findChildViewById(rootView, id);
      if (kktMacTitleTextView == null) {
        break missingId;
      }

      id = R.id.kktNumEditText;
      EditText kktNumEditText = ViewBindings.findChildViewById(rootView, id);
      if (kktNumEditText == null) {
        break missingId;
      }

      id = R.id.kktNumTitleTextView;
      TextView kktNumTitleTextView = ViewBindings.findChildViewById(rootView, id);
      if (kktNumTitleTextView == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.writeButton;
      Button writeButton = ViewBindings.findChildViewById(rootView, id);
      if (writeButton == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout's root is not a LinearLayout.
      return new SetMacNumDialogBinding((LinearLayout) rootView, kktMacEditText, kktMacTitleTextView,
          kktNumEditText, kktNumTitleTextView, progressBar, writeButton);
    }
    // getResourceName turns the numeric ID into its package-qualified name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
