package ru.brivoria.merc119util.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.brivoria.merc119util.R;

/**
 * Typed handles to the views of fragm_kkt_report_fn_crpt. All four view fields are non-null,
 * because bind throws rather than build an instance with one absent.
 */
public final class FragmKktReportFnCrptBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button backButton;

  @NonNull
  public final TextView procTextLabel;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final ListView reportListView;

  private FragmKktReportFnCrptBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button backButton, @NonNull TextView procTextLabel, @NonNull ProgressBar progressBar,
      @NonNull ListView reportListView) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.procTextLabel = procTextLabel;
    this.progressBar = progressBar;
    this.reportListView = reportListView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmKktReportFnCrptBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmKktReportFnCrptBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached, so the result is the layout's own root. The parent, if any, still
    // supplies its layout params; it must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.fragm_kkt_report_fn_crpt, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmKktReportFnCrptBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each lookup, so after a break it names the view that was missing, the
    // first in this order.
    missingId: {
      id = R.id.back_button;
      Button backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.proc_text_label;
      TextView procTextLabel = ViewBindings.findChildViewById(rootView, id);
      if (procTextLabel == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.reportListView;
      ListView reportListView = ViewBindings.findChildViewById(rootView, id);
      if (reportListView == null) {
        break missingId;
      }

      // Fails with ClassCastException if the layout's root is not a ConstraintLayout.
      return new FragmKktReportFnCrptBinding((ConstraintLayout) rootView, backButton, procTextLabel,
          progressBar, reportListView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
