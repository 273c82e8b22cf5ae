/*
 * Lets the user change a password through three password fields (old, new, confirm), each with an
 * eye icon that switches between masked and plain text, plus a submit button. On submit,
 * checkInput checks that the new and confirm fields match, then PasswordValidator checks the old
 * and new passwords. Only if every check passes is a loading indicator shown and
 * ModifyPwPresenter.modifyPassword called. The presenter answers through onModifySuccess, which
 * shows a ResultDialog whose callback finishes the screen, or through onModifyFailed, which toasts
 * the message. The activity registers itself with SdkCore in onResume and unregisters when the
 * dialog callback runs or in onDestroy.
 */
package com.qualazo.android.sdk.activity;

import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualazo.android.sdk.R;
import com.qualazo.android.sdk.SdkCore;
import com.qualazo.android.sdk.mvp.MvpBaseActivity;

import dialog.ResultDialog;

import filter.PasswordInputFilter;

import app.account.ModifyPwPresenter;

import app.share.PasswordValidator;
import app.share.ToastHelper;

public class HWModifyPwActivity extends MvpBaseActivity<ModifyPwPresenter> implements ModifyPwPresenter.ModifyPwView {
    /**
     * The views below stay null until init runs from onCreate, so the listeners that use them must
     * only fire after setContentView.
     */
    private EditText newPwEdit = null;
    private EditText confirmPwEdit = null;
    private EditText oldPwEdit = null;
    private TextView submitButton = null;
    private ImageView newPwEyeIcon = null;
    private ImageView confirmPwEyeIcon = null;
    private ImageView oldPwEyeIcon = null;

