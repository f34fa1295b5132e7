/*
 * Binds the item_new_mod_selectable layout to a typed object holding its card root and six child
 * views. inflate builds the view tree unattached and passes it to bind. bind looks up the two
 * buttons, the stepper layout and three text views in a fixed order and casts the root to
 * MaterialCardView. The first lookup that returns null stops the search, and that view's ID is
 * named in the thrown NullPointerException. The cast is never reached while a child is missing.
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

import com.google.android.material.card.MaterialCardView;

import ru.dalnedor.otf.R;

/**
 * Holds a typed reference to each view of the item_new_mod_selectable layout. The root must be a
 * MaterialCardView (checkable, so setChecked shows the selection).
 */
public final class ItemNewModSelectableBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final View btnModDecrement;

  @NonNull
  public final View btnModIncrement;

  @NonNull
  public final View stepperLayout;

  @NonNull
  public final TextView tvModName;

  @NonNull
  public final TextView tvModPrice;

  @NonNull
  public final TextView tvModQuantity;

  private ItemNewModSelectableBinding(@NonNull MaterialCardView rootView,
      @NonNull View btnModDecrement, @NonNull View btnModIncrement, @NonNull View stepperLayout,
      @NonNull TextView tvModName, @NonNull TextView tvModPrice, @NonNull TextView tvModQuantity) {
    this.rootView = rootView;
    this.btnModDecrement = btnModDecrement;
    this.btnModIncrement = btnModIncrement;
    this.stepperLayout = stepperLayout;
    this.tvModName = tvModName;
    this.tvModPrice = tvModPrice;
    this.tvModQuantity = tvModQuantity;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemNewModSelectableBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemNewModSelectableBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so bind gets the layout's own root; with attachToParent true the parent
    // must be non-null, because addView is called on it directly.
    View root = inflater.inflate(R.layout.item_new_mod_selectable, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemNewModSelectableBinding bind(@NonNull View rootView) {
    // id is set before each lookup, so after a break it names the view that was not found. For
    // example, if only tvModPrice is missing, the first three lookups succeed and the message
    // names R.id.tvModPrice.
    int id;
    missingId: {
      id = R.id.btnModDecrement;
      // findChildViewById searches only below the root, so none of these six views may be the root
      // itself.
      View btnModDecrement = ViewBindings.findChildViewById(rootView, id);
      if (btnModDecrement == null) {
        break missingId;
      }

      id = R.id.btnModIncrement;
      View btnModIncrement = ViewBindings.findChildViewById(rootView, id);
      if (btnModIncrement == null) {
        break missingId;
      }

      id = R.id.stepperLayout;
      View stepperLayout = ViewBindings.findChildViewById(rootView, id);
      if (stepperLayout == null) {
        break missingId;
      }

      id = R.id.tvModName;
      TextView tvModName = ViewBindings.findChildViewById(rootView, id);
      if (tvModName == null) {
        break missingId;
      }

      id = R.id.tvModPrice;
      TextView tvModPrice = ViewBindings.findChildViewById(rootView, id);
      if (tvModPrice == null) {
        break missingId;
      }

      id = R.id.tvModQuantity;
      TextView tvModQuantity = ViewBindings.findChildViewById(rootView, id);
      if (tvModQuantity == null) {
        break missingId;
      }

      // The root is cast only after all six children were found; a root of another type throws
      // ClassCastException here rather than the missing-view exception.
      return new ItemNewModSelectableBinding((MaterialCardView) rootView, btnModDecrement,
          btnModIncrement, stepperLayout, tvModName, tvModPrice, tvModQuantity);
    }
    // Builds the message from the readable name of the ID left in id by the failed lookup.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
