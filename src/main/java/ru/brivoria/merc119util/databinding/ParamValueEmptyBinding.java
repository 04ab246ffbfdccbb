/*
 * Wraps the param_value_empty layout, for which the holder keeps only its LinearLayout root. The
 * inflate methods produce that root and hand it to bind. bind rejects null and casts the root, so
 * no child lookup can fail.
 */
package ru.brivoria.merc119util.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ru.brivoria.merc119util.R;

public final class ParamValueEmptyBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  private ParamValueEmptyBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ParamValueEmptyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ParamValueEmptyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.param_value_empty, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ParamValueEmptyBinding bind(@NonNull View rootView) {
    // With no children to look up, this explicit check is the only NullPointerException bind
    // throws; its message is just the parameter name.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root that is not a LinearLayout fails this cast with a ClassCastException.
    return new ParamValueEmptyBinding((LinearLayout) rootView);
  }
}
