/*
 * Wraps the text_input_dialog layout, a LinearLayout holding a title, an edit field and a hint
 * below it, as a binding object. inflate builds the view tree and hands it to bind, which either
 * finds all three children or throws, so a returned binding never has a missing view.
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

public final class TextInputDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView bottomHintTextView;

  @NonNull
  public final EditText textEditText;

  @NonNull
  public final TextView titleTextView;

  private TextInputDialogBinding(@NonNull LinearLayout rootView,
      @NonNull TextView bottomHintTextView, @NonNull EditText textEditText,
      @NonNull TextView titleTextView) {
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
  public static TextInputDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TextInputDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here, and attaching happens through addView. The view
    // is bound the same way in both cases. If attachToParent is true and the parent is null, this
    // throws NullPointerException.
    View root = inflater.inflate(R.layout.text_input_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TextInputDialogBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one is reported by its resource name.
    int id;
    // On a failed lookup, break leaves the block with id naming the missing view, so the return is
    // skipped and the code below reports it. Lookups run in this order: bottom hint, edit field,
    // title.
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

      return new TextInputDialogBinding((LinearLayout) rootView, bottomHintTextView, textEditText,
          titleTextView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
