/*
 * Binds the product-screen layout to typed view references. The inflate methods build the view
 * tree from R.layout.activity_new_product and hand its root to bind, which finds each required
 * child by id and passes them all to the private constructor. A binding exists only if every
 * looked-up view was found; otherwise bind throws and names the id it was missing. The fields are
 * final and set once, so the binding keeps pointing at the same views for as long as it is held.
 */
package ru.dalnedor.otf.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import ru.dalnedor.otf.R;

public final class ActivityNewProductBinding implements ViewBinding {
  /**
   * Top view of the inflated layout. It is the same object as mainContent, because bind takes both
   * from one cast of the root.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  /**
   * Each public view field holds a child found by id under the root. All are final and assigned
   * only in the constructor, so none can be reassigned after bind returns.
   */
  @NonNull
  public final AppBarLayout appbar;

  @NonNull
  public final MaterialCardView bottomBar;

  @NonNull
  public final MaterialButton btnBuy;

  @NonNull
  public final FloatingActionButton btnClose;

  @NonNull
  public final MaterialButton btnDecrement;

  @NonNull
  public final MaterialButton btnIncrement;

  @NonNull
  public final MaterialCardView cardFoodEnergy;

  @NonNull
  public final CollapsingToolbarLayout collapsingToolbar;

  @NonNull
  public final ImageView ivPhoto;

  @NonNull
  public final ImageView ivWave;

  @NonNull
  public final CoordinatorLayout mainContent;

  @NonNull
  public final RecyclerView rvMods;

  @NonNull
  public final LinearLayout textContent;

  @NonNull
  public final TextView tvCaloriesAmount;

  @NonNull
  public final TextView tvCarbsAmount;

  @NonNull
  public final TextView tvDescription;

  @NonNull
  public final TextView tvFatsAmount;

  @NonNull
  public final TextView tvInfoTitle;

  @NonNull
  public final TextView tvName;

  @NonNull
  public final TextView tvProteinsAmount;

  @NonNull
  public final TextView tvQuantity;

  /**
   * Private, so bind is the only way to build a binding and every argument has already been
   * checked for null there. The parameter order matches the argument list in bind; changing one
   * means changing both.
   */
  private ActivityNewProductBinding(@NonNull CoordinatorLayout rootView,
      @NonNull AppBarLayout appbar, @NonNull MaterialCardView bottomBar,
      @NonNull MaterialButton btnBuy, @NonNull FloatingActionButton btnClose,
      @NonNull MaterialButton btnDecrement, @NonNull MaterialButton btnIncrement,
      @NonNull MaterialCardView cardFoodEnergy, @NonNull CollapsingToolbarLayout collapsingToolbar,
      @NonNull ImageView ivPhoto, @NonNull ImageView ivWave, @NonNull CoordinatorLayout mainContent,
      @NonNull RecyclerView rvMods, @NonNull LinearLayout textContent,
      @NonNull TextView tvCaloriesAmount, @NonNull TextView tvCarbsAmount,
      @NonNull TextView tvDescription, @NonNull TextView tvFatsAmount,
      @NonNull TextView tvInfoTitle, @NonNull TextView tvName,
      @NonNull TextView tvProteinsAmount, @NonNull TextView tvQuantity) {
    this.rootView = rootView;
    this.appbar = appbar;
    this.bottomBar = bottomBar;
    this.btnBuy = btnBuy;
    this.btnClose = btnClose;
    this.btnDecrement = btnDecrement;
    this.btnIncrement = btnIncrement;
    this.cardFoodEnergy = cardFoodEnergy;
    this.collapsingToolbar = collapsingToolbar;
    this.ivPhoto = ivPhoto;
    this.ivWave = ivWave;
    this.mainContent = mainContent;
    this.rvMods = rvMods;
    this.textContent = textContent;
    this.tvCaloriesAmount = tvCaloriesAmount;
    this.tvCarbsAmount = tvCarbsAmount;
    this.tvDescription = tvDescription;
    this.tvFatsAmount = tvFatsAmount;
    this.tvInfoTitle = tvInfoTitle;
    this.tvName = tvName;
    this.tvProteinsAmount = tvProteinsAmount;
    this.tvQuantity = tvQuantity;
  }

