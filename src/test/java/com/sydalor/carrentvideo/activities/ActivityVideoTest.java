/*
 * Robolectric tests of the video screen, driven through the AppTest helpers. The checklist's video
 * button starts the screen for a result, and four tips are stepped through before recording. A
 * capture result becomes the link that is returned to the checklist and stored in preferences. Too
 * many files in DCIM/OpenCamera bring up a delete prompt on opening. Started intents and results
 * are read back through Robolectric shadows.
 */
package com.sydalor.carrentvideo.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import com.sydalor.carrentvideo.AppTest;
import com.sydalor.carrentvideo.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

public class ActivityVideoTest extends AppTest {

    /**
     * Each id must name a view in the current layout, or findViewById gives null and the check
     * throws instead of failing an assertion.
     */
    private static void assertShown(Activity screen, int... ids) {
        for (int id : ids) {
            assertEquals(View.VISIBLE, screen.findViewById(id).getVisibility());
        }
    }

    @Test
    public void tipsInTurnThenTheRecordedVideoGoesToTheChecklist() throws Exception {
        installAppFor(new Intent(MediaStore.ACTION_VIDEO_CAPTURE));
        Activity2DetailsList list = open(Activity2DetailsList.class, new Intent().putExtra("isStart", "true"));
        waitUntil(() -> list.findViewById(R.id.llProgress).getVisibility() == View.GONE);
        click(list, R.id.llBtnVideo);
        // This intent is used twice: it opens the video screen with exactly the checklist's
        // extras, and later it names the request when the result goes back to the checklist.
        Intent videoIntent = shadowOf(list).getNextStartedActivityForResult().intent;

        ActivityVideo video = open(ActivityVideo.class, videoIntent);
        assertShown(video, R.id.llData2, R.id.tvHelp0);
        // View ids count tips from 0, but the label names the next tip counted from 1: with
        // tvHelp0 showing it reads "Next (tip 2 of 4)".
        assertEquals("Далее (Совет 2 из 4)", text(video, R.id.tvBtnNextHelp));
        click(video, R.id.llBtnNextHelp);
        assertShown(video, R.id.tvHelp1);
        assertEquals("Далее (Совет 3 из 4)", text(video, R.id.tvBtnNextHelp));
        click(video, R.id.llBtnNextHelp);
        assertShown(video, R.id.tvHelp2);
        click(video, R.id.llBtnNextHelp);
        // On the fourth tip the Go button replaces Next, and Go then swaps the tips panel llData2
        // for the recording panel llData.
        assertShown(video, R.id.tvHelp3, R.id.ivHelp4, R.id.llBtnGo);
        assertEquals(View.GONE, video.findViewById(R.id.llBtnNextHelp).getVisibility());
        click(video, R.id.llBtnGo);
        assertShown(video, R.id.llData, R.id.llBtnRecord);
        assertEquals(View.GONE, video.findViewById(R.id.llData2).getVisibility());

        click(video, R.id.llBtnRecord);
        Intent capture = shadowOf(video).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, capture.getAction());
        ContentValues row = new ContentValues();
        row.put(MediaStore.Video.Media.DISPLAY_NAME, "VID_1.mp4");
        row.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
        row.put(MediaStore.Video.Media.RELATIVE_PATH, "DCIM/OpenCamera");
        ContentResolver media = RuntimeEnvironment.getApplication().getContentResolver();
        Uri recorded = media.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, row);
        String file;
        try (Cursor cursor = media.query(recorded, new String[]{MediaStore.Video.Media.DATA}, null, null, null)) {
            cursor.moveToFirst();
            file = "file://" + cursor.getString(0);
        }
        shadowOf(video).receiveResult(capture, Activity.RESULT_OK, new Intent().setData(recorded));
        assertShown(video, R.id.rlVideo, R.id.llBtnPlay, R.id.llBtnNext);
        assertEquals("Переснять", text(video, R.id.tvTakeVideo));

        click(video, R.id.llBtnNext);
        assertEquals(Activity.RESULT_OK, shadowOf(video).getResultCode());
        // The result reaches the checklist before the preferences are read, so the test passes
        // whichever screen writes the two link preferences.
        shadowOf(list).receiveResult(videoIntent, Activity.RESULT_OK, shadowOf(video).getResultIntent());
        assertEquals(file, shadowOf(video).getResultIntent().getStringExtra("videoUri"));
        assertEquals(file, pref("car_rentvideo_key_items_video_link"));
        assertEquals(file, pref("car_rentvideo_key_items_video_uri"));
    }

    @Test
    public void videoWithNoFilePathIsPassedOnByItsUri() {
        installAppFor(new Intent(MediaStore.ACTION_VIDEO_CAPTURE));
        ActivityVideo video = open(ActivityVideo.class, new Intent());
        click(video, R.id.llBtnRecord);
        Intent capture = shadowOf(video).getNextStartedActivityForResult().intent;
        // A content URI from another provider has no MediaStore row and so no file path, and it
        // must come back in videoUri unchanged.
        shadowOf(video).receiveResult(capture, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://outside.app/video/7")));
        click(video, R.id.llBtnNext);
        assertEquals("content://outside.app/video/7", shadowOf(video).getResultIntent().getStringExtra("videoUri"));
    }

    @Test
    public void moreThanFiftyVideosAreDeletedOnRequest() throws Exception {
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "OpenCamera");
        folder.mkdirs();
        // These are 51 empty files, one more than the fifty in the test's name; only their count
        // matters.
        for (int i = 0; i < 51; i++) {
            new File(folder, "VID_" + i + ".mp4").createNewFile();
        }
        ActivityVideo video = open(ActivityVideo.class, new Intent());
        // Only the text before the first colon is compared. The "Many videos created" prompt comes
        // on opening and keeps the tips hidden until yes is pressed.
        assertEquals("Создано много видео", dialogText().split(":")[0]);
        assertEquals(View.GONE, video.findViewById(R.id.llData2).getVisibility());

        clickInDialog(R.id.btnYes);
        assertEquals(0, folder.list().length);
        assertShown(video, R.id.llData2);
        assertEquals("Удаление всех видео", dialogText().split(":")[0]);
    }
}
