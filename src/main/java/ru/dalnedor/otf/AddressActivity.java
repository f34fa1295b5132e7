/*
 * Lets the user enter a delivery address: the street is typed with server suggestions, then house
 * and flat are added, and the address is checked with the server on save. Typing in the street
 * field sends a searchStreet request; each new request cancels the last one through the shared
 * searchCall field, and StreetAdapter shows only the newest answer. Save calls checkAddress. If
 * the address is in the zone, onAddressInZone saves it as the only selected entry in Settings,
 * puts it on the basket, and, for an authorized user, sends it to the server before finishing. All
 * Retrofit callbacks here run on the main thread, because App builds the API with the main
 * executor.
 */
package ru.dalnedor.otf;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Filter;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.dalnedor.otf.core.MessageManager;
import ru.dalnedor.otf.core.Utils;
import ru.dalnedor.otf.core.component.ButtonOTF;
import ru.dalnedor.otf.core.model.Address;
import ru.dalnedor.otf.core.model.request.SearchStreetRequest;
import ru.dalnedor.otf.core.model.request.SetDeliveryAddressRequest;
import ru.dalnedor.otf.core.model.response.CommonResult;
import ru.dalnedor.otf.core.model.response.SearchStreetResponse;
import ru.dalnedor.otf.core.settings.ColorManager;
import ru.dalnedor.otf.core.settings.Settings;
import ru.dalnedor.otf.data.model.request.CheckAddressRequest;
import ru.dalnedor.otf.data.model.response.CheckAddressResponse;

/**
 * A new delivery address: the street is picked from the server's suggestions (searchStreet), the
 * address is checked against the delivery zone (checkAddress) and, when inside it, saved as the
 * selected address, set on the basket and, for an authorized user, sent to the server.
 */
public class AddressActivity extends LifecycleControlActivity {

    /**
     * Used in two places: as the dropdown threshold and as the length below which searchStreet
     * sends no request. For example, typing "Л" clears the suggestions and makes no call.
     */
    private static final int MIN_QUERY_LENGTH = 2;

    private Toolbar toolbar;
    private AutoCompleteTextView actvStreet;
    private EditText etHouse;
    private EditText etFlat;
    private ButtonOTF btnSave;

