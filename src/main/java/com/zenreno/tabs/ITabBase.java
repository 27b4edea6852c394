/*
 * Lets a tab fragment receive notices from its host activity; ignored by default.
 */
package com.zenreno.tabs;

import android.content.Intent;

public interface ITabBase {

    default void onActivityNotify(Intent intent) {
    }

}
