/*
 * Base class for screen tests run under Robolectric against the StubServer from the stub package.
 * One server is shared by all tests of a subclass: it starts before the first test and stops after
 * the last. Before each test the carrent.server property is set to its address and its version to
 * "24". The helpers open activities through their full lifecycle, pump the main looper so
 * worker-thread answers arrive, read and click dialogs and list rows, and read or write
 * preferences through the app's own Function.
 */
package com.sydalor.carrentvideo;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sydalor.carrentvideo.api.Function;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;
import java.io.InputStream;
import java.util.function.BooleanSupplier;

import stub.StubServer;

/** Runs the screens under Robolectric against the stand-in server from stubs/. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new StubServer();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void pointAppAtServer() {
        System.setProperty("carrent.server", server.address());
        server.version = "24";
    }

    protected static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setup() runs create, start and resume, so the returned activity already shows its views.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Runs the main looper until the condition holds: the screens answer from worker threads. */
    protected static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // Deadline of 20 seconds from the first call.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // Runs tasks posted to the main thread, such as runOnUiThread callbacks from worker
            // threads, before the condition is checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            // The sleep gives worker threads time to finish their requests between checks.
            Thread.sleep(10);
        }
    }

    protected static void click(Activity activity, int id) {
        click(activity.findViewById(id));
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Title and message of the latest dialog, "" when none is showing. */
    protected static String dialogText() {
        AlertDialog dialog = dialog();
        // A dismissed dialog also gives "", so a test can tell when a dialog was closed.
        if (dialog == null || !dialog.isShowing()) {
            return "";
        }
        return ((TextView) dialog.findViewById(R.id.tvTitle)).getText() + ": " + ((TextView) dialog.findViewById(R.id.tvMessage)).getText();
    }

    protected static void clickInDialog(int id) {
        click(dialog().findViewById(id));
    }

    /** The view a list shows at a position; click it or a part of it with click(). */
    protected static View row(ListView list, int position) {
        // Passing null as convertView builds a new row view on every call, so two calls give two
        // different view objects.
        return list.getAdapter().getView(position, null, list);
    }

    protected static void click(View view) {
        view.performClick();
        // Idling after the click runs posted work, so dialogs and UI updates exist before the next
        // assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Plays an outside app (camera, dialer): Robolectric records what is started for it. */
    protected static void installAppFor(Intent intent) {
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        app.activityInfo.packageName = "outside.app";
        app.activityInfo.name = "OutsideActivity";
        // Registering the handler lets intent resolution find an app for this intent instead of
        // finding none.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(intent, app);
    }

    protected static String pref(String key) {
        // A new Function on the application context reads the same storage the screens write.
        return new Function().getStringResource(RuntimeEnvironment.getApplication(), key);
    }

    protected static void setPref(String key, String value) {
        new Function().setStringResource(RuntimeEnvironment.getApplication(), key, value);
    }

    /** Reads a photo from its file as a device does, so a missing one fails: Robolectric's own makes one up. */
    @Implements(MediaStore.Images.Media.class)
    public static class ShadowPhotoFiles {
        @Implementation
        protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException {
            try (InputStream in = resolver.openInputStream(uri)) {
                return BitmapFactory.decodeStream(in);
            }
        }
    }
}
