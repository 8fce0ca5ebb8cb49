/*
 * Robolectric tests of the launch screen: its buttons, the external intents its links fire, and
 * where the start button leads after the server's version check. The destination depends on the
 * first-start preference, the user screen's result and the granted permissions. An outdated
 * version or an unreachable server keeps the screen in place with a dialog.
 */
package com.sydalor.carrentvideo.authorization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;

import com.sydalor.carrentvideo.AppTest;
import com.sydalor.carrentvideo.R;
import com.sydalor.carrentvideo.activities.Activity0Start;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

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
    public void linksOpenTheSitePolicyStoreAndDialer() {
        installAppFor(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:80000000000")));
        ActivityAuthorization0Start activity = start();
        // links[i] belongs to buttons[i], so both arrays must keep the same order. Note that the
        // site and policy links use http, and the version button opens the store page.
        String[][] links = {
                {Intent.ACTION_VIEW, "http://company.example"},
                {Intent.ACTION_VIEW, "http://company.example/pd-policy"},
                {Intent.ACTION_VIEW, "https://play.google.com/store/apps/details?id=com.sydalor.carrent"},
                {Intent.ACTION_DIAL, "tel:80000000000"}};
        int[] buttons = {R.id.llFirm, R.id.llPolitica, R.id.llVersion, R.id.llCallNext};
        for (int i = 0; i < buttons.length; i++) {
            click(activity, buttons[i]);
            Intent intent = nextStarted(activity);
            assertEquals(links[i][0], intent.getAction());
            assertEquals(links[i][1], intent.getDataString());
        }
    }

    @Test
    public void afterAUserTheMenuOpensOnlyWithThePermissions() throws Exception {
        setPref("car_rentvideo_key_is_first_start", "true");
        ActivityAuthorization0Start activity = start();
        click(activity, R.id.llBtnStart);
        // The start button waits on the server's answer, so the test polls for the
        // started-for-result screen instead of checking at once.
        waitUntil(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        Intent users = shadowOf(activity).getNextStartedActivityForResult().intent;

        shadowOf(activity).receiveResult(users, Activity.RESULT_OK, null);
        // A successful user screen first brings a "Permissions" dialog, and its OK issues the
        // request with code 5634.
        assertTrue(dialogText().startsWith("Разрешения"));
        clickInDialog(R.id.btnOk);
        assertEquals(5634, shadowOf(activity).getLastRequestedPermission().requestCode);
        // Draining every started intent here means the later null check sees only what the
        // permission answer itself starts.
        while (nextStarted(activity) != null) {
            // the user screen and the permission request
        }
        String[] permissions = {Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // Calling the callback directly grants nothing in Robolectric. With one permission denied,
        // the main panel returns and nothing is started.
        activity.onRequestPermissionsResult(5634, permissions, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llData).getVisibility());
        assertEquals(null, nextStarted(activity));

        // The permissions are granted in the shadow application before the user screen's result is
        // delivered again, and only then does Activity0Start start.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
        shadowOf(activity).receiveResult(users, Activity.RESULT_OK, null);
        assertEquals(Activity0Start.class.getName(), nextStarted(activity).getComponent().getClassName());
    }

    @Test
    public void currentVersionOpensTheCodeScreenThenThePersonalData() throws Exception {
        ActivityAuthorization0Start activity = start();
        click(activity, R.id.llBtnStart);
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // With the first-start preference not set by this test, start leads to the code screen.
        // Once it is "true", the same button leads to the personal-data screen.
        assertEquals(ActivityAuthorization1Code.class.getName(), nextStarted(activity).getComponent().getClassName());

        setPref("car_rentvideo_key_is_first_start", "true");
        click(activity, R.id.llBtnStart);
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(ActivityAuthorization2PersonalData.class.getName(), nextStarted(activity).getComponent().getClassName());
    }

    @Test
    public void otherVersionOrNoServerShowTheirMessages() throws Exception {
        ActivityAuthorization0Start activity = start();
        // When the server answers with version "25", the "The application is out of date" dialog
        // appears; the main panel turning visible marks the request as done.
        server.version = "25";
        click(activity, R.id.llBtnStart);
        waitUntil(() -> activity.findViewById(R.id.llData).getVisibility() == View.VISIBLE);
        assertTrue(dialogText(), dialogText().startsWith("Приложение устарело"));

        // Port 1 on the local host has no server, so the request fails with the exact error text
        // and no screen is started.
        System.setProperty("carrent.server", "http://127.0.0.1:1");
        click(activity, R.id.llBtnStart);
        waitUntil(() -> activity.findViewById(R.id.llData).getVisibility() == View.VISIBLE);
        assertEquals("Ошибка работы с сервером: Проблемы при выполнении запроса", dialogText());
        assertEquals(null, nextStarted(activity));
    }
}
