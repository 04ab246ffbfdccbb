/*
 * Binds the set_logo_dialog layout, a LinearLayout with a file name TextView, an ImageView, a
 * ProgressBar and two Buttons, one to select a file and one to write. Either inflate overload
 * inflates the layout and calls bind, which finds the five widgets in field order and throws on
 * the first missing one. bind can also wrap a root the caller inflated another way, provided it is
 * a LinearLayout with these ids.
 */
package ru.brivoria.merc119util.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.brivoria.merc119util.R;

public final class SetLogoDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView fileNameTextView;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final Button selFileButton;

  @NonNull
  public final Button writeButton;

  /**
   * Private so that a binding comes only from bind, which makes sure all five widgets are non-null
   * before calling it.
   */
  private SetLogoDialogBinding(@NonNull LinearLayout rootView,
      @NonNull TextView fileNameTextView, @NonNull ImageView imageView,
      @NonNull ProgressBar progressBar, @NonNull Button selFileButton,
      @NonNull Button writeButton) {
    this.rootView = rootView;
    this.fileNameTextView = fileNameTextView;
    this.imageView = imageView;
    this.progressBar = progressBar;
    this.selFileButton = selFileButton;
    this.writeButton = writeButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SetLogoDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SetLogoDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent only supplies layout params; addView below is the only attach step, and it
    // needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.set_logo_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SetLogoDialogBinding bind(@NonNull View rootView) {
    // On a missing view, id holds the id that was not found.
    int id;
    missingId: {
      id = R.id.fileNameTextView;
      TextView fileNameTextView = ViewBindings.findChildViewById(rootView, id);
      if (fileNameTextView == null) {
        break missingId;
      }

      id = R.id.imageView;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.selFileButton;
      Button selFileButton = ViewBindings.findChildViewById(rootView, id);
      if (selFileButton == null) {
        break missingId;
      }

      id = R.id.writeButton;
      Button writeButton = ViewBindings.findChildViewById(rootView, id);
      if (writeButton == null) {
        break missingId;
      }

      return new SetLogoDialogBinding((LinearLayout) rootView, fileNameTextView, imageView,
          progressBar, selFileButton, writeButton);
    }
    // Example: a layout lacking writeButton passes the first four lookups, breaks with id equal to
    // R.id.writeButton, and throws with that resource name appended to the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
