/*
 * Drives the authorization screen through an empty entry, a wrong password and the right one. It
 * checks the toasts, the result text and the application's authorization flag.
 */
package com.zenreno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.zenreno.application.BmsApplication;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class AuthorizationTest extends BmsTestSupport {

    @Test
    public void onlyTheCodesPasswordAuthorizes() {
        AuthorizationActivity author = start(AuthorizationActivity.class, AuthorizationActivity.getIntent(app));
        EditText edit = author.findViewById(R.id.eidt_view);

        // The first tap is made with the field still empty.
        author.findViewById(R.id.btn).performClick();
        assertEquals(app.getString(R.string.author_result_empty), ShadowToast.getTextOfLatestToast());
        edit.setText("654321");
        author.findViewById(R.id.btn).performClick();
        // A wrong password toasts and shows the refusal text, and the flag stays false.
        assertEquals(app.getString(R.string.author_result_no_desc), ShadowToast.getTextOfLatestToast());
        assertFalse(BmsApplication.getInstance().isAuth());
        assertEquals(app.getString(R.string.author_result_no), text(author.getWindow().getDecorView(), R.id.result));

        // The screen finishes itself only after the accepted password.
        edit.setText("123456");
        author.findViewById(R.id.btn).performClick();
        assertTrue(BmsApplication.getInstance().isAuth());
        assertEquals(app.getString(R.string.author_result_yes), text(author.getWindow().getDecorView(), R.id.result));
        assertTrue(author.isFinishing());
    }
}
