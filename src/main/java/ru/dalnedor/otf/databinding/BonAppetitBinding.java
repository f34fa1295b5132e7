/*
 * View binding for the bon_appetit layout, holding its root and the single TextView
 * tvEmptyExpectedOrders. Both inflate methods inflate the layout and pass the root to bind. bind
 * looks the view up by id and builds the binding, or throws when the view is missing.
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
 * Holds a typed reference to each view of the bon_appetit layout.
 */
public final class BonAppetitBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final TextView tvEmptyExpectedOrders;

  private BonAppetitBinding(@NonNull View rootView, @NonNull TextView tvEmptyExpectedOrders) {
    this.rootView = rootView;
    this.tvEmptyExpectedOrders = tvEmptyExpectedOrders;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static BonAppetitBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BonAppetitBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToParent false so layout params still come from parent, and the add
    // happens below; when attachToParent is true, parent must not be null.
    View root = inflater.inflate(R.layout.bon_appetit, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BonAppetitBinding bind(@NonNull View rootView) {
    int id;
    // Labeled block: a failed lookup breaks out while id still holds the missing view's id, which
    // the code after the block puts in the exception.
    missingId: {
      id = R.id.tvEmptyExpectedOrders;
      // The layout may use this view as its root; findChildViewById only searches below it.
      TextView tvEmptyExpectedOrders = rootView.getId() == id ? (TextView) rootView
          : ViewBindings.findChildViewById(rootView, id);
      if (tvEmptyExpectedOrders == null) {
        break missingId;
      }

      return new BonAppetitBinding(rootView, tvEmptyExpectedOrders);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