    /**
     * Binds views and wires every listener; it needs the layout set by onCreate first, since each
     * findViewById looks in that layout.
     */
    private void init() {
        initTitleBar();
        this.findViewById(R.id.ib_close).setOnClickListener(view -> finish());
        setTitleTv(R.string.hw_changePassword_title);

        newPwEdit = findViewById(R.id.et_new_pw);
        confirmPwEdit = findViewById(R.id.et_new_pw_confirm);
        oldPwEdit = findViewById(R.id.et_old_pw);
        submitButton = findViewById(R.id.bt_submit);
        newPwEyeIcon = findViewById(R.id.iv_password_eye_new);
        confirmPwEyeIcon = findViewById(R.id.iv_password_eye_new_firm);

        newPwEyeIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Both transformation methods are singletons, so comparing by reference shows
                // whether the field is in plain-text mode: anything else, including the default
                // password mask, counts as hidden.
                if (newPwEdit.getTransformationMethod() != HideReturnsTransformationMethod.getInstance()) {
                    newPwEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    // Moves the cursor back to the end of the text after the transformation is
                    // swapped.
                    newPwEdit.setSelection(newPwEdit.getText().length());
                    newPwEyeIcon.setImageResource(R.drawable.hw_eye_open);
                } else {
                    newPwEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    newPwEdit.setSelection(newPwEdit.getText().length());
                    newPwEyeIcon.setImageResource(R.drawable.hw_eye_close);

                }
            }

        });

        oldPwEyeIcon = findViewById(R.id.iv_password_eye_old);
        oldPwEyeIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (oldPwEdit.getTransformationMethod() != HideReturnsTransformationMethod.getInstance()) {
                    oldPwEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    oldPwEdit.setSelection(oldPwEdit.getText().length());
                    oldPwEyeIcon.setImageResource(R.drawable.hw_eye_open);
                } else {
                    oldPwEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    oldPwEdit.setSelection(oldPwEdit.getText().length());
                    oldPwEyeIcon.setImageResource(R.drawable.hw_eye_close);
                }
            }
        });

        submitButton.setClickable(false);

        submitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The order of the checks matters: first the fields must be non-empty and
                // matching, then both passwords must pass the validator, then the new one must
                // differ from the old. Each failure shows a toast and stops before any request is
                // made.
                if (!checkInput()) return;
                final String newPw = newPwEdit.getText().toString();
                final String oldPw = oldPwEdit.getText().toString();
                final PasswordValidator checker = PasswordValidator.INSTANCE;
                if (!checker.isValid(oldPw) || !checker.isValid(newPw)) {
                    ToastHelper.INSTANCE.show(HWModifyPwActivity.this, R.string.hw_error_password_invalid);
                    return;
                }
                if (newPw.equals(oldPw)) {
                    ToastHelper.INSTANCE.show(HWModifyPwActivity.this, R.string.hw_changePassword_can_not_equal);
                    return;
                }
                // The loading indicator is dismissed only in onModifySuccess or onModifyFailed, so
                // the presenter is expected to call back one of them.
                showLoading("");
                presenter.modifyPassword(oldPw, newPw);
            }
        });

        // The password filter is applied first, then input is capped at 20 characters.
        newPwEdit.setFilters(new InputFilter[]{PasswordInputFilter.create(), new InputFilter.LengthFilter(20)});
        oldPwEdit.setFilters(new InputFilter[]{PasswordInputFilter.create(), new InputFilter.LengthFilter(20)});
        confirmPwEyeIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (confirmPwEdit.getTransformationMethod() != HideReturnsTransformationMethod.getInstance()) {
                    confirmPwEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    confirmPwEdit.setSelection(confirmPwEdit.getText().length());
                    confirmPwEyeIcon.setImageResource(R.drawable.hw_eye_open);
                } else {
                    confirmPwEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    confirmPwEdit.setSelection(confirmPwEdit.getText().length());
                    confirmPwEyeIcon.setImageResource(R.drawable.hw_eye_close);
                }
            }
        });
    }

    /**
     * Returns true only when the new field is non-empty, the confirm field is non-empty and both
     * texts are equal; for example "abc" against "abd" fails the third test. Each failure shows
     * the same message string.
     */
    private boolean checkInput() {
        if (TextUtils.isEmpty(newPwEdit.getText().toString())) {
            ToastHelper.INSTANCE.show(HWModifyPwActivity.this, R.string.yq_change_pwd_confirm);
            return false;
        } else if (TextUtils.isEmpty(confirmPwEdit.getText().toString())) {
            ToastHelper.INSTANCE.show(HWModifyPwActivity.this, R.string.yq_change_pwd_confirm);
            return false;
        } else if (!newPwEdit.getText().toString().equals(confirmPwEdit.getText().toString())) {
            ToastHelper.INSTANCE.show(HWModifyPwActivity.this, R.string.yq_change_pwd_confirm);//两次密码不一致
            return false;
        } else {
            return true;
        }
    }

    /**
     * Called by MvpBaseActivity to build the presenter, passing this activity as the view that
     * receives the result callbacks.
     */
    @Override
    public ModifyPwPresenter createPresenter() {
        return new ModifyPwPresenter(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hw_activity_changepassword);
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers on every resume; unregistered when the success dialog closes or the screen ends.
        SdkCore.getInstance().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SdkCore.getInstance().unregister(this);
    }

    @Override
    public void onModifySuccess() {
        dismissLoading();
        ResultDialog dialog = ResultDialog.create();
        // Runs when the dialog reports back; it ends the screen and drops the SdkCore registration
        // made in onResume.
        dialog.setCallback(() -> {
            finish();
            SdkCore.getInstance().unregister(this);
        });
        // The dialog tag is the concatenation of the two localized strings.
        dialog.show(getSupportFragmentManager(), getString(R.string.qg_str_modify_password) + getString(R.string.qg_str_success));
    }

    @Override
    public void onModifyFailed(String message) {
        // The error text comes straight from the presenter and is shown as given; the fields are
        // left as they are so the user can retry.
        dismissLoading();
        ToastHelper.INSTANCE.show(HWModifyPwActivity.this, message);
    }
}
