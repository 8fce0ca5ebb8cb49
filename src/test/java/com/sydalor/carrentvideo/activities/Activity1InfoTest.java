/*
 * Robolectric tests for the request-info step and how it links the start menu to the checklist.
 * The menu's create button opens a dialog, and picking its first row starts Activity1Info for a
 * result. That screen fills today's creation date and time, checks the event id, mileage and, when
 * a login and password are stored, the VIN. On success it writes the car data into preferences and
 * finishes with RESULT_OK. The test then hands that result back to the menu, which starts the
 * checklist step.
 */
package com.sydalor.carrentvideo.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.sydalor.carrentvideo.AppTest;
import com.sydalor.carrentvideo.R;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Activity1InfoTest extends AppTest {

    /**
     * Waits for the creation-time field to be filled, so the screen's startup work is done before
     * the test types into it.
     */
    private Activity1Info openInfo() throws Exception {
        Activity1Info info = open(Activity1Info.class, new Intent().putExtra("isStart", "true"));
        waitUntil(() -> text(info, R.id.etCreateTime).length() > 0);
        return info;
    }

    @Test
    public void goodInputMakesTheRatingRequestAndTheChecklistFollows() throws Exception {
        Activity0Start menu = open(Activity0Start.class, new Intent());
        click(menu, R.id.llBtnCreate);
        click(row((ListView) dialog().findViewById(R.id.lvWhatAutho), 0));
        // The intent the menu asked a result for is kept: it opens the info screen and is later
        // passed back to the menu with the result.
        Intent infoIntent = shadowOf(menu).getNextStartedActivityForResult().intent;

        Activity1Info info = open(Activity1Info.class, infoIntent);
        waitUntil(() -> text(info, R.id.etCreateTime).length() > 0);
        // The time is shown as HH:mm:ss and the date as today's yyyy-MM-dd.
        assertTrue(text(info, R.id.etCreateTime).matches("\\d\\d:\\d\\d:\\d\\d"));
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), text(info, R.id.etCreateDate));

        type(info, R.id.etEventId, "1001");
        type(info, R.id.etMilleage, "12000");
        click(info, R.id.llBtnNext);
        waitUntil(info::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(info).getResultCode());
        // Event 1001 is known, so its model is stored, and the additional-info key gets its
        // placeholder text because nothing was typed for it.
        assertEquals("LADA 2109", pref("car_rentvideo_key_mark_model"));
        assertEquals("1001", pref("car_rentvideo_key_event_id"));
        assertEquals("Не указано", pref("car_rentvideo_key_dop_info"));

        // Delivering RESULT_OK to the menu for the same intent makes it start the checklist as a
        // fresh start, with isStart "true".
        shadowOf(menu).receiveResult(infoIntent, Activity.RESULT_OK, null);
        Intent next = nextStarted(menu);
        assertEquals(Activity2DetailsList.class.getName(), next.getComponent().getClassName());
        assertEquals("true", next.getStringExtra("isStart"));
    }

    @Test
    public void unknownEventStoresNoInformation() throws Exception {
        Activity1Info info = openInfo();
        type(info, R.id.etEventId, "9999");
        type(info, R.id.etMilleage, "500");
        click(info, R.id.llBtnNext);
        waitUntil(info::isFinishing);
        // Event 9999 is unknown, so the model key gets the no-information text instead of a car
        // model.
        assertEquals("Нет информации", pref("car_rentvideo_key_mark_model"));
    }

    @Test
    public void missingFieldAndWrongVinShowTheirMessages() throws Exception {
        // With login and password stored, the input that passed in the first test is refused as
        // incomplete, because the VIN is now required.
        setPref("car_rentvideo_key_cme_login", "login");
        setPref("car_rentvideo_key_cme_password", "secret");
        Activity1Info info = openInfo();
        type(info, R.id.etEventId, "1001");
        type(info, R.id.etMilleage, "12000");
        click(info, R.id.llBtnNext);
        assertEquals("Ошибка ввода данных: Введены не все данные", dialogText());

        type(info, R.id.etCarVin, "xta2109901234567");
        // Lowercase typing is shown in uppercase; the 16-character VIN is reported as 16 of the 17
        // needed.
        assertEquals("XTA2109901234567", text(info, R.id.etCarVin));
        click(info, R.id.llBtnNext);
        assertEquals("Ошибка ввода данных: Неправильно уазан VIN: указано 16 знаков из 17", dialogText());
        // Both errors keep the screen open.
        assertTrue(!info.isFinishing());
    }
}
