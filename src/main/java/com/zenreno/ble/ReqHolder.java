/*
 * Pairs one queued RequestData with the callbacks waiting on it, so several callers asking for the
 * same request id share one send and one result. BleClient2 creates holders, merges callbacks into
 * them, and fires callSuccess or callFail when the reply is settled.
 */
package com.zenreno.ble;

import android.text.TextUtils;

import com.zenreno.ble.BleClient2.ReqCallback;
import com.zenreno.ble.data.RequestData;
import com.zenreno.ble.data.ResponseData;
import com.zenreno.util.Helper;

import java.util.ArrayList;
import java.util.List;

public class ReqHolder {

    private String id;

    private RequestData data;

    private List<ReqCallback> callbacks;

    public ReqHolder(RequestData data) {
        this(data,null);
    }

    public ReqHolder(RequestData data, ReqCallback callback) {
        this.data = data;
        // The id is fixed at construction. Null data gives a null id, which isValid rejects.
        this.id = data==null?null:data.getRequestId();

        this.callbacks = new ArrayList<>();
        if(callback != null){
            callbacks.add(callback);
        }
    }

    public String getId() {
        return id;
    }

    public RequestData getData() {
        return data;
    }

    public List<ReqCallback> getCallbacks() {
        return callbacks;
    }

    public boolean isValid(){
        return !TextUtils.isEmpty(id) && data!=null;
    }

    public void addCallback(ReqCallback callback) {
        // Null and already registered callbacks are ignored, so adding the same listener twice
        // still yields one notification.
        if(callback != null && callbacks != null && !callbacks.contains(callback)){
            callbacks.add(callback);
        }
    }

    public void callSuccess(ResponseData responseData) {
        if(Helper.isListValid(callbacks)){
            for (ReqCallback callback : callbacks) {
                callback.success(responseData);
            }
        }
    }

    public void callFail() {
        if(Helper.isListValid(callbacks)){
            for (ReqCallback callback : callbacks) {
                callback.fail();
            }
        }
    }

}
