/*
 * Binds the set_datetime_dialog layout, a LinearLayout holding eleven required widgets: two
 * Buttons, three EditTexts each with a title TextView, two ImageViews for the new date and time
 * rows, and a ProgressBar. bind looks the widgets up one by one in field order. The first absent
 * one ends binding with a NullPointerException naming its id, and later widgets are never looked
 * up. The private constructor receives all eleven plus the root, so a binding exists only when the
 * whole dialog layout is present.
 */
package ru.brivoria.merc119util.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.brivoria.merc119util.R;

public final class SetDatetimeDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Public final fields are assigned once in the constructor, so callers may keep references to
   * them but cannot replace them.
   */
  @NonNull
  public final Button currDateButton;

  @NonNull
  public final EditText kktDateTimeEditText;

  @NonNull
  public final TextView kktDateTimeTitleTextView;

  @NonNull
  public final EditText newDateEditText;

  @NonNull
  public final ImageView newDateImageView;

  @NonNull
  public final TextView newDateTitleTextView;

  @NonNull
  public final EditText newTimeEditText;

  @NonNull
  public final ImageView newTimeImageView;

  @NonNull
  public final TextView newTimeTitleTextView;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final Button writeDateButton;

  private SetDatetimeDialogBinding(@NonNull LinearLayout rootView, @NonNull Button currDateButton,
      @NonNull EditText kktDateTimeEditText, @NonNull TextView kktDateTimeTitleTextView,
      @NonNull EditText newDateEditText, @NonNull ImageView newDateImageView,
      @NonNull TextView newDateTitleTextView, @NonNull EditText newTimeEditText,
      @NonNull ImageView newTimeImageView, @NonNull TextView newTimeTitleTextView,
      @NonNull ProgressBar progressBar, @NonNull Button writeDateButton) {
    this.rootView = rootView;
    this.currDateButton = currDateButton;
    this.kktDateTimeEditText = kktDateTimeEditText;
    this.kktDateTimeTitleTextView = kktDateTimeTitleTextView;
    this.newDateEditText = newDateEditText;
    this.newDateImageView = newDateImageView;
    this.newDateTitleTextView = newDateTitleTextView;
    this.newTimeEditText = newTimeEditText;
    this.newTimeImageView = newTimeImageView;
    this.newTimeTitleTextView = newTimeTitleTextView;
    this.progressBar = progressBar;
    this.writeDateButton = writeDateButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SetDatetimeDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and no attaching, giving a detached root whose XML layout attributes
    // are not applied until the caller adds it to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SetDatetimeDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, so it returns the LinearLayout root. Passing true
    // would make it return the parent instead, and bind would then search and cast the wrong view.
    View root = inflater.inflate(R.layout.set_datetime_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SetDatetimeDialogBinding bind(@NonNull View rootView) {
    // On a missing view, id holds the id that was not found.
    int id;
    missingId: {
      // Eleven lookups follow one pattern, assigning id before each search. The order here decides
      // which widget the error names when several are absent.
      id = R.id.currDateButton;
      Button currDateButton = ViewBindings.findChildViewById(rootView, id);
      if (currDateButton == null) {
        break missingId;
      }

      id = R.id.kktDateTimeEditText;
      EditText kktDateTimeEditText = ViewBindings.findChildViewById(rootView, id);
      if (kktDateTimeEditText == null) {
        break missingId;
      }

      id = R.id.kktDateTimeTitleTextView;
      TextView kktDateTimeTitleTextView = ViewBindings.findChildViewById(rootView, id);
      if (kktDateTimeTitleTextView == null) {
        break missingId;
      }

      id = R.id.newDateEditText;
      EditText newDateEditText = ViewBindings.findChildViewById(rootView, id);
      if (newDateEditText == null) {
        break missingId;
      }

      id = R.id.newDateImageView;
      ImageView newDateImageView = ViewBindings.findChildViewById(rootView, id);
      if (newDateImageView == null) {
        break missingId;
      }

      id = R.id.newDateTitleTextView;
      TextView newDateTitleTextView = ViewBindings.findChildViewById(rootView, id);
      if (newDateTitleTextView == null) {
        break missingId;
      }

      id = R.id.newTimeEditText;
      EditText newTimeEditText = ViewBindings.findChildViewById(rootView, id);
      if (newTimeEditText == null) {
        break missingId;
      }

      id = R.id.newTimeImageView;
      ImageView newTimeImageView = ViewBindings.findChildViewById(rootView, id);
      if (newTimeImageView == null) {
        break missingId;
      }

      id = R.id.newTimeTitleTextView;
      TextView newTimeTitleTextView = ViewBindings.findChildViewById(rootView, id);
      if (newTimeTitleTextView == null) {
        break missingId;
      }

      // If both the progress bar and the write button are absent, binding stops here and the
      // message names progressBar only; writeDateButton is never searched.
      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.writeDateButton;
      Button writeDateButton = ViewBindings.findChildViewById(rootView, id);
      if (writeDateButton == null) {
        break missingId;
      }

      // Arguments must follow the constructor's parameter order. Swapping two EditTexts or two
      // title TextViews would still compile and would bind the wrong views to the fields.
      return new SetDatetimeDialogBinding((LinearLayout) rootView, currDateButton,
          kktDateTimeEditText, kktDateTimeTitleTextView, newDateEditText, newDateImageView,
          newDateTitleTextView, newTimeEditText, newTimeImageView, newTimeTitleTextView,
          progressBar, writeDateButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
