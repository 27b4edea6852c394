/*
 * Sets the colour and the icon shade of an activity's status bar.
 */
package com.zenreno.util.statusbar;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Colours the status bar. Type 1 leaves it transparent; type 2 uses the colour darkened by alpha
 * (0..255), with dark icons when lightMode is set.
 */
public class BmsStatusBarUtil {

    public static void setStatusBar(Activity activity, int type) {
        // Uses a transparent colour, zero alpha and no dark icons.
        setStatusBar(activity, type, Color.TRANSPARENT, 0, false);
    }

    public static void setStatusBar(Activity activity, int type, int color, int alpha, boolean lightMode) {
        Window window = activity.getWindow();
        // The window draws the colour set below only when this flag is set.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        if (type == 1) {
            window.setStatusBarColor(Color.TRANSPARENT);
        } else {
            // Any type other than 1 takes this path. Each channel is scaled by 1 - alpha/255 and
            // rounded, and the colour's own alpha is dropped: with alpha 102, a red of 200 becomes
            // 200 × 0.6 = 120.
            float a = 1 - alpha / 255f;
            window.setStatusBarColor(Color.rgb((int) (Color.red(color) * a + 0.5),
                    (int) (Color.green(color) * a + 0.5), (int) (Color.blue(color) * a + 0.5)));
        }
        View decor = window.getDecorView();
        // Only the light-status-bar bit is changed, and the other visibility flags are kept.
        int flags = decor.getSystemUiVisibility();
        decor.setSystemUiVisibility(lightMode ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }
}
