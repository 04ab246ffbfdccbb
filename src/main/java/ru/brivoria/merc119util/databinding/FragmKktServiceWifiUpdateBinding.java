package ru.brivoria.merc119util.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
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
 * Typed handles to the views of fragm_kkt_service_wifi_update. Every public field is non-null,
 * because bind throws rather than build an instance when any of the six views is absent.
 */
public final class FragmKktServiceWifiUpdateBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button backButton;

  @NonNull
  public final Button execButton;

  @NonNull
  public final ListView paramsListView;

  @NonNull
  public final ImageView procImageView;

  @NonNull
  public final TextView procTextLabel;

  @NonNull
  public final ProgressBar progressBar;

  private FragmKktServiceWifiUpdateBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button backButton, @NonNull Button execButton, @NonNull ListView paramsListView,
      @NonNull ImageView procImageView, @NonNull TextView procTextLabel,
      @NonNull ProgressBar progressBar) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.execButton = execButton;
    this.paramsListView = paramsListView;
    this.procImageView = procImageView;
    this.procTextLabel = procTextLabel;
    this.progressBar = progressBar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmKktServiceWifiUpdateBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmKktServiceWifiUpdateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached, so the result is the layout's own root. The parent, if any, still
    // supplies its layout params; it must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.fragm_kkt_service_wifi_update, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmKktServiceWifiUpdateBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each lookup, so after a break it names the view that was missing, the
    // first in this order.
    missingId: {
      id = R.id.back_button;
      Button backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.exec_button;
      Button execButton = ViewBindings.findChildViewById(rootView, id);
      if (execButton == null) {
        break missingId;
      }

      id = R.id.paramsListView;
      ListView paramsListView = ViewBindings.findChildViewById(rootView, id);
      if (paramsListView == null) {
        break missingId;
      }

      id = R.id.proc_image_view;
      ImageView procImageView = ViewBindings.findChildViewById(rootView, id);
      if (procImageView == null) {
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

      // Fails with ClassCastException if the layout's root is not a ConstraintLayout.
      return new FragmKktServiceWifiUpdateBinding((ConstraintLayout) rootView, backButton,
          execButton, paramsListView, procImageView, procTextLabel, progressBar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
