/*
 * Shows the pickup-points map page from the stored parameters, with the list of pickup points
 * under it. Points come from Repository.getPointsSelfDelivery and are shown by name, plus the
 * address when there is one. Tapping a point stores it on the shared basket, switches the basket
 * to pickup, sets RESULT_OK and closes the screen. Without a map address, the map and its divider
 * are hidden.
 */
package ru.dalnedor.otf;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

import java.util.List;

import ru.dalnedor.otf.core.Repository;
import ru.dalnedor.otf.core.model.DeliveryType;
import ru.dalnedor.otf.core.settings.ColorManager;
import ru.dalnedor.otf.core.settings.ParametersManager;
import ru.dalnedor.otf.data.model.PickupPoint;

/**
 * The server's pickup-points map page and the list of pickup points. A tapped point becomes the
 * basket's pickup point and the basket switches to pickup.
 */
public class MapActivity extends LifecycleControlActivity {

    private Toolbar toolbar;
    private WebView webView;
    private ListView lvPoints;
    private TextView tvEmptyPoints;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);

        toolbar = findViewById(R.id.toolbar);
        webView = findViewById(R.id.webView);
        lvPoints = findViewById(R.id.lvPoints);
        tvEmptyPoints = findViewById(R.id.tvEmptyPoints);

        setToolbar(toolbar);

        setColors();
        setMap();
        setPoints();
    }

    private void setColors() {
        findViewById(R.id.layout).setBackgroundColor(ColorManager.getBackgroundColor(this));
        findViewById(R.id.viewDivider).setBackgroundColor(ColorManager.getDividerColor());
        webView.setBackgroundColor(ColorManager.getBackgroundColor(this));
        tvEmptyPoints.setTextColor(ColorManager.getBackgroundSecondaryTextColor(this));
        lvPoints.setDivider(new ColorDrawable(ColorManager.getDividerColor()));
        // The divider height is 1 pixel.
        lvPoints.setDividerHeight(1);
    }

    private void setMap() {
        // The map address is read from the stored parameters, separately from the point list
        // below.
        String url = ParametersManager.getParameters(this).getPickupPointsMapURL();
        if (url == null || url.isEmpty()) {
            // Без карты список занимает весь экран
            webView.setVisibility(View.GONE);
            findViewById(R.id.viewDivider).setVisibility(View.GONE);
            return;
        }
        // JavaScript and DOM storage are enabled before loadUrl for the page to work. The
        // WebViewClient keeps its navigation inside this WebView.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
    }

    private void setPoints() {
        List<PickupPoint> points = Repository.getPointsSelfDelivery();
        // With no points, a message is shown and the list stays empty. The map, if any, is still
        // shown.
        tvEmptyPoints.setVisibility(points.isEmpty() ? View.VISIBLE : View.GONE);

        // text1 is passed as the text view id so the base ArrayAdapter can bind the row; getView
        // then replaces that text with the point's name.
        ArrayAdapter<PickupPoint> adapter = new ArrayAdapter<PickupPoint>(this, android.R.layout.simple_list_item_2, android.R.id.text1, points) {
            @NonNull
            @Override
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                PickupPoint point = getItem(position);
                TextView text1 = view.findViewById(android.R.id.text1);
                TextView text2 = view.findViewById(android.R.id.text2);
                text1.setText(point == null ? "" : point.getName());
                text1.setTextColor(ColorManager.getBackgroundTextColor(getContext()));
                // A point with no address gets a one-line row, because the second line is hidden.
                String address = point == null ? null : point.getAddress();
                text2.setText(address);
                text2.setVisibility(address == null || address.isEmpty() ? View.GONE : View.VISIBLE);
                text2.setTextColor(ColorManager.getBackgroundSecondaryTextColor(getContext()));
                return view;
            }
        };
        lvPoints.setAdapter(adapter);
        // The item is read from the adapter at the tapped position and passed to selectPoint.
        lvPoints.setOnItemClickListener((parent, view, position, id) -> selectPoint(adapter.getItem(position)));
    }

    private void selectPoint(PickupPoint point) {
        // A null item is ignored, and the screen stays open.
        if (point == null) return;
        // The basket's pickup point is set before the delivery type is switched to pickup, so a
        // pickup basket always has a point. RESULT_OK then tells the caller a point was chosen.
        App.Companion.getBasket().setPickupPoint(point);
        App.Companion.getBasket().setDeliveryType(DeliveryType.PICKUP);
        setResult(RESULT_OK);
        finish();
    }
}
