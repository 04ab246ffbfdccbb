/*
 * Binds the print_str_dialog layout, a LinearLayout holding a print Button, a hint TextView and an
 * EditText for text input. Callers either inflate through one of the inflate overloads or pass an
 * already inflated root to bind. In both cases bind finds the three children and fails fast if one
 * is absent. The fields are final and public, so callers reach the widgets directly and the holder
 * never changes after construction.
 */
package ru.brivoria.merc119util.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.brivoria.merc119util.R;

public final class PrintStrDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button buttonPrint;

  @NonNull
  public final TextView hintTextView;

  @NonNull
  public final EditText printTextEditText;

  private PrintStrDialogBinding(@NonNull LinearLayout rootView, @NonNull Button buttonPrint,
      @NonNull TextView hintTextView, @NonNull EditText printTextEditText) {
    this.rootView = rootView;
    this.buttonPrint = buttonPrint;
    this.hintTextView = hintTextView;
    this.printTextEditText = printTextEditText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PrintStrDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PrintStrDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.print_str_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // The root is bound whether or not it was attached, so the returned binding refers to the same
    // views the parent now holds.
    return bind(root);
  }

  @NonNull
  public static PrintStrDialogBinding bind(@NonNull View rootView) {
    // On a missing view, id holds the id that was not found.
    int id;
    missingId: {
      // Lookups run in field order: button, hint, edit text. The first null jumps out of the
      // labeled block to the shared error path.
      id = R.id.buttonPrint;
      Button buttonPrint = ViewBindings.findChildViewById(rootView, id);
      if (buttonPrint == null) {
        break missingId;
      }

      id = R.id.hintTextView;
      TextView hintTextView = ViewBindings.findChildViewById(rootView, id);
      if (hintTextView == null) {
        break missingId;
      }

      id = R.id.printTextEditText;
      EditText printTextEditText = ViewBindings.findChildViewById(rootView, id);
      if (printTextEditText == null) {
        break missingId;
      }

      return new PrintStrDialogBinding((LinearLayout) rootView, buttonPrint, hintTextView,
          printTextEditText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
