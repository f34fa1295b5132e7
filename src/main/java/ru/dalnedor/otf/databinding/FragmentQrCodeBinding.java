/*
 * View binding for fragment_qr_code, holding the root, the ImageView ivQrCode and the
 * CircularProgressIndicator progressIndicator. Both inflate methods inflate the layout and pass
 * its root to bind. bind finds each view by id in turn, and the first missing one ends the lookup
 * with an exception that names it.
 */
package ru.dalnedor.otf.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.progressindicator.CircularProgressIndicator;

import ru.dalnedor.otf.R;

/**
 * Holds a typed reference to each view of the fragment_qr_code layout.
 */
public final class FragmentQrCodeBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final ImageView ivQrCode;

  @NonNull
  public final CircularProgressIndicator progressIndicator;

  private FragmentQrCodeBinding(@NonNull View rootView, @NonNull ImageView ivQrCode,
      @NonNull CircularProgressIndicator progressIndicator) {
    this.rootView = rootView;
    this.ivQrCode = ivQrCode;
    this.progressIndicator = progressIndicator;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentQrCodeBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand with no parent and no attaching, so the root gets no layout params from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentQrCodeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_qr_code, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentQrCodeBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.ivQrCode;
      // Searches only below the root, so the image view must be a descendant; unlike in
      // BonAppetitBinding, the root itself is not checked.
      ImageView ivQrCode = ViewBindings.findChildViewById(rootView, id);
      if (ivQrCode == null) {
        break missingId;
      }

      // id is set again before each lookup, so after a break it still names the view that failed.
      id = R.id.progressIndicator;
      CircularProgressIndicator progressIndicator = ViewBindings.findChildViewById(rootView, id);
      if (progressIndicator == null) {
        break missingId;
      }

      return new FragmentQrCodeBinding(rootView, ivQrCode, progressIndicator);
    }
    // Reached only through a break; getResourceName turns the int id into its resource name for
    // the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
