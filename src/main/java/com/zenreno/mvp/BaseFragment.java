/*
 * Base fragment of the MVP pair. onViewCreated asks the subclass for a presenter, and if one is
 * returned it stores it, passes it the arguments and starts it, in that order. It also offers
 * helpers for toasts, view models and a check of whether the view is still usable. A subclass that
 * overrides onViewCreated must call super, or its presenter is never set or started.
 */
package com.zenreno.mvp;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.zenreno.util.avoid.AvoidOnResult;

/**
 * Fragment view of the MVP pair: the presenter that onCreateFromMvp returns is set, initialised
 * with the arguments and started once the view exists.
 */
public class BaseFragment<P extends BasePresenter> extends Fragment implements BaseView<P> {

    /**
     * Stays null until onViewCreated, and stays null for good in a fragment whose onCreateFromMvp
     * returns null.
     */
    private P mPresenter;

    /**
     * Builds the views and returns the presenter, or null for a fragment without one.
     */
    public P onCreateFromMvp(View view) {
        return null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The presenter is set before init and start, so getPresenter already returns it while
        // those two run.
        P presenter = onCreateFromMvp(view);
        if (presenter != null) {
            setPresenter(presenter);
            presenter.init(getArguments());
            presenter.start();
        }
    }

    @Override
    public void setPresenter(P presenter) {
        mPresenter = presenter;
    }

    public P getPresenter() {
        return mPresenter;
    }

    @Override
    public ViewModel getViewModel(Class viewModelClass) {
        // A provider scoped to this fragment returns the same instance for a class for as long as
        // the fragment lives.
        return new ViewModelProvider(this).get(viewModelClass);
    }

    @Override
    public Lifecycle.State getCurrentLifeState() {
        return getLifecycle().getCurrentState();
    }

    @Override
    public boolean isMvpValid() {
        // Turns false once the fragment is detached or its activity is finishing.
        return isAdded() && getActivity() != null && !getActivity().isFinishing();
    }

    @Override
    public void toast(String message) {
        toast(message, Toast.LENGTH_SHORT);
    }

    @Override
    public void toast(String message, int duration) {
        // When the fragment is not attached, no toast is shown.
        if (getActivity() != null) {
            Toast.makeText(getActivity(), message, duration).show();
        }
    }

    public AvoidOnResult getActivityForResult() {
        return new AvoidOnResult(getActivity());
    }
}
