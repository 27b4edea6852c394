/*
 * Shows the UUID held in the static Const.WRITE_UUID and lets a tap pick another one from a
 * dialog. Picking the current UUID does nothing, so no event is posted and the link is kept. A
 * different pick replaces the static, updates the label and posts the change event.
 */
package com.zenreno;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.TextView;

import com.zenreno.ble.Const;
import com.zenreno.diaog.WriteUuidsDialog;
import com.zenreno.event.WriteUuidChangeEvent;
import com.zenreno.mvp.BmsBaseActivity;
import com.zenreno.util.statusbar.BmsStatusBarUtil;

import org.greenrobot.eventbus.EventBus;

/**
 * 设置: the characteristic that requests are written to. A new choice is posted as
 * WriteUuidChangeEvent, which drops the current link.
 */
public class SettingActivity extends BmsBaseActivity {

    public static Intent getIntent(Context context) {
        return new Intent(context, SettingActivity.class);
    }

    TextView mWriteUuid;

    @Override
    protected void setStatusBar() {
        BmsStatusBarUtil.setStatusBar(this, 2, Color.parseColor("#FF2A2831"), 112, false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        mWriteUuid = findViewById(R.id.value);
        mWriteUuid.setText(Const.WRITE_UUID);
        mWriteUuid.setOnClickListener(v -> new WriteUuidsDialog(this).show(uuid -> {
            if (!uuid.equals(Const.WRITE_UUID)) {
                // Assigned before the event is posted, so a subscriber that reads Const.WRITE_UUID
                // sees the new UUID.
                Const.WRITE_UUID = uuid;
                mWriteUuid.setText(uuid);
                EventBus.getDefault().post(new WriteUuidChangeEvent());
            }
        }));
    }
}
