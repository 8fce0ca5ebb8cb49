/*
 * Robolectric tests for ActivityAddDetail, the screen that records a state for one checklist
 * detail. detail() builds the extras the checklist step sends. valueType picks the input: one
 * checkbox per value for a list, a single box for a yes/no value, and a text field for a number.
 * The screen returns chooseValue and chooseUri with RESULT_OK. Without a choice it refuses and
 * stays open. The helpers here are also used by ActivityOpenDetailTest.
 */
package com.sydalor.carrentvideo.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.sydalor.carrentvideo.AppTest;
import com.sydalor.carrentvideo.R;
import com.sydalor.carrentvideo.items.ItemValue;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;

public class ActivityAddDetailTest extends AppTest {

    /** The extras the checklist step sends for a detail. */
    static Intent detail(String valueType, String multiValues, ItemValue... values) {
        // addsItems and allItems give the title, "№1/4" here. multiValues "false" allows one
        // choice, and values lists the uid and label of each checkbox.
        return new Intent().putExtra("addsItems", "1").putExtra("allItems", "4")
                .putExtra("nameSection", "Кузов").putExtra("nameDetail", "Капот")
                .putExtra("multiValues", multiValues).putExtra("valueType", valueType)
                .putParcelableArrayListExtra("values", new ArrayList<>(Arrays.asList(values)));
    }

    /**
     * Two choices, each a uid and its label, used as single-choice tire types.
     */
    static final ItemValue[] TIRES = {new ItemValue("t-summer", "Летние"), new ItemValue("t-winter", "Зимние")};

    /**
     * Checkboxes are added to llCheckBoxes in the order of the values extra.
     */
    static CheckBox box(Activity activity, int index) {
        return (CheckBox) ((LinearLayout) activity.findViewById(R.id.llCheckBoxes)).getChildAt(index);
    }

    /**
     * Asserts RESULT_OK first, so a refused screen fails on the result code rather than on a
     * missing extra.
     */
    static String result(Activity activity, String key) {
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        return shadowOf(activity).getResultIntent().getStringExtra(key);
    }

    @Test
    public void singleChoiceUnchecksTheOtherBoxAndReturnsItsUid() {
        ActivityAddDetail add = open(ActivityAddDetail.class, detail("tires", "false", TIRES));
        assertEquals("№1/4", text(add, R.id.tvTitle));
        click(box(add, 0));
        // With multiValues "false", checking the second box unchecks the first, and only the
        // checked uid is returned.
        click(box(add, 1));
        assertFalse(box(add, 0).isChecked());
        click(add, R.id.llBtnOk);
        assertEquals("t-winter", result(add, "chooseValue"));
        // No photo taken gives chooseUri "false".
        assertEquals("false", result(add, "chooseUri"));
    }

    @Test
    public void yesNoReturnsTrueOrFalse() {
        // A yes/no detail returns "true" when its one box is checked and "false" when it is not.
        // An empty choice is accepted here, unlike the list types.
        ActivityAddDetail add = open(ActivityAddDetail.class, detail("boolean", "false", new ItemValue("Да", "Да")));
        click(box(add, 0));
        click(add, R.id.llBtnOk);
        assertEquals("true", result(add, "chooseValue"));

        add = open(ActivityAddDetail.class, detail("boolean", "false", new ItemValue("Да", "Да")));
        click(add, R.id.llBtnOk);
        assertEquals("false", result(add, "chooseValue"));
    }

    @Test
    public void numberIsReturnedAsTypedAndAnEmptyChoiceIsRefused() {
        // A number detail has no values, so the text field is used. It is refused while empty and
        // returned as typed, with no formatting.
        ActivityAddDetail add = open(ActivityAddDetail.class, detail("float", "false"));
        click(add, R.id.llBtnOk);
        assertEquals("Ошибка добавления данных: Обязательно должно быть указано состояние", dialogText());
        type(add, R.id.etToplivo, "42.5");
        click(add, R.id.llBtnOk);
        assertEquals("42.5", result(add, "chooseValue"));

        // A list detail with nothing checked is refused the same way and the screen stays open.
        add = open(ActivityAddDetail.class, detail("tires", "false", TIRES));
        click(add, R.id.llBtnOk);
        assertEquals("Ошибка добавления данных: Обязательно должно быть указано состояние", dialogText());
        assertFalse(add.isFinishing());
    }

    @Test
    public void eachPhotoIsAddedToChooseUri() {
        ActivityAddDetail add = open(ActivityAddDetail.class, detail("tires", "false", TIRES));
        for (String uri : new String[]{"file:///p1.jpg", "file:///p2.jpg"}) {
            // Each tap opens the photo screen for a result, and each returned URI is added to the
            // list and to the count.
            click(add, R.id.llBtnTalePhoto);
            Intent photo = shadowOf(add).getNextStartedActivityForResult().intent;
            assertEquals(ActivityAddDetailPhoto.class.getName(), photo.getComponent().getClassName());
            shadowOf(add).receiveResult(photo, Activity.RESULT_OK, new Intent().putExtra("chooseUri", uri));
        }
        assertEquals("(2)", text(add, R.id.tvPhotoNumCount));
        click(box(add, 0));
        click(add, R.id.llBtnOk);
        // The photo URIs are joined by commas in the order taken.
        assertEquals("file:///p1.jpg,file:///p2.jpg", result(add, "chooseUri"));
    }
}
