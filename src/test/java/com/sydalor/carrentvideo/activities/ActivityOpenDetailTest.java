/*
 * Robolectric tests for ActivityOpenDetail, the screen that edits a detail's stored state. It
 * opens with the checklist's extras plus the stored chooseValue and chooseUri, checks the matching
 * box and counts the stored photos. New photos are appended after the stored ones. It returns its
 * result the same way as ActivityAddDetail, through the helpers from ActivityAddDetailTest.
 */
package com.sydalor.carrentvideo.activities;

import static com.sydalor.carrentvideo.activities.ActivityAddDetailTest.TIRES;
import static com.sydalor.carrentvideo.activities.ActivityAddDetailTest.box;
import static com.sydalor.carrentvideo.activities.ActivityAddDetailTest.detail;
import static com.sydalor.carrentvideo.activities.ActivityAddDetailTest.result;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.sydalor.carrentvideo.AppTest;
import com.sydalor.carrentvideo.R;
import com.sydalor.carrentvideo.items.ItemValue;

import org.junit.Test;

public class ActivityOpenDetailTest extends AppTest {

    @Test
    public void storedValuesArePreCheckedAndStoredPhotosCounted() {
        ActivityOpenDetail edit = open(ActivityOpenDetail.class,
                detail("tires", "false", TIRES).putExtra("chooseValue", "t-winter").putExtra("chooseUri", "file:///a.jpg,file:///b.jpg"));
        // The stored uid "t-winter" checks the second box only, and the two stored URIs give the
        // count "(2)".
        assertFalse(box(edit, 0).isChecked());
        assertTrue(box(edit, 1).isChecked());
        assertEquals("(2)", text(edit, R.id.tvPhotoNumCount));

        click(edit, R.id.llBtnTalePhoto);
        Intent photo = shadowOf(edit).getNextStartedActivityForResult().intent;
        // The new photo is appended after the stored ones, and choosing the first box replaces the
        // stored value.
        shadowOf(edit).receiveResult(photo, Activity.RESULT_OK, new Intent().putExtra("chooseUri", "file:///c.jpg"));
        click(box(edit, 0));
        click(edit, R.id.llBtnOk);
        assertEquals("t-summer", result(edit, "chooseValue"));
        assertEquals("file:///a.jpg,file:///b.jpg,file:///c.jpg", result(edit, "chooseUri"));
    }

    @Test
    public void floatWithNoStoredValueStillAsksForOne() {
        // A number detail uses the text field even when values are passed. With no stored value
        // the field is empty, so OK is refused.
        ActivityOpenDetail edit = open(ActivityOpenDetail.class, detail("float", "false", TIRES));
        assertEquals("", text(edit, R.id.etToplivo));
        click(edit, R.id.llBtnOk);
        assertFalse(edit.isFinishing());
        assertEquals("Ошибка добавления данных: Обязательно должно быть указано состояние", dialogText());
    }

    @Test
    public void storedYesIsPreCheckedAndReturnedAsTrue() {
        // A stored "true" checks the yes box; with no chooseUri extra the photo count is "(0)".
        ActivityOpenDetail edit = open(ActivityOpenDetail.class,
                detail("boolean", "false", new ItemValue("Да", "Да")).putExtra("chooseValue", "true"));
        assertTrue(box(edit, 0).isChecked());
        assertEquals("(0)", text(edit, R.id.tvPhotoNumCount));
        click(edit, R.id.llBtnOk);
        assertEquals("true", result(edit, "chooseValue"));
    }
}
