/*
 * Starts the app by either handing an order-ready push (action type 1300) straight to
 * OrderDoneActivity, or fetching the city list and flattening every city's apps into one project
 * list. chooseProject reuses a saved project that is still listed, picks a sole project
 * automatically, or shows a searchable list. Once a project ID is stored, loadProject chains seven
 * requests through load, each saving its result before starting the next. When the chain
 * completes, openNext goes to authorization or the main screen, either directly or through the cup
 * preloader's callbacks. The view fields are set in onCreate and used by the network callbacks
 * later.
 */
package ru.dalnedor.otf;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import ru.dalnedor.otf.core.MessageManager;
import ru.dalnedor.otf.core.Repository;
import ru.dalnedor.otf.core.Utils;
import ru.dalnedor.otf.core.adapter.RestaurantsAdapter;
import ru.dalnedor.otf.core.model.City;
import ru.dalnedor.otf.core.model.CityApp;
import ru.dalnedor.otf.core.model.request.BaseRequest;
import ru.dalnedor.otf.core.model.response.CitiesResponse;
import ru.dalnedor.otf.core.service.FirebaseMessagingServiceOTF;
import ru.dalnedor.otf.core.settings.ColorManager;
import ru.dalnedor.otf.core.settings.LocalizationManager;
import ru.dalnedor.otf.core.settings.ParametersManager;
import ru.dalnedor.otf.core.settings.Settings;

/**
 * Launcher screen: picks the project, loads its parameters, colours, strings, menu, modifiers and
 * pickup points, then opens the main screen (or authorization first).
 */
public class SplashActivity extends AppCompatActivity {

    /** Push action type of "the order is ready". */
    private static final int ACTION_ORDER_READY = 1300;

