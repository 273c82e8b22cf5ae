/*
 * Base for the SDK's activities: onCreate creates the PayHost loading dialog used by showLoading
 * and the dismiss methods, and passes this activity to EventBus register. onDestroy calls EventBus unregister only
 * when isRegistered returns true for it. onMessageEvent is annotated to receive UserInfoUpdateEvent
 * on the main thread and finishes the screen on "action.logout". initTitleBar wires a layout that
 * must contain titleSpace, ib_close, ib_back and tv_title.
 */
package com.qualazo.android.sdk.base;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.qualazo.android.sdk.R;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.share.NotchUtils;
import app.share.ToastHelper;
import app.share.WindowUtils;

import host.PayHost;

import org.greenrobot.eventbus.EventBus;

import event.UserInfoUpdateEvent;

public abstract class BaseActivity extends FragmentActivity {
    protected PayHost waitingDialog;

    public void dismissLoading() {
        // Does nothing unless the dialog is added, shown or still to be drawn; dismissAllowingStateLoss
        // avoids the exception a normal dismiss throws after the state has been saved.
        if (!waitingDialog.isAdded()) {
            return;
        }
        waitingDialog.dismissAllowingStateLoss();
    }

    public void dismissLoadingDelayed() {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // The showing check is repeated here because the dialog's state may change during
                // the 1000 ms delay.
                if (waitingDialog.getDialog() == null || !waitingDialog.getDialog().isShowing()) {
                    return;
                }
                waitingDialog.dismissAllowingStateLoss();
            }
        }, 1000);
    }

    public void finishWithCancel() {
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * Sets the same RESULT_CANCELED as finishWithCancel, so the caller cannot tell the two apart.
     */
    public void finishWithFail() {
        setResult(RESULT_CANCELED);
        finish();
    }

    public void finishWithOK() {
        setResult(RESULT_OK);
        finish();
    }

    protected void initTitleBar() {
        View titleSpaceView = findViewById(R.id.titleSpace);
        // The cast requires titleSpace's parent to be a LinearLayout; the top margin equals the
        // notch height, so the bar sits below the cutout.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) titleSpaceView.getLayoutParams();
        params.topMargin = NotchUtils.getNotchHeight(this);
        titleSpaceView.setLayoutParams(params);

        findViewById(R.id.ib_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posts a "close.account.center" event through EventBus post before finishing.
                EventBus.getDefault().post(new UserInfoUpdateEvent("close.account.center"));
                finish();
            }
        });

        findViewById(R.id.ib_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // If BackPressDispatcher reports the press as handled, the default back behaviour is
        // skipped.
        if (BackPressDispatcher.handleBackPressed(this)) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowUtils.enableDisplayCutout(this);
        waitingDialog = PayHost.create();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(UserInfoUpdateEvent event) {
        // event.action must not be null or this throws; any other action is ignored.
        if (event.action.equals("action.logout")) {
            finish();
        }
    }

    @SuppressWarnings("SameParameterValue")
    protected void setTitleTv(int resource) {
        ((TextView) findViewById(R.id.tv_title)).setText(getResources().getString(resource));
    }

    @SuppressWarnings("WeakerAccess")
    public void showLoading(String message) {
        // Prevents a second show while the dialog is added, even before its window exists; a
        // dismiss still pending is carried out first.
        getSupportFragmentManager().executePendingTransactions();
        if (waitingDialog.isAdded()) {
            return;
        }
        waitingDialog.showNow(getSupportFragmentManager(), message);
    }

    @SuppressWarnings("SameParameterValue")
    protected void showLongToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    protected void showToast(int resId) {
        showToast(getString(resId));
    }

    protected void showToast(String message) {
        ToastHelper.INSTANCE.show(this, message);
    }

    protected void setTitleTv(String title) {
        ((TextView) findViewById(R.id.tv_title)).setText(title);
    }

}
