/*
 * Signs in by phone in two steps on one screen, with codePhone recording which step is showing.
 * While codePhone is null, the button sends the normalized phone with auth. After a successful
 * answer, showCodeStep stores that phone and the button then sends phone and code with login. On
 * success, onAuthorized writes the user data to Settings and opens MainActivity as a new task.
 * Skip opens it as well, with the skip flag set. Back and the toolbar arrow return from the code
 * step to the phone step instead of closing the screen.
 */
package ru.dalnedor.otf;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;


import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.dalnedor.otf.core.MessageManager;
import ru.dalnedor.otf.core.Utils;
import ru.dalnedor.otf.core.component.ButtonOTF;
import ru.dalnedor.otf.core.model.AuthRequest;
import ru.dalnedor.otf.core.model.LoginRequest;
import ru.dalnedor.otf.core.model.response.CommonResult;
import ru.dalnedor.otf.core.settings.ColorManager;
import ru.dalnedor.otf.core.settings.Settings;
import ru.dalnedor.otf.data.model.response.CheckSmsCodeResponse;

/**
 * Authorization by phone: the phone is sent (userAuthorization), then the one-time code is checked
 * (checkSmsCode). On success the user is authorized and MainActivity becomes the only screen.
 */
public class AuthActivity extends LifecycleControlActivity {

    private Toolbar toolbar;
    private TextView tvAuthTitle;
    private EditText etPhone;
    private EditText etCode;
    private ButtonOTF btnNext;
    private ButtonOTF btnSkip;

