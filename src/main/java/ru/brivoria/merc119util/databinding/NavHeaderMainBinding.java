package ru.brivoria.merc119util.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.brivoria.merc119util.R;

/**
 * Binding for nav_header_main, the drawer header: the image that leads to the start page, the
 * settings button and the selected KKT's name, number and address.
 */
public final class NavHeaderMainBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView navPanelImageView;

  @NonNull
  public final TextView navPanelKktIpPort;

  @NonNull
  public final TextView navPanelKktName;

  @NonNull
  public final TextView navPanelKktNum;

  @NonNull
  public final ImageButton navPanelSetupImageButton;

  private NavHeaderMainBinding(@NonNull LinearLayout rootView, @NonNull ImageView navPanelImageView,
      @NonNull TextView navPanelKktIpPort, @NonNull TextView navPanelKktName,
      @NonNull TextView navPanelKktNum, @NonNull ImageButton navPanelSetupImageButton) {
    this.rootView = rootView;
    this.navPanelImageView = navPanelImageView;
    this.navPanelKktIpPort = navPanelKktIpPort;
    this.navPanelKktName = navPanelKktName;
    this.navPanelKktNum = navPanelKktNum;
    this.navPanelSetupImageButton = navPanelSetupImageButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NavHeaderMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NavHeaderMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached, so the returned view is the layout's own root; it is added to the
    // parent only when attachToParent is true, which needs a non-null parent.
    View root = inflater.inflate(R.layout.nav_header_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NavHeaderMainBinding bind(@NonNull View rootView) {
    int id;
    // Each id is stored before its lookup, so after a break it names the first missing view.
    missingId: {
      id = R.id.nav_panel_image_view;
      ImageView navPanelImageView = ViewBindings.findChildViewById(rootView, id);
      if (navPanelImageView == null) {
        break missingId;
      }

      id = R.id.nav_panel_kkt_ip_port;
      TextView navPanelKktIpPort = ViewBindings.findChildViewById(rootView, id);
      if (navPanelKktIpPort == null) {
        break missingId;
      }

      id = R.id.nav_panel_kkt_name;
      TextView navPanelKktName = ViewBindings.findChildViewById(rootView, id);
      if (navPanelKktName == null) {
        break missingId;
      }

      id = R.id.nav_panel_kkt_num;
      TextView navPanelKktNum = ViewBindings.findChildViewById(rootView, id);
      if (navPanelKktNum == null) {
        break missingId;
      }

      id = R.id.nav_panel_setup_image_button;
      ImageButton navPanelSetupImageButton = ViewBindings.findChildViewById(rootView, id);
      if (navPanelSetupImageButton == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or this cast throws ClassCastException.
      return new NavHeaderMainBinding((LinearLayout) rootView, navPanelImageView, navPanelKktIpPort,
          navPanelKktName, navPanelKktNum, navPanelSetupImageButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
