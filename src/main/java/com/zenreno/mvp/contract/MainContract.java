/*
 * Pairs the main screen's view and presenter. The View shows connection status and PackAnalog
 * data. The Presenter adds connect, request and life steps on top of BasePresenterImpl.
 */
package com.zenreno.mvp.contract;

import android.os.Bundle;

import com.zenreno.ble.data.business.PackAnalog;
import com.zenreno.mvp.BasePresenterImpl;
import com.zenreno.mvp.BaseView;

public interface MainContract {

    interface View extends BaseView<Presenter> {

        /**
         * 连接状态
         */
        void setConnectStatus(boolean isConnect);

        void setData(PackAnalog info);
    }

    abstract class Presenter extends BasePresenterImpl<View> {

        public Presenter(View view) {
            super(view);
        }

        @Override
        public void init(Bundle data) {

        }

        public abstract void connect();

        public abstract void request();

        public abstract void life(String life);
    }
}