    /** The phone the code was sent to; null while the phone is being entered. */
    private String codePhone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auth);

        toolbar = findViewById(R.id.toolbar);
        tvAuthTitle = findViewById(R.id.tvAuthTitle);
        etPhone = findViewById(R.id.etPhone);
        etCode = findViewById(R.id.etCode);
        btnNext = findViewById(R.id.btnNext);
        btnSkip = findViewById(R.id.btnSkip);

        setToolbar(toolbar);

        setColors();

        // One button serves both steps, and codePhone decides which request it sends.
        btnNext.setOnClickListener(v -> {
            if (codePhone == null) {
                requestCode();
            } else {
                checkCode();
            }
        });
        btnSkip.setOnClickListener(v -> skip());
    }

    private void setColors() {
        findViewById(R.id.layout).setBackgroundColor(ColorManager.getBackgroundColor(this));
        tvAuthTitle.setTextColor(ColorManager.getBackgroundTextColor(this));
        etPhone.setTextColor(ColorManager.getBackgroundTextColor(this));
        etPhone.setHintTextColor(ColorManager.getBackgroundSecondaryTextColor(this));
        etCode.setTextColor(ColorManager.getBackgroundTextColor(this));
        etCode.setHintTextColor(ColorManager.getBackgroundSecondaryTextColor(this));
    }

    /**
     * Digits only, with the country code 7 first: "+7 (900) 123-45-67", "89001234567" and
     * "9001234567" all give "79001234567". Other lengths are kept as typed (digits only).
     */
    static String normalizePhone(String input) {
        // Null becomes "" and every non-digit character is removed. For example, "7 900 123-45-67"
        // has 11 digits starting with 7 and is returned unchanged, while "12345" stays "12345". An
        // input with no digits gives "", which requestCode rejects.
        String digits = input == null ? "" : input.replaceAll("\\D", "");
        if (digits.length() == 11 && digits.charAt(0) == '8') {
            return "7" + digits.substring(1);
        }
        if (digits.length() == 10) {
            return "7" + digits;
        }
        return digits;
    }

    private void requestCode() {
        // The normalized value is what the server receives and what showCodeStep stores, so login
        // later uses the same number.
        String phone = normalizePhone(etPhone.getText().toString());
        if (phone.isEmpty()) {
            MessageManager.showErrorDialog(this, getString(R.string.auth_empty_phone));
            return;
        }
        // Disabled so a second tap cannot send another auth request while one is pending.
        btnNext.setEnabled(false);
        App.Companion.getApi().auth(new AuthRequest(phone)).enqueue(new Callback<CommonResult>() {
            @Override
            public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                // Turned back on before the finishing check, so the button is usable again however
                // the answer ends.
                btnNext.setEnabled(true);
                if (isFinishing()) return;
                // The code step opens only when Utils.checkResponseSuccess returns true; reporting
                // any other outcome is left to that method.
                if (Utils.checkResponseSuccess(AuthActivity.this, response)) {
                    showCodeStep(phone);
                }
            }

            @Override
            public void onFailure(Call<CommonResult> call, Throwable t) {
                t.printStackTrace();
                btnNext.setEnabled(true);
                if (isFinishing()) return;
                MessageManager.showErrorDialog(AuthActivity.this, t.getLocalizedMessage());
            }
        });
    }

    private void checkCode() {
        String code = etCode.getText().toString().trim();
        if (code.isEmpty()) {
            MessageManager.showErrorDialog(this, getString(R.string.auth_empty_code));
            return;
        }
        // Copied to a local variable because a back press during the request sets codePhone to
        // null. The callback still needs the phone the code was checked for.
        String phone = codePhone;
        btnNext.setEnabled(false);
        App.Companion.getApi().login(new LoginRequest(phone, code)).enqueue(new Callback<CheckSmsCodeResponse>() {
            @Override
            public void onResponse(Call<CheckSmsCodeResponse> call, Response<CheckSmsCodeResponse> response) {
                btnNext.setEnabled(true);
                if (isFinishing()) return;
                CheckSmsCodeResponse body = response.body();
                // With no body, Utils.checkResponseSuccess reports the problem and the user stays
                // on the code step.
                if (body == null) {
                    Utils.checkResponseSuccess(AuthActivity.this, response);
                    return;
                }
                // Неверный код: сервер отвечает success=false
                if (!body.isSuccess()) {
                    String error = body.getErrDescription();
                    MessageManager.showErrorDialog(AuthActivity.this,
                            error.isEmpty() ? getString(R.string.auth_wrong_code) : error);
                    return;
                }
                // Only this path authorizes the user; every other path leaves Settings unchanged.
                onAuthorized(phone, body);
            }

            @Override
            public void onFailure(Call<CheckSmsCodeResponse> call, Throwable t) {
                t.printStackTrace();
                btnNext.setEnabled(true);
                if (isFinishing()) return;
                MessageManager.showErrorDialog(AuthActivity.this, t.getLocalizedMessage());
            }
        });
    }

    private void showCodeStep(String phone) {
        // From here on, btnNext runs checkCode and a back press returns to the phone step.
        codePhone = phone;
        tvAuthTitle.setText(R.string.auth_code_title);
        etPhone.setEnabled(false);
        // Cleared so that a code typed for an earlier phone is not sent again.
        etCode.setText("");
        etCode.setVisibility(View.VISIBLE);
        etCode.requestFocus();
        btnNext.setText(R.string.auth_login);
    }

    private void showPhoneStep() {
        // The code field is hidden but keeps its text; showCodeStep clears it when the step is
        // shown again.
        codePhone = null;
        tvAuthTitle.setText(R.string.auth_phone_title);
        etPhone.setEnabled(true);
        etCode.setVisibility(View.GONE);
        btnNext.setText(R.string.auth_get_code);
    }

    private void onAuthorized(String phone, CheckSmsCodeResponse result) {
        // The phone stored is the normalized number the code was checked for.
        Settings.setUserPhone(phone, this);
        // The client id and name replace stored values only when the server sends them non-empty.
        if (result.getClientID() != null && !result.getClientID().isEmpty()) {
            Settings.setUserID(result.getClientID(), this);
        }
        if (result.getName() != null && !result.getName().isEmpty()) {
            Settings.setUserName(result.getName(), this);
        }
        Settings.setAuthorized(true, this);
        // Clears any earlier skip, so an authorized user is no longer treated as one who skipped.
        Settings.setAuthSkipped(false, this);
        openMain();
    }

    private void skip() {
        // Sets only the skip flag; the authorized flag and the user data stay as they were.
        Settings.setAuthSkipped(true, this);
        openMain();
    }

    private void openMain() {
        Intent intent = new Intent(this, MainActivity.class);
        // Clearing the task removes this screen and everything under it, so back from MainActivity
        // cannot return here. finish closes this screen for the case where the flags do not.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // С шага кода - назад к вводу телефона
        if (codePhone != null) {
            showPhoneStep();
            return;
        }
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
