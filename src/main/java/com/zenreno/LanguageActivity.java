/*
 * Lists two languages, each named in itself, and tapping a row stores that language and country,
 * applies them, and brings HomeActivity back with "language" in "t_extra_result". Rows come
 * straight from LOCALES, so a clicked position indexes that array directly.
 */
package com.zenreno;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenreno.mvp.BmsBaseActivity;
import com.zenreno.util.language.LanguageSp;
import com.zenreno.util.language.MultiLanguageUtils;
import com.zenreno.util.statusbar.BmsStatusBarUtil;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.Arrays;
import java.util.Locale;

/**
 * 语言: English or Chinese. The choice is saved, applied, and HomeActivity is brought back with
 * "language" so its tabs and pages read their strings again.
 */
public class LanguageActivity extends BmsBaseActivity {

    /**
     * The order matters: the adapter shows this array as it stands and the click listener indexes
     * it by position, so row 0 is English and row 1 is simplified Chinese.
     */
    private static final Locale[] LOCALES = {Locale.ENGLISH, Locale.SIMPLIFIED_CHINESE};

    public static Intent getIntent(Context context) {
        return new Intent(context, LanguageActivity.class);
    }

    @Override
    protected void setStatusBar() {
        BmsStatusBarUtil.setStatusBar(this, 2, Color.parseColor("#FF2A2831"), 112, false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language);
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        LanguageAdapter adapter = new LanguageAdapter();
        // Each position maps to one LOCALES entry because the adapter's data is
        // Arrays.asList(LOCALES).
        adapter.setOnItemClickListener((a, view, position) -> choose(LOCALES[position]));
        recyclerView.setAdapter(adapter);
    }

    private void choose(Locale locale) {
        // The pick is stored first and applied to this context next.
        LanguageSp.setLanguageCountry(this, locale.getLanguage(), locale.getCountry());
        MultiLanguageUtils.applyLanguage(this);
        Intent intent = new Intent(this, HomeActivity.class);
        intent.putExtra("t_extra_result", "language");
        // With CLEAR_TOP, an existing HomeActivity in the task has the activities above it
        // finished, this picker included, so Back does not return here.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * Each language is named in itself; the one in use is marked.
     */
    private class LanguageAdapter extends BaseQuickAdapter<Locale, BaseViewHolder> {

        LanguageAdapter() {
            super(R.layout.item_pro_attr, Arrays.asList(LOCALES));
        }

        @Override
        protected void convert(BaseViewHolder helper, Locale item) {
            // Only language codes are compared, so a Chinese locale of any country marks the
            // Chinese row. The current language is read again on every bind.
            String current = getResources().getConfiguration().locale.getLanguage();
            helper.setText(R.id.value, item.getDisplayName(item));
            helper.setImageResource(R.id.choice, item.getLanguage().equals(current) ?
                    R.drawable.t_hook_choice_505 : R.drawable.t_hook_normal_505);
        }
    }
}
