/*
 * View binding for item_expected_order, holding the root and five views: the background layout and
 * the btnGo, date, show-on-map and status texts. bind looks them up in that order, stops at the
 * first missing one and throws with its resource name. Both inflate methods go through bind.
 */
package ru.dalnedor.otf.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.dalnedor.otf.R;

/**
 * Holds a typed reference to each view of the item_expected_order layout. btnGo is typed as
 * TextView, so a Button, MaterialButton or ButtonOTF in the layout all fit.
 */
public final class ItemExpectedOrderBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  /**
   * Typed as a plain View, so the layout may use any view type here; it may also be the root
   * itself.
   */
  @NonNull
  public final View backGroundLayout;

  @NonNull
  public final TextView btnGo;

  @NonNull
  public final TextView tvDate;

  @NonNull
  public final TextView tvShowOnMap;

  @NonNull
  public final TextView tvStatus;

  private ItemExpectedOrderBinding(@NonNull View rootView, @NonNull View backGroundLayout,
      @NonNull TextView btnGo, @NonNull TextView tvDate, @NonNull TextView tvShowOnMap,
      @NonNull TextView tvStatus) {
    this.rootView = rootView;
    this.backGroundLayout = backGroundLayout;
    this.btnGo = btnGo;
    this.tvDate = tvDate;
    this.tvShowOnMap = tvShowOnMap;
    this.tvStatus = tvStatus;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemExpectedOrderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemExpectedOrderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches the root; when attachToParent is true, parent is required and
    // the root is added to it before bind runs.
    View root = inflater.inflate(R.layout.item_expected_order, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemExpectedOrderBinding bind(@NonNull View rootView) {
    int id;
    // Example: if tvDate is absent, backGroundLayout and btnGo are found, id is set to
    // R.id.tvDate, the break skips tvShowOnMap and tvStatus, and the exception names tvDate.
    missingId: {
      id = R.id.backGroundLayout;
      // The layout may use this view as its root; findChildViewById only searches below it.
      View backGroundLayout = rootView.getId() == id ? rootView
          : ViewBindings.findChildViewById(rootView, id);
      if (backGroundLayout == null) {
        break missingId;
      }

      id = R.id.btnGo;
      // btnGo and the views after it are searched only below the root and are never matched
      // against the root itself.
      TextView btnGo = ViewBindings.findChildViewById(rootView, id);
      if (btnGo == null) {
        break missingId;
      }

      id = R.id.tvDate;
      TextView tvDate = ViewBindings.findChildViewById(rootView, id);
      if (tvDate == null) {
        break missingId;
      }

      id = R.id.tvShowOnMap;
      TextView tvShowOnMap = ViewBindings.findChildViewById(rootView, id);
      if (tvShowOnMap == null) {
        break missingId;
      }

      id = R.id.tvStatus;
      TextView tvStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvStatus == null) {
        break missingId;
      }

      return new ItemExpectedOrderBinding(rootView, backGroundLayout, btnGo, tvDate, tvShowOnMap,
          tvStatus);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
