/*
 * Runs a two-step screen: a verify step is shown first, and when it reports success a confirm
 * step, built with the forKorea flag, takes its place in the same container. Each step is created
 * lazily and cached in its field, and showFragment hides the visible step and adds or shows the
 * next, recording it in currentFragment. Cancelling verification or finishing the confirm step
 * closes the screen.
 */
package com.qualazo.android.sdk.user.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.qualazo.android.sdk.R;
import com.qualazo.android.sdk.base.BaseActivity;

import account.ui.TrashAccountFragment;
import account.ui.VerifyFragment;

public class TrashAccountActivity extends BaseActivity {
    public String tag = "QGTrashAccountActivity";

    private Fragment verifyFragment;

    private Fragment confirmFragment;

    private Fragment currentFragment;

    private boolean forKorea = false;

    private Fragment getConfirmFragment() {
        if (confirmFragment == null) {
            confirmFragment = new TrashAccountFragment(forKorea, new TrashAccountFragment.TrashAccountListener() {

                @Override
                public void onFinished() {
                    finish();
                }
            });
        }
        return confirmFragment;
    }

    private Fragment getVerifyFragment() {
        if (verifyFragment == null) {
            verifyFragment = new VerifyFragment(new VerifyFragment.VerifyListener() {
                @Override
                public void onVerifySuccess() {
                    showFragment(getConfirmFragment());
                }

                @Override
                public void onCancel() {
                    finish();
                }
            });
        }
        return verifyFragment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The steps take their listeners from here, so they are built anew, not restored.
        super.onCreate(null);
        setContentView(R.layout.qg_activity_main);
        // Has to be set before the confirm step is first built, because the flag is captured in
        // that step's constructor; a missing extra gives false.
        forKorea = getIntent().getBooleanExtra("type", false);
        showFragment(getVerifyFragment());
    }

    public static void start(Activity activity, boolean forKorea) {
        Intent intent = new Intent(activity, TrashAccountActivity.class);
        intent.putExtra("type", forKorea);
        activity.startActivity(intent);
    }

    private void showFragment(Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        // Switching steps hides the visible one rather than removing it, so a step that was added
        // once only needs show later. Passing the step that is already current commits no
        // transaction.
        if (currentFragment != null && currentFragment != fragment) {
            if (!fragment.isAdded()) {
                transaction.hide(currentFragment).add(R.id.qg_main_content, fragment).commit();
            } else {
                transaction.hide(currentFragment).show(fragment).commit();
            }
            currentFragment = fragment;
        } else {
            // First call: the step becomes current and is added, or only shown if it is already
            // attached.
            if (currentFragment == null) {
                currentFragment = fragment;
                if (!fragment.isAdded()) {
                    transaction.add(R.id.qg_main_content, fragment).commit();
                } else {
                    transaction.show(fragment).commit();
                }
            }
        }
    }
}
