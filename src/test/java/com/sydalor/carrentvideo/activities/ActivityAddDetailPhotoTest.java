/*
 * Robolectric tests for ActivityAddDetailPhoto. On opening, the screen starts the image-capture
 * intent with an EXTRA_OUTPUT file URI in the app's pictures folder. The tests act as the camera:
 * they give Robolectric size hints for that file and return RESULT_OK. A landscape picture is
 * stamped with the device model and the request's date, written back to that file, and returned as
 * chooseUri. A portrait or unreadable picture is refused with a message. A picture taken while the
 * screen is recreated is still accepted.
 */
package com.sydalor.carrentvideo.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.FileProvider;

import com.sydalor.carrentvideo.AppTest;
import com.sydalor.carrentvideo.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.HashMap;
import java.util.List;

public class ActivityAddDetailPhotoTest extends AppTest {

    @Before
    public void installCamera() {
        // FileProvider keeps the first test's folders in a static cache; each test has its own
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
        // An app must be available for the capture intent, so the screen can start the camera.
        installAppFor(new Intent(MediaStore.ACTION_IMAGE_CAPTURE));
        // The creation time and date give the stamp's date line, for example "Дата: 10:00:00,
        // 2026-12-17".
        setPref("car_rentvideo_key_create_time", "10:00:00");
        setPref("car_rentvideo_key_create_date", "2026-12-17");
    }

    /** The file the camera is asked to write. */
    private static File asked(Intent camera) {
        // Only the last path segment of the output URI is used; the file is rebuilt in the app's
        // pictures folder, where the screen asks the camera to write.
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        return new File(RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_PICTURES), output.getLastPathSegment());
    }

    /** Plays the camera: Robolectric hands the app a picture of this size at the asked place. */
    private static File takePicture(ActivityAddDetailPhoto screen, int width, int height) {
        Intent camera = shadowOf(screen).getNextStartedActivityForResult().intent;
        File file = asked(camera);
        // The hints make bitmap decoding report this width and height for the file without real
        // image data.
        ShadowBitmapFactory.provideWidthAndHeightHints(Uri.fromFile(file), width, height);
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
        return file;
    }

    @Test
    public void landscapePictureIsStampedKeptAndReturned() throws Exception {
        ActivityAddDetailPhoto screen = open(ActivityAddDetailPhoto.class, new Intent());
        File file = takePicture(screen, 1200, 800);

        assertTrue("the stamped copy replaces the camera's empty file", file.length() > 0);
        assertTrue(((ImageView) screen.findViewById(R.id.ivPhoto)).getDrawable() != null);
        // getDeviceName gives three stamp lines: the camera model first and the date third.
        List<String> stamp = screen.getDeviceName();
        assertEquals(3, stamp.size());
        assertEquals("Камера: " + Build.MODEL, stamp.get(0));
        assertEquals("Дата: 10:00:00, 2026-12-17", stamp.get(2));
        // The OK button appears only after an accepted picture.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.llBtnOk).getVisibility());
        click(screen, R.id.llBtnOk);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(Uri.fromFile(file).toString(), shadowOf(screen).getResultIntent().getStringExtra("chooseUri"));
    }

    @Test
    public void portraitPictureIsRefused() throws Exception {
        ActivityAddDetailPhoto screen = open(ActivityAddDetailPhoto.class, new Intent());
        // 800 wide by 1200 high is portrait, so OK stays hidden and the landscape-only message is
        // shown.
        takePicture(screen, 800, 1200);
        assertEquals(View.GONE, screen.findViewById(R.id.llBtnOk).getVisibility());
        assertEquals("Ошибка при фотографировании: Все фотографии должны быть выполнены в горизонтальной ориентации камеры", dialogText());
    }

    @Test
    @Config(shadows = ShadowPhotoFiles.class)
    public void unreadablePictureAsksForAnotherOne() {
        ActivityAddDetailPhoto screen = open(ActivityAddDetailPhoto.class, new Intent());
        Intent camera = shadowOf(screen).getNextStartedActivityForResult().intent;
        // Deleting the camera's file before the result leaves nothing to read, so the screen asks
        // for another picture.
        asked(camera).delete();
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
        assertEquals(View.GONE, screen.findViewById(R.id.llBtnOk).getVisibility());
        assertEquals("Ошибка при фотографировании: Сделайте фотографию еще раз", dialogText());
    }

    @Test
    public void pictureTakenWhileTheScreenWasRecreatedIsKept() {
        // A controller is used because the test must recreate the screen while the camera is still
        // open.
        ActivityController<ActivityAddDetailPhoto> controller = Robolectric.buildActivity(ActivityAddDetailPhoto.class, new Intent()).setup();
        File file = asked(shadowOf(controller.get()).getNextStartedActivityForResult().intent);
        ShadowBitmapFactory.provideWidthAndHeightHints(Uri.fromFile(file), 1200, 800);
        ActivityAddDetailPhoto screen = controller.recreate().get();
        // The recreated screen starts no second camera.
        assertNull("the camera is not started again", shadowOf(screen).getNextStartedActivityForResult());
        // Request code 1 is sent straight to the new instance, because the camera intent belongs
        // to the old one. The returned URI still names the file asked for before recreation.
        shadowOf(screen).callOnActivityResult(1, Activity.RESULT_OK, null);
        click(screen, R.id.llBtnOk);
        assertEquals(Uri.fromFile(file).toString(), shadowOf(screen).getResultIntent().getStringExtra("chooseUri"));
    }
}
