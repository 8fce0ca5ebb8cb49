/*
 * Tests of the personal-code screen. A known code finishes it with RESULT_OK and sets the
 * first-start preference to "true", after which the start screen opens the personal-data screen.
 * Empty or unknown codes give error dialogs, and a rejected code clears the field.
 */
package com.sydalor.carrentvideo.authorization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.sydalor.carrentvideo.AppTest;
import com.sydalor.carrentvideo.R;

import org.junit.Test;

public class ActivityAuthorization1CodeTest extends AppTest {

    @Test
    public void knownCodeIsSavedAndThePersonalDataFollow() throws Exception {
        ActivityAuthorization0Start start = open(ActivityAuthorization0Start.class, new Intent());
        click(start, R.id.llBtnStart);
        waitUntil(() -> shadowOf(start).peekNextStartedActivityForResult() != null);
        // The code screen opens with the intent the start screen started, so its result can be
        // handed back under that same request.
        Intent codeIntent = shadowOf(start).getNextStartedActivityForResult().intent;

        ActivityAuthorization1Code code = open(ActivityAuthorization1Code.class, codeIntent);
        type(code, R.id.etCode, "123456");
        click(code, R.id.llBtnNext);
        waitUntil(code::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(code).getResultCode());
        assertEquals("true", pref("car_rentvideo_key_is_first_start"));

        shadowOf(start).receiveResult(codeIntent, Activity.RESULT_OK, null);
        assertEquals(ActivityAuthorization2PersonalData.class.getName(), nextStarted(start).getComponent().getClassName());
    }

    @Test
    public void emptyOrUnknownCodeShowsItsMessage() throws Exception {
        ActivityAuthorization1Code code = open(ActivityAuthorization1Code.class, new Intent());
        click(code, R.id.llBtnNext);
        // The empty-code message is checked at once with no wait, so it comes before any server
        // call.
        assertTrue(dialogText(), dialogText().startsWith("Ошибка ввода данных"));

        type(code, R.id.etCode, "000000");
        click(code, R.id.llBtnNext);
        // The unknown-code message arrives after a server round trip, so the test polls for it.
        waitUntil(() -> dialogText().startsWith("Ошибка персонального кода"));
        assertEquals("", text(code, R.id.etCode));
        assertEquals("false", pref("car_rentvideo_key_is_first_start"));
    }
}
