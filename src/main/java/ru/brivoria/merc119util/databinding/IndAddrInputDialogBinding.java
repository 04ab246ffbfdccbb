/*
 * Binds the ind_addr_input_dialog layout, a LinearLayout with three text fields and their titles,
 * two images, and a fourth EditText titled by playingTimeTextView. It exposes each as a public
 * final field. inflate builds the layout and passes its root to bind. bind finds all ten children
 * in a fixed order and passes them positionally to the private constructor. The result is only
 * ever a fully populated instance or a NullPointerException naming the first absent view. getRoot
 * hands back the same LinearLayout that bind received, for use as a dialog's content view or
 * similar.
 */
package ru.brivoria.merc119util.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.brivoria.merc119util.R;

public final class IndAddrInputDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText docDateEditText;

  @NonNull
  public final ImageView docDateImageView;

  @NonNull
  public final TextView docDateTitleTextView;

  @NonNull
  public final EditText idEditText;

  @NonNull
  public final ImageView idFOIVimageView;

  @NonNull
  public final TextView idTitleTextView;

  @NonNull
  public final EditText playingTimeEditText;

  @NonNull
  public final TextView playingTimeTextView;

  @NonNull
  public final EditText valueEditText;

  @NonNull
  public final TextView valueTitleTextView;

  /**
   * Only bind calls this constructor, and its argument order must match the call below. Several
   * neighbouring parameters share a type (EditText, ImageView, TextView), so a swap would still
   * compile but wire fields to the wrong views.
   */
  private IndAddrInputDialogBinding(@NonNull LinearLayout rootView,
      @NonNull EditText docDateEditText, @NonNull ImageView docDateImageView,
      @NonNull TextView docDateTitleTextView, @NonNull EditText idEditText,
      @NonNull ImageView idFOIVimageView, @NonNull TextView idTitleTextView,
      @NonNull EditText playingTimeEditText, @NonNull TextView playingTimeTextView,
      @NonNull EditText valueEditText, @NonNull TextView valueTitleTextView) {
    this.rootView = rootView;
    this.docDateEditText = docDateEditText;
    this.docDateImageView = docDateImageView;
    this.docDateTitleTextView = docDateTitleTextView;
    this.idEditText = idEditText;
    this.idFOIVimageView = idFOIVimageView;
    this.idTitleTextView = idTitleTextView;
    this.playingTimeEditText = playingTimeEditText;
    this.playingTimeTextView = playingTimeTextView;
    this.valueEditText = valueEditText;
    this.valueTitleTextView = valueTitleTextView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IndAddrInputDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no LayoutParams from a container, and the caller
    // must attach it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static IndAddrInputDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done by hand after inflating, so bind sees the layout root rather than the
    // parent. attachToParent true with a null parent fails at addView.
    View root = inflater.inflate(R.layout.ind_addr_input_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IndAddrInputDialogBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Lookups run in field order and stop at the first miss, leaving that view's ID in id. If both
    // idEditText and valueEditText are absent, the loop breaks at idEditText, so only that one is
    // reported.
    missingId: {
      id = R.id.docDateEditText;
      EditText docDateEditText = ViewBindings.findChildViewById(rootView, id);
      if (docDateEditText == null) {
        break missingId;
      }

      id = R.id.docDateImageView;
      ImageView docDateImageView = ViewBindings.findChildViewById(rootView, id);
      if (docDateImageView == null) {
        break missingId;
      }

      id = R.id.docDateTitleTextView;
      TextView docDateTitleTextView = ViewBindings.findChildViewById(rootView, id);
      if (docDateTitleTextView == null) {
        break missingId;
      }

      id = R.id.idEditText;
      EditText idEditText = ViewBindings.findChildViewById(rootView, id);
      if (idEditText == null) {
        break missingId;
      }

      id = R.id.idFOIVimageView;
      ImageView idFOIVimageView = ViewBindings.findChildViewById(rootView, id);
      if (idFOIVimageView == null) {
        break missingId;
      }

      id = R.id.idTitleTextView;
      TextView idTitleTextView = ViewBindings.findChildViewById(rootView, id);
      if (idTitleTextView == null) {
        break missingId;
      }

      id = R.id.playingTimeEditText;
      EditText playingTimeEditText = ViewBindings.findChildViewById(rootView, id);
      if (playingTimeEditText == null) {
        break missingId;
      }

      id = R.id.playingTimeTextView;
      TextView playingTimeTextView = ViewBindings.findChildViewById(rootView, id);
      if (playingTimeTextView == null) {
        break missingId;
      }

      id = R.id.valueEditText;
      EditText valueEditText = ViewBindings.findChildViewById(rootView, id);
      if (valueEditText == null) {
        break missingId;
      }

      id = R.id.valueTitleTextView;
      TextView valueTitleTextView = ViewBindings.findChildViewById(rootView, id);
      if (valueTitleTextView == null) {
        break missingId;
      }

      // Casting the root to LinearLayout throws ClassCastException if a layout variant uses
      // another root type. This happens only after all ten children were found.
      return new IndAddrInputDialogBinding((LinearLayout) rootView, docDateEditText, docDateImageView,
          docDateTitleTextView, idEditText, idFOIVimageView, idTitleTextView, playingTimeEditText,
          playingTimeTextView, valueEditText, valueTitleTextView);
    }
    // getResourceName turns the numeric ID into its package:id/name form, so the message reads,
    // for example, "Missing required view with ID:" followed by the package name and
    // id/docDateEditText.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
