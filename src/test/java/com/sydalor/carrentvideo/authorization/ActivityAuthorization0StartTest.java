package com.sydalor.carrentvideo.authorization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.sydalor.carrentvideo.AppTest;
import com.sydalor.carrentvideo.R;

import org.junit.Test;

public class ActivityAuthorization0StartTest extends AppTest {

    private ActivityAuthorization0Start start() {
        return open(ActivityAuthorization0Start.class, new Intent());
    }

    @Test
    public void launcherShowsItsButtons() {
        ActivityAuthorization0Start activity = start();
        for (int id : new int[]{R.id.llFirm, R.id.llPolitica, R.id.llCallNext, R.id.llVersion, R.id.llBtnStart}) {
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
        }
        assertEquals(View.GONE, activity.findViewById(R.id.llProgress).getVisibility());
    }

    @Test
    public void currentVersionOpensTheCodeScreenThenThePersonalData() throws Exception {
        ActivityAuthorization0Start activity = start();
        click(activity, R.id.llBtnStart);
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(ActivityAuthorization1Code.class.getName(), nextStarted(activity).getComponent().getClassName());

        setPref("car_rentvideo_key_is_first_start", "true");
        click(activity, R.id.llBtnStart);
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(ActivityAuthorization2PersonalData.class.getName(), nextStarted(activity).getComponent().getClassName());
    }

    @Test
    public void otherVersionOrNoServerShowTheirMessages() throws Exception {
        ActivityAuthorization0Start activity = start();
        server.version = "25";
        click(activity, R.id.llBtnStart);
        waitUntil(() -> activity.findViewById(R.id.llData).getVisibility() == View.VISIBLE);
        assertTrue(dialogText(), dialogText().startsWith("Приложение устарело"));

        System.setProperty("carrent.server", "http://127.0.0.1:1");
        click(activity, R.id.llBtnStart);
        waitUntil(() -> activity.findViewById(R.id.llData).getVisibility() == View.VISIBLE);
        assertEquals("Ошибка работы с сервером: Проблемы при выполнении запроса", dialogText());
        assertEquals(null, nextStarted(activity));
    }
}
