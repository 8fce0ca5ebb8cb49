/*
 * Robolectric tests for the send step, Activity3SendData, and for the menu's send-all chain.
 * fillRequest writes into preferences a request as the checklist step leaves it. The menu resumes
 * such a request by starting the send step. Sending posts the request fields, one detail entry per
 * chosen value, and the photos, tagged with their question uid and random name. The server keeps
 * each request under a key "WR-" plus its running count, so each test reads the count first. The
 * cases cover success, a refused request, a refused photo with a retry, a connection lost
 * mid-send, and two queued requests.
 */
package com.sydalor.carrentvideo.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.sydalor.carrentvideo.AppTest;
import com.sydalor.carrentvideo.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;

import stub.StubServer;

/**
 * Native graphics lets Bitmap.compress write real JPEG bytes for the test photos.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Activity3SendDataTest extends AppTest {

    /**
     * Writes a 64×48 JPEG into the app's pictures folder and returns its file URI, the form stored
     * in the uris list.
     */
    private static String photo(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_PICTURES), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
        return Uri.fromFile(file).toString();
    }

    /** A request as the checklist step leaves it: waiting at step 2 of the signed-in user. */
    private static void fillRequest(String eventId, String employee, String uris) {
        // The three rows are a header (type 1) and two details of section s-body. Row 1 has two
        // values, its photos and a random name, and row 2 has one value; "false" marks an empty
        // entry.
        setPref("car_rentvideo_key_is_first_request", "true");
        setPref("car_rentvideo_key_lastname", "Иванов");
        setPref("car_rentvideo_key_name", "Иван");
        setPref("car_rentvideo_key_personal_code", employee);
        setPref("car_rentvideo_key_last_screen", "2");
        setPref("car_rentvideo_key_event_id", eventId);
        setPref("car_rentvideo_key_create_date", "2026-12-17");
        setPref("car_rentvideo_key_create_time", "10:00:00");
        setPref("car_rentvideo_key_car_milleage", "12000");
        setPref("car_rentvideo_key_mark_model", "LADA 2109");
        setPref("car_rentvideo_key_uid_template_checklist", "tpl-car");
        setPref("car_rentvideo_key_items_video_link", "file:///video.mp4");
        setPref("car_rentvideo_key_items_details_types", "1|0|0");
        setPref("car_rentvideo_key_items_details_sections_uids", "s-body|s-body|s-body");
        setPref("car_rentvideo_key_items_details_uids", "s-body|d-hood|d-tires");
        setPref("car_rentvideo_key_items_details_values", "false|v-scratch,v-dent|t-summer");
        setPref("car_rentvideo_key_items_details_uris", uris);
        setPref("car_rentvideo_key_items_details_randnames", "false|12-3-4|56-7-8");
    }

    /**
     * Reads the status text of one request row in the menu's list.
     */
    private static String status(Activity0Start menu, int position) {
        return ((TextView) row(menu.findViewById(R.id.listView), position).findViewById(R.id.tvStatus)).getText().toString();
    }

    @Test
    public void dataAndPhotosReachTheServerAndTheRequestIsListedAsSent() throws Exception {
        fillRequest("1001", "123456", "false|" + photo("p1.jpg") + "," + photo("p2.jpg") + "|false");
        Activity0Start menu = open(Activity0Start.class, new Intent());
        Intent sendIntent = shadowOf(menu).getNextStartedActivityForResult().intent;
        Activity3SendData send = open(Activity3SendData.class, sendIntent);
        // A dialog shown when the step opens must be closed before Next is tapped.
        clickInDialog(R.id.btnOk);
        // The new request's key is "WR-" plus the count before sending plus one; for example, 5
        // kept before gives "WR-6".
        int before = server.kept.size();
        click(send, R.id.llBtnNext);
        waitUntil(() -> dialogText().startsWith("Успех"));

        StubServer.Kept kept = server.kept.get("WR-" + (before + 1));
        assertEquals("1001", kept.fields.get("event_id"));
        assertEquals("file:///video.mp4", kept.fields.get("AddressVideo"));
        // The stored date and time are joined with a "T".
        assertEquals("2026-12-17T10:00:00", kept.fields.get("date_creation"));
        assertEquals(3, kept.details.size());
        // Row 1's two comma-separated values become two detail entries, in the order asserted
        // here, and the header row gives none.
        assertEquals("v-dent", kept.details.get(0).get("value"));
        assertEquals("v-scratch", kept.details.get(1).get("value"));
        assertEquals(Map.of("uid_section", "s-body", "uid_question", "d-tires", "value", "t-summer"), kept.details.get(2));
        List<Map<String, String>> pictures = kept.pictures;
        assertEquals(2, pictures.size());
        // Each photo carries its row's question uid and the random name of that row.
        for (Map<String, String> picture : pictures) {
            assertEquals("d-hood", picture.get("question_id"));
            assertEquals("12-3-4", picture.get("name"));
        }

        clickInDialog(R.id.btnOk);
        assertEquals(Activity.RESULT_OK, shadowOf(send).getResultCode());
        shadowOf(menu).receiveResult(sendIntent, Activity.RESULT_OK, null);
        assertEquals("Отправлена", status(menu, 0));
        // After the send, the menu lists the request as sent and hides its send-all button.
        assertEquals(View.GONE, menu.findViewById(R.id.llSendAll).getVisibility());
    }

    @Test
    public void refusedRequestShowsTheServerComment() throws Exception {
        // Employee 999999 makes the server refuse the request; its comment is shown after the
        // error prefix.
        fillRequest("1001", "999999", "false|false|false");
        // status "true" starts sending on opening, with no tap, as the wait below shows.
        Activity3SendData send = open(Activity3SendData.class, new Intent().putExtra("status", "true"));
        waitUntil(() -> dialogText().startsWith("Ошибка"));
        assertEquals("Ошибка: Не указано событие или сотрудник не найден", dialogText());
        // After the refusal, Next is visible again and the first checkbox is left unchecked.
        assertEquals(View.VISIBLE, send.findViewById(R.id.llBtnNext).getVisibility());
        assertFalse(((CheckBox) send.findViewById(R.id.chBox1)).isChecked());
        // Back after a failure finishes the step with RESULT_CANCELED.
        send.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(send).getResultCode());
        assertTrue(send.isFinishing());
    }

    /** Opens the send step as the checklist step does and taps "Далее" once the warning is closed. */
    private static Activity3SendData send() {
        // status "false" makes the step wait for a tap, as it does when opened from the checklist.
        Activity3SendData send = open(Activity3SendData.class, new Intent().putExtra("status", "false"));
        clickInDialog(R.id.btnOk);
        click(send, R.id.llBtnNext);
        return send;
    }

    @Test
    @Config(shadows = ShadowPhotoFiles.class)
    public void refusedPhotoGivesBackTheButtonsAndTheRetrySendsEveryPhotoAgain() throws Exception {
        // p4.jpg is named in the request but not yet written, so the server reports that a photo
        // was not received.
        String missing = Uri.fromFile(new File(RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_PICTURES), "p4.jpg")).toString();
        fillRequest("1001", "123456", "false|" + photo("p3.jpg") + "," + missing + "|false");
        Activity3SendData send = send();
        waitUntil(() -> dialogText().startsWith("Ошибка"));
        assertEquals("Ошибка: Фотография не получена", dialogText());
        assertEquals(View.VISIBLE, send.findViewById(R.id.llBtnNext).getVisibility());

        clickInDialog(R.id.btnOk);
        // The retry after the missing file is written sends both photos again under a new key, not
        // only the one that failed.
        photo("p4.jpg");
        int before = server.kept.size();
        click(send, R.id.llBtnNext);
        waitUntil(() -> dialogText().startsWith("Успех"));
        assertEquals(2, server.kept.get("WR-" + (before + 1)).pictures.size());
    }

    @Test
    public void connectionLostBeforeThePhotosGivesBackTheButtons() throws Exception {
        fillRequest("1001", "123456", "false|" + photo("p5.jpg") + "|false");
        int before = server.kept.size();
        Activity3SendData send = send();
        // Polls until the request fields have reached the server, so the network drops between the
        // data and the photos.
        while (server.kept.size() == before) {
            Thread.sleep(10);
        }
        ConnectivityManager network = (ConnectivityManager) send.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means no connection, which the step reports and then shows Next
        // again.
        shadowOf(network).setActiveNetworkInfo(null);
        waitUntil(() -> dialogText().startsWith("Отсутствует подключение"));
        assertEquals(View.VISIBLE, send.findViewById(R.id.llBtnNext).getVisibility());
    }

    @Test
    public void sendAllSendsTwoUnsentRequestsInAChain() throws Exception {
        // Each pass overwrites the preferences with a new request, and the menu resumes it into
        // the send step. Result code 123, neither OK nor canceled, leaves the request listed as
        // not sent.
        for (String eventId : new String[]{"2001", "2002"}) {
            fillRequest(eventId, "123456", "false|false|false");
            Activity0Start menu = open(Activity0Start.class, new Intent());
            shadowOf(menu).receiveResult(shadowOf(menu).getNextStartedActivityForResult().intent, 123, null);
        }
        Activity0Start menu = open(Activity0Start.class, new Intent());
        assertEquals("Неотправлена", status(menu, 1));
        int before = server.kept.size();
        // Send-all opens the send step once per unsent request, and each finishes without a tap.
        // The menu needs RESULT_OK back before it opens the next one.
        click(menu, R.id.llSendAll);
        for (int i = 0; i < 2; i++) {
            Intent sendIntent = shadowOf(menu).getNextStartedActivityForResult().intent;
            Activity3SendData send = open(Activity3SendData.class, sendIntent);
            waitUntil(send::isFinishing);
            shadowOf(menu).receiveResult(sendIntent, Activity.RESULT_OK, null);
        }
        assertEquals(before + 2, server.kept.size());
        // The second new record holds event 2002, so the requests are sent in the order they were
        // made.
        assertEquals("2002", server.kept.get("WR-" + (before + 2)).fields.get("event_id"));
        assertEquals("Отправлена", status(menu, 0));
        assertEquals("Отправлена", status(menu, 1));
        // When the chain ends, a dialog opens whose text, before the colon, is the app-closing
        // title.
        assertEquals("Закрытие приложения", dialogText().split(":")[0]);
    }
}