  /**
   * Returns the narrower CoordinatorLayout type rather than View, so callers need no cast to use
   * coordinator features on the root.
   */
  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and no attaching. With a null parent, LayoutInflater cannot resolve
   * the root element's layout parameters against a container.
   */
  @NonNull
  public static ActivityNewProductBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityNewProductBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false and attaches manually afterwards. With attachToRoot true, LayoutInflater
    // returns the parent instead of the inflated view, and bind needs the layout's own root.
    View root = inflater.inflate(R.layout.activity_new_product, parent, false);
    // When attachToParent is true, parent must be non-null, since addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Checks the required views in a fixed order and stops at the first one that is absent. Views
   * later in the order are then never looked up, so the error names only the earliest missing id.
   */
  @NonNull
  public static ActivityNewProductBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so a missing view can be reported by resource name.
    int id;
    // Any break leaves this labelled block, skipping the constructor call and reaching the throw
    // below. At that point id still holds the id whose lookup just returned null.
    missingId: {
      id = R.id.appbar;
      AppBarLayout appbar = ViewBindings.findChildViewById(rootView, id);
      if (appbar == null) {
        break missingId;
      }

      id = R.id.bottom_bar;
      MaterialCardView bottomBar = ViewBindings.findChildViewById(rootView, id);
      if (bottomBar == null) {
        break missingId;
      }

      id = R.id.btnBuy;
      MaterialButton btnBuy = ViewBindings.findChildViewById(rootView, id);
      if (btnBuy == null) {
        break missingId;
      }

      id = R.id.btnClose;
      FloatingActionButton btnClose = ViewBindings.findChildViewById(rootView, id);
      if (btnClose == null) {
        break missingId;
      }

      id = R.id.btnDecrement;
      MaterialButton btnDecrement = ViewBindings.findChildViewById(rootView, id);
      if (btnDecrement == null) {
        break missingId;
      }

      id = R.id.btnIncrement;
      MaterialButton btnIncrement = ViewBindings.findChildViewById(rootView, id);
      if (btnIncrement == null) {
        break missingId;
      }

      id = R.id.cardFoodEnergy;
      MaterialCardView cardFoodEnergy = ViewBindings.findChildViewById(rootView, id);
      if (cardFoodEnergy == null) {
        break missingId;
      }

      id = R.id.collapsing_toolbar;
      CollapsingToolbarLayout collapsingToolbar = ViewBindings.findChildViewById(rootView, id);
      if (collapsingToolbar == null) {
        break missingId;
      }

      id = R.id.ivPhoto;
      ImageView ivPhoto = ViewBindings.findChildViewById(rootView, id);
      if (ivPhoto == null) {
        break missingId;
      }

      id = R.id.ivWave;
      ImageView ivWave = ViewBindings.findChildViewById(rootView, id);
      if (ivWave == null) {
        break missingId;
      }

      // Taken by a cast rather than a lookup, because findChildViewById searches among the root's
      // children and not the root itself. No id is recorded for this step, so a root of the wrong
      // type fails with ClassCastException instead of the missing-view message.
      CoordinatorLayout mainContent = (CoordinatorLayout) rootView;

      id = R.id.rvMods;
      RecyclerView rvMods = ViewBindings.findChildViewById(rootView, id);
      if (rvMods == null) {
        break missingId;
      }

      id = R.id.text_content;
      LinearLayout textContent = ViewBindings.findChildViewById(rootView, id);
      if (textContent == null) {
        break missingId;
      }

      id = R.id.tvCaloriesAmount;
      TextView tvCaloriesAmount = ViewBindings.findChildViewById(rootView, id);
      if (tvCaloriesAmount == null) {
        break missingId;
      }

      id = R.id.tvCarbsAmount;
      TextView tvCarbsAmount = ViewBindings.findChildViewById(rootView, id);
      if (tvCarbsAmount == null) {
        break missingId;
      }

      id = R.id.tvDescription;
      TextView tvDescription = ViewBindings.findChildViewById(rootView, id);
      if (tvDescription == null) {
        break missingId;
      }

      id = R.id.tvFatsAmount;
      TextView tvFatsAmount = ViewBindings.findChildViewById(rootView, id);
      if (tvFatsAmount == null) {
        break missingId;
      }

      id = R.id.tvInfoTitle;
      TextView tvInfoTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvInfoTitle == null) {
        break missingId;
      }

      id = R.id.tvName;
      TextView tvName = ViewBindings.findChildViewById(rootView, id);
      if (tvName == null) {
        break missingId;
      }

      id = R.id.tvProteinsAmount;
      TextView tvProteinsAmount = ViewBindings.findChildViewById(rootView, id);
      if (tvProteinsAmount == null) {
        break missingId;
      }

      id = R.id.tvQuantity;
      TextView tvQuantity = ViewBindings.findChildViewById(rootView, id);
      if (tvQuantity == null) {
        break missingId;
      }

      // Reached only when all twenty lookups returned a view. The root is cast again here; it is
      // the same object already held as mainContent.
      return new ActivityNewProductBinding((CoordinatorLayout) rootView, appbar, bottomBar, btnBuy,
          btnClose, btnDecrement, btnIncrement, cardFoodEnergy, collapsingToolbar, ivPhoto, ivWave,
          mainContent, rvMods, textContent, tvCaloriesAmount, tvCarbsAmount, tvDescription,
          tvFatsAmount, tvInfoTitle, tvName, tvProteinsAmount, tvQuantity);
    }
    // Turns the numeric id into its resource name. For example, if the tvName lookup failed, id
    // equals R.id.tvName and the message ends with a name of the form package:id/tvName.
    String missingId = rootView.getResources().getResourceName(id);
    // Throws rather than returning null, so no caller ever receives a partly filled binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
