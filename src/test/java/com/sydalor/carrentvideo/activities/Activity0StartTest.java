/*
 * Tests the start menu over preferences seeded in signIn: a signed-in user and four saved
 * requests, one of them by another user. The tests cover which requests are listed and how their
 * status and colour are chosen, and which step a saved request reopens. They also cover the create
 * flow, including after a cancelled send-all, and deletion together with the send-all button's
 * visibility.
 */
package com.sydalor.carrentvideo.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sydalor.carrentvideo.AppTest;
import com.sydalor.carrentvideo.R;

import org.junit.Before;
import org.junit.Test;

import java.util.Arrays;

public class Activity0StartTest extends AppTest {

    /**
     * Last name, first name and personal code joined by spaces, the same three values stored in
     * signIn; requests with this creator count as the user's.
     */
    private static final String ME = "Иванов Иван 123456";

    /** A saved request in the stored format: 26 fields, the unnamed ones "false". */
    private static String request(String status, String creator, String lastScreen, String eventId) {
        // Fields are filled with "false" first. Then status goes at 0, creator at 1, last screen
        // at 2, event id at 5 and "Модель " plus the id at 11.
        String[] fields = new String[26];
        Arrays.fill(fields, "false");
        fields[0] = status;
        fields[1] = creator;
        fields[2] = lastScreen;
        fields[5] = eventId;
        fields[11] = "Модель " + eventId;
        // Fields inside one request are joined by "*Элемент", and requests are joined by
        // "***Заявка" in signIn.
        return String.join("*Элемент", fields);
    }

    @Before
    public void signIn() {
        setPref("car_rentvideo_key_lastname", "Иванов");
        setPref("car_rentvideo_key_name", "Иван");
        setPref("car_rentvideo_key_personal_code", "123456");
        // Four requests: 1 sent, 2 by another user, 3 unsent at last screen "2", and 4 unsent at
        // last screen "1".
        setPref("car_rentvideo_key_all_requests", String.join("***Заявка",
                request("Отправлена", ME, "2", "1"),
                request("Неотправлена", "Петров Пётр 654321", "2", "2"),
                request("Неотправлена", ME, "2", "3"),
                request("Неотправлена", ME, "1", "4")));
    }

    @Test
    public void listsOnlyTheUsersRequestsWithTheirStatus() {
        Activity0Start menu = open(Activity0Start.class, new Intent());
        ListView list = menu.findViewById(R.id.listView);
        // Request 2 belongs to another creator, so 3 of the 4 rows remain. Request 4 is unsent at
        // last screen "1", and the menu shows it as "Незавершена" with the red circle.
        assertEquals(3, list.getAdapter().getCount());
        String[] statuses = {"Отправлена", "Неотправлена", "Незавершена"};
        int[] circles = {R.id.circleGreen, R.id.circleYellow, R.id.circleRed};
        for (int i = 0; i < 3; i++) {
            View row = row(list, i);
            assertEquals(statuses[i], ((TextView) row.findViewById(R.id.tvStatus)).getText().toString());
            for (int circle : circles) {
                assertEquals(circle == circles[i] ? View.VISIBLE : View.GONE, row.findViewById(circle).getVisibility());
            }
        }
        // Row 2 is request 4, so it shows that request's model text.
        assertEquals("Модель 4", ((TextView) row(list, 2).findViewById(R.id.tvCar)).getText().toString());
        assertEquals("Иванов Иван", text(menu, R.id.tvMessage));
    }

    /** As a fresh install: car_rentvideo_key_is_first_request and last_screen not yet stored. */
    @Test
    public void createAsksCarOrTruckAndOpensTheInfoStep() {
        Activity0Start menu = open(Activity0Start.class, new Intent());
        click(menu, R.id.llBtnCreate);
        // Item 1 of the car-or-truck list stores "true" as the cargo flag.
        click(row((ListView) dialog().findViewById(R.id.lvWhatAutho), 1));
        assertEquals("true", pref("car_rentvideo_key_is_cargo_auto"));
        Intent info = nextStarted(menu);
        assertEquals(Activity1Info.class.getName(), info.getComponent().getClassName());
        assertEquals("true", info.getStringExtra("isStart"));
    }

    @Test
    public void savedRequestOpensAtItsOwnStep() {
        setPref("car_rentvideo_key_is_first_request", "true");
        Activity0Start menu = open(Activity0Start.class, new Intent());
        ListView list = menu.findViewById(R.id.listView);
        // Row 2, request 4 with last screen "1", reopens the checklist step and stores its event
        // id.
        click(row(list, 2).findViewById(R.id.llData));
        assertEquals(Activity2DetailsList.class.getName(), nextStarted(menu).getComponent().getClassName());
        assertEquals("4", pref("car_rentvideo_key_event_id"));

        // Row 1, request 3 with last screen "2", goes to the send step with status "false".
        click(row(list, 1).findViewById(R.id.llData));
        Intent send = nextStarted(menu);
        assertEquals(Activity3SendData.class.getName(), send.getComponent().getClassName());
        assertEquals("false", send.getStringExtra("status"));
        assertEquals("3", pref("car_rentvideo_key_event_id"));
    }

    @Test
    public void createAfterSendAllWasCancelledStartsANewRequest() {
        setPref("car_rentvideo_key_is_first_request", "true");
        Activity0Start menu = open(Activity0Start.class, new Intent());
        click(menu, R.id.llSendAll);
        Intent send = shadowOf(menu).getNextStartedActivityForResult().intent;
        // Returning RESULT_CANCELED from send-all must not stop a new request; the event id is
        // back to "false" afterwards.
        shadowOf(menu).receiveResult(send, Activity.RESULT_CANCELED, null);
        click(menu, R.id.llBtnCreate);
        click(row((ListView) dialog().findViewById(R.id.lvWhatAutho), 1));
        assertEquals(Activity1Info.class.getName(), nextStarted(menu).getComponent().getClassName());
        assertEquals("true", pref("car_rentvideo_key_is_cargo_auto"));
        assertEquals("false", pref("car_rentvideo_key_event_id"));
    }

    @Test
    public void deleteRemovesTheRequestAndSendAllShowsOnlyForAWaitingOne() {
        Activity0Start menu = open(Activity0Start.class, new Intent());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.llSendAll).getVisibility());
        // Deleting row 1 removes request 3, so request 4 moves up to row 1. No unsent request at
        // last screen "2" is left, so send-all hides.
        click(row(menu.findViewById(R.id.listView), 1).findViewById(R.id.llDelete));
        ListView list = menu.findViewById(R.id.listView);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("4", ((TextView) row(list, 1).findViewById(R.id.tvRequestNumber)).getText().toString());
        assertEquals(View.GONE, menu.findViewById(R.id.llSendAll).getVisibility());
        // Three requests remain stored, because the other user's request is kept even though it is
        // never listed.
        assertEquals(3, pref("car_rentvideo_key_all_requests").split("\\*\\*\\*Заявка").length);
    }
}