    /**
     * Holds only the latest server suggestions; it never filters them on the device.
     */
    private StreetAdapter streetAdapter;
    /**
     * The street search that is still running, or null when none is. A callback whose call is not
     * this one belongs to a search that was replaced and is ignored.
     */
    private Call<SearchStreetResponse> searchCall;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address);

        toolbar = findViewById(R.id.toolbar);
        actvStreet = findViewById(R.id.actvStreet);
        etHouse = findViewById(R.id.etHouse);
        etFlat = findViewById(R.id.etFlat);
        btnSave = findViewById(R.id.btnSave);

        setToolbar(toolbar);

        // Runs after the findViewById calls because it colours the three fields those calls
        // assign.
        setColors();

        streetAdapter = new StreetAdapter(this);
        actvStreet.setAdapter(streetAdapter);
        // The dropdown opens only from two characters, the same minimum searchStreet uses before
        // it sends a request.
        actvStreet.setThreshold(MIN_QUERY_LENGTH);
        actvStreet.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Выбор подсказки тоже меняет текст: повторный поиск не нужен
                if (actvStreet.isPerformingCompletion()) return;
                // The text is trimmed, so "  Ле" and "Ле" send the same query. The response check
                // compares against the trimmed field text in the same way.
                searchStreet(s.toString().trim());
            }
        });

        btnSave.setOnClickListener(v -> save());
    }

    private void setColors() {
        findViewById(R.id.layout).setBackgroundColor(ColorManager.getBackgroundColor(this));
        for (EditText editText : new EditText[]{actvStreet, etHouse, etFlat}) {
            editText.setTextColor(ColorManager.getBackgroundTextColor(this));
            editText.setHintTextColor(ColorManager.getBackgroundSecondaryTextColor(this));
        }
    }

    private void searchStreet(String query) {
        // Cancelling first means only one search is ever in flight. The cancelled call's onFailure
        // then returns early through its isCanceled check.
        if (searchCall != null) {
            searchCall.cancel();
            searchCall = null;
        }
        // A short or empty query clears the old suggestions, so they don't stay under text they no
        // longer match.
        if (query.length() < MIN_QUERY_LENGTH) {
            streetAdapter.setStreets(new ArrayList<>());
            return;
        }
        // The call is stored before enqueue so that the identity check in onResponse can tell this
        // request from later ones.
        searchCall = App.Companion.getApi().searchStreet(new SearchStreetRequest(query));
        searchCall.enqueue(new Callback<SearchStreetResponse>() {
            @Override
            public void onResponse(Call<SearchStreetResponse> call, Response<SearchStreetResponse> response) {
                // A replaced request is dropped here, and so is any answer that arrives while the
                // screen is closing.
                if (call != searchCall || isFinishing()) return;
                // Cleared before the body checks, so a failed or empty answer still marks the
                // search as finished.
                searchCall = null;
                SearchStreetResponse body = response.body();
                // On a missing body or success=false, the suggestions already shown stay as they
                // are.
                if (body == null || !body.isSuccess()) return;
                // Ответ на устаревший запрос не показываем
                if (!query.equals(actvStreet.getText().toString().trim())) return;
                streetAdapter.setStreets(body.getStreets());
                // The dropdown is opened by hand because the adapter's filter does not react to
                // the server's answer. It opens only when there are streets and the field has
                // focus and is on screen.
                if (!body.getStreets().isEmpty() && actvStreet.hasFocus() && actvStreet.isAttachedToWindow()) {
                    actvStreet.showDropDown();
                }
            }

            @Override
            public void onFailure(Call<SearchStreetResponse> call, Throwable t) {
                // Calls cancelled by searchStreet or onDestroy end up here and are not logged.
                if (call.isCanceled()) return;
                // The field is cleared only for the current call, so a late failure from an old
                // call cannot wipe out a newer search.
                if (call == searchCall) searchCall = null;
                Log.e("OTF_Address", "searchStreet: " + t.getLocalizedMessage());
            }
        });
    }

    /**
     * All three values are trimmed, so a house made only of spaces counts as empty.
     */
    private void save() {
        String street = actvStreet.getText().toString().trim();
        String house = etHouse.getText().toString().trim();
        String flat = etFlat.getText().toString().trim();
        // Street and house are required; the flat may be empty.
        if (street.isEmpty() || house.isEmpty()) {
            MessageManager.showErrorDialog(this, getString(R.string.address_empty));
            return;
        }
        Address address = new Address(street, house, flat);

        // Disabled while checkAddress runs so a second tap cannot send a second check. Both
        // callbacks turn it back on unless the screen is finishing.
        btnSave.setEnabled(false);
        App.Companion.getApi().checkAddress(new CheckAddressRequest(address)).enqueue(new Callback<CheckAddressResponse>() {
            @Override
            public void onResponse(Call<CheckAddressResponse> call, Response<CheckAddressResponse> response) {
                if (isFinishing()) return;
                btnSave.setEnabled(true);
                CheckAddressResponse body = response.body();
                // With no body, such as an HTTP error, reporting is left to
                // Utils.checkResponseSuccess; its return value is not used here.
                if (body == null) {
                    Utils.checkResponseSuccess(AddressActivity.this, response);
                    return;
                }
                // A failed request and an address outside the zone get the same dialog. The
                // server's text is shown when present, otherwise the default out-of-zone message.
                if (!body.isSuccess() || !body.isInZone()) {
                    String error = body.getErrDescription();
                    MessageManager.showErrorDialog(AddressActivity.this,
                            error.isEmpty() ? getString(R.string.address_out_of_zone) : error);
                    return;
                }
                // Only this path saves the address, so an address is stored only after the server
                // places it in the zone.
                onAddressInZone(address);
            }

            @Override
            public void onFailure(Call<CheckAddressResponse> call, Throwable t) {
                t.printStackTrace();
                if (isFinishing()) return;
                btnSave.setEnabled(true);
                MessageManager.showErrorDialog(AddressActivity.this, t.getLocalizedMessage());
            }
        });
    }

    private void onAddressInZone(Address address) {
        // Two addresses match when street and house are equal and the flats are equal, with null
        // treated as "". For example, a stored ("Lenina", "5", null) is replaced by a new
        // ("Lenina", "5", "").
        List<Address> addressList = Settings.getAddressList(this);
        // The same address is not stored twice: the old entry gives way to the new one
        addressList.removeIf(a -> Objects.equals(a.getStreet(), address.getStreet())
                && Objects.equals(a.getHouse(), address.getHouse())
                && Objects.equals(emptyIfNull(a.getFlat()), emptyIfNull(address.getFlat())));
        // At most one address may be selected, so every stored entry is cleared before the new one
        // is marked.
        for (Address a : addressList) {
            a.setSelected(false);
        }
        address.setSelected(true);
        // The new address goes to the end of the list, even when it replaces an entry that was
        // earlier in it.
        addressList.add(address);
        Settings.setAddressList(addressList, this);
        App.Companion.getBasket().setDeliveryAddress(address);
        // RESULT_OK is set once the address is saved on the device and on the basket, whatever the
        // later server call returns.
        setResult(RESULT_OK);

        // A guest's address stays on the device only; nothing is sent to the server.
        if (!Settings.isAuthorized(this)) {
            finish();
            return;
        }
        // Disabled again so the user cannot save twice while setDeliveryAddress runs. The screen
        // finishes in both callbacks, so it is never turned back on.
        btnSave.setEnabled(false);
        SetDeliveryAddressRequest request = new SetDeliveryAddressRequest(Settings.getUserPhone(this), address);
        App.Companion.getApi().setDeliveryAddress(request).enqueue(new Callback<CommonResult>() {
            @Override
            public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                // The address is already saved on the device, so a refusal only goes to the log
                if (response.body() == null || !response.body().isSuccess()) {
                    Log.e("OTF_Address", "setDeliveryAddress: "
                            + (response.body() == null ? response.code() : response.body().getErrDescription()));
                }
                finish();
            }

            // A network failure ends the screen the same way a refusal does, because the local
            // save is already done.
            @Override
            public void onFailure(Call<CommonResult> call, Throwable t) {
                t.printStackTrace();
                finish();
            }
        });
    }

    /**
     * Lets a missing flat and an empty flat count as the same address in the duplicate check.
     */
    private static String emptyIfNull(String s) {
        return s == null ? "" : s;
    }

    @Override
    protected void onDestroy() {
        // A running search is cancelled so its callback does not touch the adapter of a destroyed
        // screen; its onFailure returns at the isCanceled check.
        if (searchCall != null) {
            searchCall.cancel();
            searchCall = null;
        }
        super.onDestroy();
    }

    /**
     * Shows the server's suggestions as they are: the server has already matched them to the
     * typed text, so the adapter does no filtering of its own.
     */
    private static class StreetAdapter extends ArrayAdapter<String> {

        /**
         * A single Filter instance, returned by getFilter every time.
         */
        private final Filter filter = new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // The shown suggestions stay until the server's answer for the new text comes
                FilterResults results = new FilterResults();
                // Reports the current item count without building new values, so the
                // AutoCompleteTextView keeps the list as it is.
                results.count = getCount();
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Only redraws the current items; nothing changes in the data.
                notifyDataSetChanged();
            }
        };

        /**
         * Starts with an empty list; setStreets fills it later.
         */
        StreetAdapter(Context context) {
            super(context, android.R.layout.simple_dropdown_item_1line, new ArrayList<>());
        }

        /**
         * Replaces the items with one answer from the server.
         */
        void setStreets(List<String> streets) {
            // Turned off so that clear and addAll do not each redraw; the single
            // notifyDataSetChanged below does it after both.
            setNotifyOnChange(false);
            clear();
            addAll(streets);
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public Filter getFilter() {
            // Returning the non-filtering Filter stops ArrayAdapter from filtering the server's
            // streets against the typed text.
            return filter;
        }
    }
}
