/*
 * Inflates a tab layout holding an icon and a label. setTextIcon fills both, and setChoice
 * recolors both at once, using white when the tab is chosen and a fixed color otherwise.
 */
package com.zenreno.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenreno.R;
import com.zenreno.util.Helper;

public class TabItemView extends LinearLayout {
    ImageView mIconView;
    TextView mTextView;

    public TabItemView(Context context) {
        this(context, null);
    }

    public TabItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(getContext()).inflate(R.layout.item_home_tab, this, true);
        mIconView = findViewById(R.id.tab_icon);
        mTextView = findViewById(R.id.tab_name);
    }

    public void setTextIcon(String text, int resId) {
        mTextView.setText(text);
        mIconView.setImageResource(resId);
    }

    public void setChoice(boolean choice) {
        // The icon tint and the text color use the same pair of values, so the icon and label
        // always change together.
        Helper.setImageTint(mIconView, choice ? Color.WHITE : 0xFF605F66);
        mTextView.setTextColor(choice ? Color.WHITE : 0xFF605F66);
    }
}
