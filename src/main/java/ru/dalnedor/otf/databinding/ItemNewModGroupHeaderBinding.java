/*
 * Binds the item_new_mod_group_header layout to a typed object holding the root and its single
 * title TextView. inflate builds the view tree and passes it to bind, which finds the title view
 * and wraps both; if the title view is missing, bind throws a NullPointerException naming that
 * view's resource.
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
 * Holds a typed reference to each view of the item_new_mod_group_header layout.
 */
public final class ItemNewModGroupHeaderBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final TextView tvGroupTitle;

  private ItemNewModGroupHeaderBinding(@NonNull View rootView, @NonNull TextView tvGroupTitle) {
    this.rootView = rootView;
    this.tvGroupTitle = tvGroupTitle;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemNewModGroupHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemNewModGroupHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is always inflated unattached, so the root passed to bind is the layout's own
    // root; attaching happens by hand below, and attachToParent true therefore needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.item_new_mod_group_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemNewModGroupHeaderBinding bind(@NonNull View rootView) {
    int id;
    // The labelled block sends every failed lookup to one error path, with id still holding the ID
    // that was looked up.
    missingId: {
      id = R.id.tvGroupTitle;
      // The layout may use this view as its root; findChildViewById only searches below it.
      TextView tvGroupTitle = rootView.getId() == id ? (TextView) rootView
          : ViewBindings.findChildViewById(rootView, id);
      if (tvGroupTitle == null) {
        break missingId;
      }

      return new ItemNewModGroupHeaderBinding(rootView, tvGroupTitle);
    }
    // getResourceName turns the numeric ID into its readable resource name for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
