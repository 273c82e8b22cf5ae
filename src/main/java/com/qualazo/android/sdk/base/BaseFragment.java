/*
 * Fragment base that never blocks back presses by default and ties c_2 calls to visibility:
 * onStart calls c only when a returns false for this fragment, onStop calls d only when a returns
 * true.
 */
package com.qualazo.android.sdk.base;

import androidx.fragment.app.Fragment;

import com.qg.eventbus.Subscribe;
import com.qg.eventbus.ThreadMode;

import event.UserInfoUpdateEvent;

import i0.c_2;

public abstract class BaseFragment extends Fragment implements BackHandler {

    @Override
    public boolean isBackBlocked() {
        return false;
    }

    /**
     * Empty by default; subclasses override it to react to UserInfoUpdateEvent on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserInfoUpdateEvent event) {

    }

    @Override
    public void onStart() {
        super.onStart();
        if (!c_2.a().a(this)) {
            c_2.a().c(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (c_2.a().a(this)) {
            c_2.a().d(this);
        }
    }
}
