/*
 * Checks runtime permissions and, when any is missing, asks the system through a fragment without
 * a view, which is found by tag or added to the activity. request() answers at once when all
 * permissions are held. Otherwise it returns an Observable whose subscription hands the
 * permissions and the emitter to the fragment. The fragment asks at once if it is attached, or
 * else in its onCreate. It then emits one combined answer and completes in
 * onRequestPermissionsResult.
 */
package com.zenreno.util.rxpermissions;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

/**
 * Runtime permissions as an Observable: true at once when every permission is held, otherwise
 * the system is asked through a fragment without a view and its answer is emitted.
 */
public class RxPermissions {
    private static final String TAG = "RxPermissions";
    private final Activity mActivity;

    public RxPermissions(Activity activity) {
        mActivity = activity;
    }

    public boolean isGranted(String permission) {
        return ContextCompat.checkSelfPermission(mActivity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The activity must be a FragmentActivity for the cast below. With an empty array the loop
     * leaves granted true, so the result is true without asking.
     */
    public Observable<Boolean> request(String... permissions) {
        boolean granted = true;
        for (String permission : permissions) {
            granted &= isGranted(permission);
        }
        if (granted) {
            return Observable.just(true);
        }
        FragmentManager fm = ((FragmentActivity) mActivity).getSupportFragmentManager();
        RxPermissionsFragment fragment = (RxPermissionsFragment) fm.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new RxPermissionsFragment();
            // The commit runs later, so the fragment may not be attached when the Observable is
            // subscribed; RxPermissionsFragment.request holds the permissions until onCreate in
            // that case.
            fm.beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
        }
        RxPermissionsFragment requester = fragment;
        // Nothing is asked until subscription, and each subscription starts its own request.
        return Observable.create(emitter -> requester.request(permissions, emitter));
    }

    public static class RxPermissionsFragment extends Fragment {
        private static final int REQUEST_CODE = 42;
        private String[] mPending;
        private ObservableEmitter<Boolean> mEmitter;

        /**
         * Only one emitter and one pending array are kept, so a second request made before the
         * answer replaces the first.
         */
        void request(String[] permissions, ObservableEmitter<Boolean> emitter) {
            mEmitter = emitter;
            if (isAdded()) {
                requestPermissions(permissions, REQUEST_CODE);
            } else {
                mPending = permissions;
            }
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (mPending != null) {
                requestPermissions(mPending, REQUEST_CODE);
                mPending = null;
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            // Starting from length > 0 makes an empty result array count as refused; otherwise the
            // answer is true only if every entry was granted.
            boolean granted = grantResults.length > 0;
            for (int result : grantResults) {
                granted &= result == PackageManager.PERMISSION_GRANTED;
            }
            // Answers with another request code, or any that arrive after the emitter was cleared,
            // are dropped.
            if (requestCode == REQUEST_CODE && mEmitter != null) {
                mEmitter.onNext(granted);
                mEmitter.onComplete();
                mEmitter = null;
            }
        }
    }
}