    private RecyclerView rvProjects;
    private EditText etSearch;
    private ProgressBar progressBar;
    private RotatingCupPreloaderView cupPreloader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // The flag is handled before the order-ready branch, so it takes effect on both paths out
        // of onCreate.
        if (intent.getBooleanExtra("stopVibration", false)) {
            FirebaseMessagingServiceOTF.stopVibration();
        }
        // An order-ready push skips all loading. The order info is passed on as is, and the splash
        // finishes so Back does not return here. A missing action_type reads as 0 and falls
        // through.
        if (intent.getIntExtra("action_type", 0) == ACTION_ORDER_READY) {
            Intent orderDone = new Intent(this, OrderDoneActivity.class);
            orderDone.putExtra("opened_from_push", true);
            orderDone.putExtra("order_info", intent.getStringExtra("order_info"));
            startActivity(orderDone);
            finish();
            return;
        }
        setContentView(R.layout.activity_splash);
        rvProjects = findViewById(R.id.rvProjects);
        etSearch = findViewById(R.id.etSearch);
        progressBar = findViewById(R.id.progressBar);
        cupPreloader = findViewById(R.id.cupPreloader);
        rvProjects.setLayoutManager(new LinearLayoutManager(this));
        loadProjects();
    }

    private void loadProjects() {
        App.Companion.getApi().getCityList(new BaseRequest()).enqueue(new Callback<CitiesResponse>() {
            @Override
            public void onResponse(Call<CitiesResponse> call, Response<CitiesResponse> response) {
                // A response that fails Utils.checkResponseSuccess ends the flow here, leaving the
                // progress bar as it was.
                if (!Utils.checkResponseSuccess(SplashActivity.this, response, true)) return;
                List<CityApp> projects = new ArrayList<>();
                for (City city : response.body().getCities()) {
                    // Cities with a null app list are skipped. For example, cities with 2 apps and
                    // with none give a list of 2 projects, in server order.
                    if (city.getCityApps() != null) projects.addAll(city.getCityApps());
                }
                chooseProject(projects);
            }

            @Override
            public void onFailure(Call<CitiesResponse> call, Throwable t) {
                // The splash error dialog's only button finishes this activity, so the app cannot
                // go on without the list.
                MessageManager.showSplashErrorDialog(SplashActivity.this, t, "Ошибка при загрузке списка городов");
            }
        });
    }

    private void chooseProject(List<CityApp> projects) {
        // A saved ID that is no longer among the fetched projects is treated as no choice, and the
        // selection below runs again.
        String savedID = Settings.getProjectID(this);
        for (CityApp project : projects) {
            if (project.getAppID().equals(savedID)) {
                loadProject();
                return;
            }
        }
        // A single project is chosen without asking unless the parameters ask to show the
        // selection anyway. An empty list is not 1, so it falls through to an empty selection
        // screen.
        if (projects.size() == 1 && !ParametersManager.isShowProjectSelectionIfProjectOne(this)) {
            onProjectSelected(projects.get(0));
            return;
        }
        progressBar.setVisibility(View.GONE);
        etSearch.setVisibility(View.VISIBLE);
        rvProjects.setVisibility(View.VISIBLE);
        // Tapping a card runs onProjectSelected through this method reference.
        RestaurantsAdapter adapter = new RestaurantsAdapter(projects, this::onProjectSelected, RestaurantsAdapter.ItemViewType.CARD);
        rvProjects.setAdapter(adapter);
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each change re-filters the adapter with the whole current text of the field.
                adapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private void onProjectSelected(CityApp project) {
        // Saving the ID first lets the next launch match it in chooseProject and skip the
        // selection.
        Settings.setProjectID(project.getAppID(), this);
        etSearch.setVisibility(View.GONE);
        rvProjects.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        loadProject();
    }

    /** Each load starts the next one; any failure stops the chain with the error dialog. */
    private void loadProject() {
        // One request object is reused for all seven calls of the chain.
        BaseRequest request = new BaseRequest();
        load(App.Companion.getApi().getControlSettingItems(request), parameters -> {
            ParametersManager.save(parameters, this);
            LocalizationManager.setCurrency(parameters.getCurrency(), this);
            // With the cup preloader enabled, it replaces the progress bar as soon as parameters
            // arrive, and the rest of the chain loads behind its animation. Navigation then comes
            // only from its two callbacks, the QR one passing the open_qrcode_shortcuts action.
            if (parameters.isCupPreloaderEnabled()) {
                progressBar.setVisibility(View.GONE);
                cupPreloader.setVisibility(View.VISIBLE);
                cupPreloader.setAuthorizationStatus(Settings.isAuthorized(this));
                cupPreloader.setOnGoToMainCallback(() -> openNext(null));
                cupPreloader.setOnGoToQrCallback(() -> openNext("open_qrcode_shortcuts"));
                cupPreloader.startAnimation(Settings.getUserName(this));
            }
            load(App.Companion.getApi().getAppColor(request), colors -> {
                ColorManager.save(colors, this);
                load(App.Companion.getApi().getLocalizationStrings(request), strings -> {
                    LocalizationManager.save(strings, this);
                    load(App.Companion.getApi().getMenuItems(request), menu -> {
                        Repository.setMenuItems(menu.getItems());
                        load(App.Companion.getApi().getModGroupsList(request), groups -> {
                            Repository.setModGroupList(groups.getItems());
                            load(App.Companion.getApi().getModList(request), mods -> {
                                Repository.setModsList(mods.getItems());
                                load(App.Companion.getApi().getPointSelfDelivery(request), points -> {
                                    Repository.setPointsSelfDelivery(points.getPoints());
                                    // Runs only after all seven loads succeed. The parameters
                                    // object is captured from the first callback.
                                    onDataLoaded(parameters.isCupPreloaderEnabled());
                                });
                            });
                        });
                    });
                });
            });
        });
    }

    /**
     * Runs one request and passes the body to onLoaded only on a checked success. A response that
     * fails the check stops the chain here without the splash dialog, while a transport failure
     * shows it.
     */
    private <T> void load(Call<T> call, Consumer<T> onLoaded) {
        call.enqueue(new Callback<T>() {
            @Override
            public void onResponse(Call<T> call, Response<T> response) {
                if (Utils.checkResponseSuccess(SplashActivity.this, response, true)) {
                    onLoaded.accept(response.body());
                }
            }

            @Override
            public void onFailure(Call<T> call, Throwable t) {
                MessageManager.showSplashErrorDialog(SplashActivity.this, t, "Ошибка при загрузке данных проекта");
            }
        });
    }

    private void onDataLoaded(boolean isCupPreloaderEnabled) {
        if (isCupPreloaderEnabled) {
            // With the preloader, it is only told the data is ready, and leaving the splash waits
            // for one of its callbacks to call openNext.
            cupPreloader.onDataLoaded();
        } else {
            // Without the preloader, the app moves on as soon as the last load finishes.
            openNext(null);
        }
    }

    /**
     * The push's other extras go on to the main screen, with the given action or else the one that
     * started the splash (a launcher shortcut's); authorization comes first when due.
     */
    private void openNext(String action) {
        // Authorization is due only when the project enables it and the user has neither logged in
        // nor skipped it. For example: enabled, not authorized and not skipped gives AuthActivity,
        // while any skip gives MainActivity.
        boolean needsAuth = ParametersManager.isAuthorizationEnabled(this)
                && !Settings.isAuthorized(this) && !Settings.isAuthSkipped(this);
        Intent intent = new Intent(this, needsAuth ? AuthActivity.class : MainActivity.class);
        if (!needsAuth) {
            // Push extras and the action are forwarded only to MainActivity; the authorization
            // screen starts without them.
            if (getIntent().getExtras() != null) intent.putExtras(getIntent().getExtras());
            // A null action keeps the launching intent's action, such as a launcher shortcut's;
            // the QR callback overrides it.
            intent.setAction(action != null ? action : getIntent().getAction());
        }
        startActivity(intent);
        finish();
    }
}
