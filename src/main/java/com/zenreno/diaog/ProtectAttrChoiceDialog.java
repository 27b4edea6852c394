/*
 * Shows a bottom-anchored list of the allowed values for one protection parameter and reports the
 * value the user picks. show takes the title, unit and current value from the ProtectionParam,
 * builds the list from its start, end and step, and binds a fresh adapter on each call. Tapping a
 * row passes that row's value to the callback and dismisses the dialog. The current value is kept
 * in mValue so the adapter can mark the matching row.
 */
package com.zenreno.diaog;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenreno.R;
import com.zenreno.ble.data.business.ProtectionParam;
import com.zenreno.util.Helper;
import com.zenreno.util.PixelUtil;
import com.zenreno.util.recycler.RvHorizontalDivider;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

public class ProtectAttrChoiceDialog extends Dialog {
    TextView mTitle;
    RecyclerView mRecyclerView;
    OnChoiceCallback mChoiceCallback;
    /**
     * Holds the parameter's current value, which the adapter compares against each row to choose
     * that row's icon.
     */
    long mValue;

    public ProtectAttrChoiceDialog(Context context) {
        super(context, R.style.BaseDialogTheme_AlertMenuDialog);
        setContentView(R.layout.dialog_pro_attrs_choice);
        setCanceledOnTouchOutside(true);
        setCancelable(true);
        Window dialogWindow = this.getWindow();
        WindowManager.LayoutParams params = dialogWindow.getAttributes();
        params.width = PixelUtil.getScreenWidth(getContext());
        params.gravity = Gravity.BOTTOM;
        mTitle = findViewById(R.id.title);
        mRecyclerView = findViewById(R.id.recycler_view);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        mRecyclerView.setNestedScrollingEnabled(false);
        mRecyclerView.addItemDecoration(new RvHorizontalDivider(context, 0.5f, 0xFFDDDDDD, 16, 16));
    }


    public void show(ProtectionParam param, OnChoiceCallback choiceCallback) {
        mChoiceCallback = choiceCallback;
        mValue = param.getValue();
        mTitle.setText(param.getName());
        String unit = param.getUnit();
        // A unit of K is displayed as degrees Celsius; any other unit is shown as given.
        if ("K".equals(unit)) {
            unit = "℃";
        } else {
            unit = param.getUnit();
        }
        final RangesAdapter adapter = new RangesAdapter(getData(param), unit);
        // The callback is read from the field at tap time, so the one passed to the latest show is
        // used. The value comes from the adapter by tap position.
        adapter.setOnItemClickListener((adapter1, view, position) -> {
            if (adapter1 != null) {
                if (mChoiceCallback != null) {
                    mChoiceCallback.onChoiceCallback(adapter.getItem(position));
                }
                dismiss();
            }
        });
        mRecyclerView.setAdapter(adapter);
        super.show();
    }

    /**
     * Both ends are included when the span divides evenly. Otherwise the last value is the largest
     * step not above rangeEnd; for example, start 10, end 22, diff 5 gives 10, 15, 20.
     */
    private List<Long> getData(ProtectionParam param) {
        long rangeStart = param.getRangeStart();
        long rangeEnd = param.getRangeEnd();
        long diff = param.getRangeDiff();
        List<Long> list = new ArrayList<>();
        // Lists rangeStart up to rangeEnd in steps of diff; e.g. start 10, end 20, diff 5 gives 10,
        // 15, 20. A diff of zero never advances and does not end.
        for (long i = rangeStart; i <= rangeEnd; i = i + diff) {
            list.add(i);
        }
        Log.e("Pro", "Pro Attrs Dialog size:" + list.size());
        return list;
    }


    public interface OnChoiceCallback {

        void onChoiceCallback(long value);
    }


    private class RangesAdapter extends BaseQuickAdapter<Long, BaseViewHolder> {
        private String unit;

        RangesAdapter(List<Long> data, String unit) {
            super(R.layout.item_pro_attr, data);
            this.unit = unit;
        }

        @Override
        protected void convert(BaseViewHolder helper, Long item) {
            helper.setText(R.id.value, item + " " + Helper.getSafeStringOrEmpty(unit));
            // mValue == item unboxes item, so the comparison is by number, and only the row equal
            // to the current value gets the chosen icon.
            helper.setImageResource(R.id.choice, mValue == item ? R.drawable.t_hook_choice_505 : R.drawable.t_hook_normal_505);
        }
    }

}
