/*
 * Robolectric tests for the checklist step, Activity2DetailsList. Its rows come from a car or
 * truck template, chosen by the cargo preference, and mix section headers with numbered details.
 * Tapping a detail with no state opens ActivityAddDetail for a result. The returned value is shown
 * in the row and saved as pipe-joined preference lists, one entry per row. A list reopened with
 * isStart "false" is rebuilt from those lists, and tapping a row that has a state opens
 * ActivityOpenDetail. Next lets the menu start the send step.
 */
package com.sydalor.carrentvideo.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sydalor.carrentvideo.AppTest;
import com.sydalor.carrentvideo.R;

import org.junit.Test;

public class Activity2DetailsListTest extends AppTest {

    /**
     * Reads the text of one TextView inside a list row, looked up by view id.
     */
    private static String rowText(ListView list, int position, int id) {
        return ((TextView) row(list, position).findViewById(id)).getText().toString();
    }

    /**
     * Loading has finished once the progress block is gone, so the rows are in place before the
     * test reads them.
     */
    private Activity2DetailsList openList(Intent intent) throws Exception {
        Activity2DetailsList list = open(Activity2DetailsList.class, intent);
        waitUntil(() -> list.findViewById(R.id.llProgress).getVisibility() == View.GONE);
        return list;
    }

    @Test
    public void rowsComeFromTheCarOrTruckTemplate() throws Exception {
        ListView rows = openList(new Intent().putExtra("isStart", "true")).findViewById(R.id.listView);
        // Six rows: headers at 0 and 3 and four details. The count label is numbered across
        // sections, so row 5 is the fourth detail.
        assertEquals(6, rows.getAdapter().getCount());
        assertEquals("Кузов", rowText(rows, 0, R.id.tvTitleHeader));
        assertEquals("Капот", rowText(rows, 1, R.id.tvDetil));
        assertEquals("Состояние отсутствует", rowText(rows, 1, R.id.tvState));
        assertEquals("Салон", rowText(rows, 3, R.id.tvTitleHeader));
        assertEquals("№ 4", rowText(rows, 5, R.id.tvCount));
        // The step records itself as the last screen, "1", together with the uid of the template
        // it used.
        assertEquals("1", pref("car_rentvideo_key_last_screen"));
        assertEquals("tpl-car", pref("car_rentvideo_key_uid_template_checklist"));

        // With the cargo flag set, a fresh start loads the truck template, whose first section
        // differs.
        setPref("car_rentvideo_key_is_cargo_auto", "true");
        rows = openList(new Intent().putExtra("isStart", "true")).findViewById(R.id.listView);
        assertEquals("Кабина", rowText(rows, 0, R.id.tvTitleHeader));
        assertEquals("tpl-truck", pref("car_rentvideo_key_uid_template_checklist"));
    }

    @Test
    public void addedStateIsShownSavedAndRestoredAndNextOpensTheSendStep() throws Exception {
        // A request marked as started and left at screen "1" makes the menu resume straight into
        // the checklist, with no button tap.
        setPref("car_rentvideo_key_is_first_request", "true");
        setPref("car_rentvideo_key_last_screen", "1");
        Activity0Start menu = open(Activity0Start.class, new Intent());
        Intent listIntent = shadowOf(menu).getNextStartedActivityForResult().intent;
        Activity2DetailsList list = openList(listIntent);
        ListView rows = list.findViewById(R.id.listView);

        click(row(rows, 1));
        Intent addIntent = shadowOf(list).getNextStartedActivityForResult().intent;
        assertEquals(ActivityAddDetail.class.getName(), addIntent.getComponent().getClassName());
        // "1" is this detail's number and "4" the number of details in the template; the add
        // screen shows them as "№1/4".
        assertEquals("1", addIntent.getStringExtra("addsItems"));
        assertEquals("4", addIntent.getStringExtra("allItems"));
        ActivityAddDetail add = open(ActivityAddDetail.class, addIntent);
        LinearLayout boxes = add.findViewById(R.id.llCheckBoxes);
        // The detail has three possible values; checking the first and third returns their uids
        // joined by a comma.
        assertEquals(3, boxes.getChildCount());
        ((CheckBox) boxes.getChildAt(0)).setChecked(true);
        ((CheckBox) boxes.getChildAt(2)).setChecked(true);
        click(add, R.id.llBtnOk);
        shadowOf(list).receiveResult(addIntent, Activity.RESULT_OK, shadowOf(add).getResultIntent());

        assertEquals("v-scratch,v-chip", rowText(rows, 1, R.id.tvState));
        // In the types list, 1 marks a header row and 0 a detail row, in row order.
        assertEquals("1|0|0|1|0|0", pref("car_rentvideo_key_items_details_types"));
        assertEquals("Кузов|Капот|Шины|Салон|Аптечка|Уровень топлива", pref("car_rentvideo_key_items_details_names"));
        // Header rows and details without a state hold "false"; row 1 holds its comma-joined uids.
        assertEquals("false|v-scratch,v-chip|false|false|false|false", pref("car_rentvideo_key_items_details_values"));
        // Keeps row 1's generated random name so the test can check later that Next does not
        // replace it.
        String randname = pref("car_rentvideo_key_items_details_randnames").split("\\|")[1];

        click(list.findViewById(R.id.ivBack));
        // Back leaves the step with RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(list).getResultCode());
        // isStart "false" rebuilds the rows from the saved preferences instead of starting over.
        list = openList(new Intent().putExtra("isStart", "false"));
        rows = list.findViewById(R.id.listView);
        assertEquals("v-scratch,v-chip", rowText(rows, 1, R.id.tvState));
        click(row(rows, 1));
        // A row that already has a state opens the edit screen, passing the stored value as
        // chooseValue.
        Intent openIntent = shadowOf(list).getNextStartedActivityForResult().intent;
        assertEquals(ActivityOpenDetail.class.getName(), openIntent.getComponent().getClassName());
        assertEquals("v-scratch,v-chip", openIntent.getStringExtra("chooseValue"));

        click(list, R.id.llBtnNext);
        // Pressing Next keeps the random name created when the state was added.
        assertEquals(randname, pref("car_rentvideo_key_items_details_randnames").split("\\|")[1]);
        // Once the checklist returns RESULT_OK to the menu, the menu starts the send step.
        shadowOf(menu).receiveResult(listIntent, Activity.RESULT_OK, null);
        assertEquals(Activity3SendData.class.getName(), nextStarted(menu).getComponent().getClassName());
    }
}
