/*
 * Binds the report_item layout, a LinearLayout row with one TextView for a name and one for a
 * value. bind looks up both by id under the root and either returns a holder with both set or
 * throws a NullPointerException naming the first id it failed to find.
 */
package ru.brivoria.merc119util.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.brivoria.merc119util.R;

public final class ReportItemBinding implements ViewBinding {
  /**
   * Private and reached only through getRoot, which returns it typed as LinearLayout rather than
   * the plain View of the ViewBinding interface.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView repItemNameTextView;

  @NonNull
  public final TextView repItemValueTextView;

  private ReportItemBinding(@NonNull LinearLayout rootView, @NonNull TextView repItemNameTextView,
      @NonNull TextView repItemValueTextView) {
    this.rootView = rootView;
    this.repItemNameTextView = repItemNameTextView;
    this.repItemValueTextView = repItemValueTextView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ReportItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ReportItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.report_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ReportItemBinding bind(@NonNull View rootView) {
    // On a missing view, id holds the id that was not found.
    int id;
    missingId: {
      id = R.id.repItemNameTextView;
      TextView repItemNameTextView = ViewBindings.findChildViewById(rootView, id);
      if (repItemNameTextView == null) {
        break missingId;
      }

      // Reached only after the name view was found. If this value view is absent, the message
      // names it, for example ending in id/repItemValueTextView.
      id = R.id.repItemValueTextView;
      TextView repItemValueTextView = ViewBindings.findChildViewById(rootView, id);
      if (repItemValueTextView == null) {
        break missingId;
      }

      return new ReportItemBinding((LinearLayout) rootView, repItemNameTextView,
          repItemValueTextView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
