package com.zenreno.util.avoid;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts an activity for a result and hands the result to a callback instead of the caller's
 * onActivityResult, through a fragment without a view. The fragment is added with an ordinary
 * commit, so this also works while a fragment transaction is running; a start asked for before the
 * fragment is attached waits for it.
 */
public class AvoidOnResult {
    private static final String TAG = "AvoidOnResult";
    private final AvoidOnResultFragment mFragment;

    public AvoidOnResult(Activity activity) {
        // The cast throws for an activity that is not a FragmentActivity.
        FragmentManager fm = ((FragmentActivity) activity).getSupportFragmentManager();
        // Reusing the tagged fragment keeps one per activity, so all callers share its request
        // codes.
        AvoidOnResultFragment fragment = (AvoidOnResultFragment) fm.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new AvoidOnResultFragment();
            // commitAllowingStateLoss does not throw after state is saved, but the fragment
            // attaches later. Starts asked for in the meantime are queued until onCreate.
            fm.beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
        }
        mFragment = fragment;
    }

    public void startForResult(Intent intent, Callback callback) {
        mFragment.startForResult(intent, callback);
    }

    public interface Callback {
        void onActivityResult(int requestCode, int resultCode, Intent data);
    }

    public static class AvoidOnResultFragment extends Fragment {
        private final SparseArray<Callback> mCallbacks = new SparseArray<>();
        private final List<Runnable> mPending = new ArrayList<>();
        private int mNextRequestCode = 1;

        void startForResult(Intent intent, Callback callback) {
            // Codes start at 1 and grow per fragment, so overlapping starts each reach their own
            // callback.
            int requestCode = mNextRequestCode++;
            mCallbacks.put(requestCode, callback);
            Runnable start = () -> startActivityForResult(intent, requestCode);
            if (isAdded()) {
                start.run();
            } else {
                mPending.add(start);
            }
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Queued starts run in the order they were asked for.
            for (Runnable start : mPending) {
                start.run();
            }
            mPending.clear();
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            Callback callback = mCallbacks.get(requestCode);
            // Each callback fires at most once, and a code with no callback is ignored.
            mCallbacks.remove(requestCode);
            if (callback != null) {
                callback.onActivityResult(requestCode, resultCode, data);
            }
        }
    }
}
