/*
 * Tests the catalog list and the product card in project p1. card opens MainActivity once per test
 * and then the card for a named catalog row; tap and buy act on the card's modifier rows and its
 * add button, and look renders the catalog as a digit string. row only searches attached children,
 * so the tall h2000dp screen matters for finding rows lower in the list. row and params are static
 * and reused by MainActivityTest.
 */
package ru.dalnedor.otf;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.*;

import com.google.gson.*;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.*;

import java.lang.reflect.Field;
import java.util.*;

import ru.dalnedor.otf.core.Repository;
import ru.dalnedor.otf.core.model.*;
import ru.dalnedor.otf.core.settings.*;
import ru.dalnedor.otf.data.model.request.PerformOrderRequest;
import ru.dalnedor.otf.data.model.response.AppParametersResponse;

@Config(qualifiers = "h2000dp")
public class CatalogTest extends AppTestBase {

    /**
     * Created by the first card call and reused by later calls in the same test.
     */
    private MainActivity main;

    /**
     * Returns the first attached child containing a view that shows the text, or null. found is
     * shared across children, but the loop returns as soon as it is non-empty, so it only ever
     * holds matches of the returned child.
     */
    static View row(RecyclerView rv, String text) {
        ArrayList<View> found = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            rv.getChildAt(i).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            if (!found.isEmpty()) return rv.getChildAt(i);
        }
        return null;
    }

    /** Changes the saved project parameters (keys as the server sends them). */
    static void params(String json) {
        // Copies the current parameters into JSON, overwrites only the given top-level keys (a
        // nested object replaces the whole value) and saves the result back.
        JsonObject p = new Gson().toJsonTree(ParametersManager.getParameters(app())).getAsJsonObject();
        JsonParser.parseString(json).getAsJsonObject().entrySet().forEach(e -> p.add(e.getKey(), e.getValue()));
        ParametersManager.save(new Gson().fromJson(p, AppParametersResponse.class), app());
    }

    /** Item types, then span sizes of the rows. */
    private String look() {
        main.goToBasket(); // loads the stop list
        waitFor(() -> !Settings.getStopList(app()).isEmpty());
        main.goToCatalog();
        // The Маргарита row shows that the menu has been laid out again after the tab switch.
        waitFor(() -> row(main.findViewById(R.id.rvCatalog), "Маргарита") != null);
        RecyclerView rv = main.findViewById(R.id.rvCatalog);
        String s = "";
        // One digit per adapter item type, then one per attached row's span size; for example
        // "1223" followed by "2222" would be four items, each row taking two spans.
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) s += rv.getAdapter().getItemViewType(i);
        for (int i = 0; i < rv.getChildCount(); i++) s += ((GridLayoutManager.LayoutParams) rv.getChildAt(i).getLayoutParams()).getSpanSize();
        return s;
    }

    /**
     * Only the first call signs in, saves an address and opens MainActivity. Each later call
     * clicks the named row in the same list and opens the card from the next recorded start.
     */
    private NewProductActivity card(String name) {
        if (main == null) {
            signIn("p1", "79990001122");
            Settings.setAddressList(List.of(new Address("Светланская улица", "10", null)), app());
            main = open(MainActivity.class, start());
        }
        row(main.findViewById(R.id.rvCatalog), name).performClick();
        return open(NewProductActivity.class, shadowOf(main).getNextStartedActivity());
    }

    /**
     * For each name, waits for its modifier row and clicks the row itself when id is 0, otherwise
     * the child view with that id. Repeating a name clicks it again.
     */
    private static void tap(Activity card, int id, String... mods) {
        for (String mod : mods) {
            waitFor(() -> row(card.findViewById(R.id.rvMods), mod) != null);
            View row = row(card.findViewById(R.id.rvMods), mod);
            (id == 0 ? row : row.findViewById(id)).performClick();
        }
    }

    /** Taps "add"; its price text and the last toast. */
    private static String buy(Activity card) {
        // Idling lets the toast, any dialog and the updated price text appear before they are
        // read.
        card.findViewById(R.id.btnBuy).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) card.findViewById(R.id.btnBuy)).getText() + "|" + ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void catalogShowsTheMenuInItsLookAndOpensTheCard() {
        assertEquals("Маргарита", ((TextView) card("Маргарита").findViewById(R.id.tvName)).getText());
        // Digits after the "+" are span sizes: every row takes two spans until big cards are
        // enabled.
        assertEquals("12231223123" + "22222222222", look());
        // Лимонад is product 203, which the stop list keeps out of the catalog.
        assertNull(row(main.findViewById(R.id.rvCatalog), "Лимонад"));
        params("{isBigCardEnabled:true}");
        // With isBigCardEnabled one item type changes from 2 to 6, and some rows take a single
        // span.
        assertEquals("12231223163" + "21122112222", look());
    }

    @Test
    public void catalogItemTypes() {
        // Synthetic menu: category 1 with a constructor and five products, the first shown as a
        // button, and category 2 hidden from the main screen.
        Repository.setMenuItems(new Gson().fromJson("[{id:1,constructors:[{id:7}],products:[{id:1,showAsButton:true},"
                + "{id:2},{id:3},{id:4},{id:5}]},{id:2,displayOnMainScreen:false,products:[{id:6}]}]",
                new TypeToken<List<Category>>() {}.getType()));
        Settings.setStopList(List.of(5), app());
        String s = "";
        for (boolean big : new boolean[]{false, true})
            for (CatalogItem item : Repository.getCatalogItems(big)) s += item.getItemType();
        // Both runs give seven items; only the sixth differs, type 2 without big cards and 6 with
        // them.
        assertEquals("1452223" + "1452263", s);
    }

    @Test
    public void cardPriceFollowsModifiersQuantityAndDiscounts() {
        NewProductActivity card = card("Маргарита");
        // 40 cm, cheese crust, double cheese twice and a second piece give 1720.
        tap(card, 0, "40 см", "Сырный борт");
        tap(card, R.id.btnModIncrement, "Двойной сыр", "Двойной сыр");
        card.findViewById(R.id.btnIncrement).performClick();
        assertEquals("В корзину за 1720 ₽|Добавлено в корзину", buy(card));
        assertEquals(Activity.RESULT_OK, shadowOf(card).getResultCode());
        NewProductActivity small = card("Маргарита");
        // Going back to 30 cm removes the crust row and its choice, so the price falls to the base
        // 450.
        tap(small, 0, "40 см", "Сырный борт", "30 см");
        waitFor(() -> row(small.findViewById(R.id.rvMods), "Сырный борт") == null);
        assertEquals("В корзину за 450 ₽|Добавлено в корзину", buy(small));
        card = card("Обед дня");
        // With two picks the set costs 405 but is refused by the minimum-count toast; tapping
        // Студенческая again, then Купон and Борщ, gives an accepted 400.
        tap(card, 0, "Уха", "Студенческая");
        assertEquals("В корзину за 405 ₽|Блюда: не менее 2", buy(card));
        tap(card, 0, "Студенческая", "Купон", "Борщ");
        assertEquals("В корзину за 400 ₽|Добавлено в корзину", buy(card));
    }

    @Test
    public void cardRefusesUntilTheRulesAreMet() throws Exception {
        // Without a size the card refuses, and the toast names the Размер group.
        assertEquals("В корзину за 450 ₽|Выберите вариант: Размер", buy(card("Маргарита")));
        // Forces mod group 12's selection type by reflection to run the same scenario for types 1
        // and 3. In both, the fourth increment is refused by the toast and the price stays at 610.
        Field type = ModGroupItem.class.getDeclaredField("selectionType");
        type.setAccessible(true);
        for (int selectionType : new int[]{1, 3}) {
            type.setInt(Repository.getModGroupById(12), selectionType);
            NewProductActivity card = card("Маргарита");
            tap(card, R.id.btnModIncrement, "Двойной сыр", "Двойной сыр", "Халапеньо", "Халапеньо");
            assertEquals("Добавки: не более 3", ShadowToast.getTextOfLatestToast());
            assertTrue(buy(card).startsWith("В корзину за 610 ₽"));
        }
        NewProductActivity card = card("Лимонад");
        // The stop list is changed after the card opened, so the check happens when the product is
        // added.
        Settings.setStopList(List.of(202, 203), app());
        buy(card);
        assertEquals(app().getString(R.string.stop_list_message), dialogText());
        // Пиво first asks for age confirmation. Accepting it leads to the stop-list message while
        // the list is still set, and after clearing the list the purchase succeeds.
        buy(card = card("Пиво"));
        assertEquals(app().getString(R.string.age_restriction_message), dialogText());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app().getString(R.string.stop_list_message), dialogText());
        Settings.setStopList(List.of(), app());
        buy(card);
        assertEquals(Activity.RESULT_OK, shadowOf(card).getResultCode());
    }

    @Test
    public void recentOrderLeadsToTheCourierAndTheHistory() throws Exception {
        buy(card("Морс"));
        // Places the basket as an order straight through the API, so the catalog lists it among
        // expected orders.
        PerformOrderRequest order = new PerformOrderRequest(App.Companion.getBasket().toBasketObject(true));
        order.setPhone("79990001122");
        App.Companion.getApi().performOrder(order).execute();
        look();
        RecyclerView orders = main.findViewById(R.id.rvExpectedOrders);
        waitFor(() -> orders.getChildCount() == 1);
        // The map link opens the courier screen, and the go button switches to the profile tab.
        orders.getChildAt(0).findViewById(R.id.tvShowOnMap).performClick();
        assertEquals(CourierLocationActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        orders.getChildAt(0).findViewById(R.id.btnGo).performClick();
        assertEquals(R.id.navigation_profile, main.bottomNavigationView.getSelectedItemId());
    }
}
