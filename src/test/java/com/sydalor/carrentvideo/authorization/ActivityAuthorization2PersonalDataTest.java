/*
 * Tests of the user list screen, which keeps users in car_rentvideo_key_all_users. The records are
 * joined by "|", and each has five comma-separated fields: last name, name, code, CMExpert login
 * and one more CMExpert field, with both CMExpert fields "false" when unused. Choosing or adding a
 * user finishes the screen with RESULT_OK and copies its fields into their own preferences.
 */
package com.sydalor.carrentvideo.authorization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.sydalor.carrentvideo.AppTest;
import com.sydalor.carrentvideo.R;

import org.junit.Test;

public class ActivityAuthorization2PersonalDataTest extends AppTest {

    private ActivityAuthorization2PersonalData openUsers() {
        return open(ActivityAuthorization2PersonalData.class, new Intent());
    }

    /**
     * Each call presses the new-user button first, so a test can call it again after a refused
     * attempt.
     */
    private static void fill(Activity users, String lastname, String name, String code) {
        click(users, R.id.llBtnNewUser);
        type(users, R.id.etLastname, lastname);
        type(users, R.id.etName, name);
        type(users, R.id.etCode, code);
    }

    @Test
    public void newUserIsSavedAndBecomesTheCurrentUser() {
        ActivityAuthorization2PersonalData users = openUsers();
        fill(users, "Иванов", "Иван", "123456");
        click(users, R.id.llBtnNext);
        assertEquals(Activity.RESULT_OK, shadowOf(users).getResultCode());
        assertEquals("Иванов,Иван,123456,false,false", pref("car_rentvideo_key_all_users"));
        assertEquals("Иванов", pref("car_rentvideo_key_lastname"));
        assertEquals("123456", pref("car_rentvideo_key_personal_code"));
    }

    @Test
    public void missingFieldsShortCodeAndCmExpertWithoutLoginShowTheirMessages() {
        ActivityAuthorization2PersonalData users = openUsers();
        fill(users, "Иванов", "", "123456");
        click(users, R.id.llBtnNext);
        assertEquals("Ошибка ввода данных: Указаны не все данные", dialogText());

        // A five-digit code is refused with "the personal code has 6 digits", and the code field
        // is cleared.
        fill(users, "Иванов", "Иван", "12345");
        click(users, R.id.llBtnNext);
        assertEquals("Ошибка ввода данных: Персональный код состоит из 6 цифр", dialogText());
        assertEquals("", text(users, R.id.etCode));

        fill(users, "Иванов", "Иван", "123456");
        ((CheckBox) users.findViewById(R.id.chbCme)).setChecked(true);
        click(users, R.id.llBtnNext);
        assertEquals("Ошибка ввода данных CMExpert: Указаны не все данные", dialogText());
        assertTrue(!users.isFinishing());
        assertEquals("false", pref("car_rentvideo_key_all_users"));
    }

    @Test
    public void listedUserIsChosenOrDeletedAndTheListSurvivesARestart() {
        setPref("car_rentvideo_key_all_users", "Иванов,Иван,123456,false,false|Петров,Пётр,654321,login,secret");
        ActivityAuthorization2PersonalData users = openUsers();
        ListView list = users.findViewById(R.id.listView);
        assertEquals(2, list.getAdapter().getCount());
        // Rows keep the order of the stored records, so row 1 is the second record.
        assertEquals("Петров", ((TextView) row(list, 1).findViewById(R.id.tvLastname)).getText().toString());

        // Deleting the first row rewrites the preference with only the remaining record, leaving
        // no separator behind.
        click(row(list, 0).findViewById(R.id.llDelete));
        assertEquals("Петров,Пётр,654321,login,secret", pref("car_rentvideo_key_all_users"));

        // Reopening rebuilds the list from the preference. Choosing the remaining row copies its
        // last name and login into their own keys.
        users = openUsers();
        list = users.findViewById(R.id.listView);
        assertEquals(1, list.getAdapter().getCount());
        click(row(list, 0).findViewById(R.id.llData));
        assertEquals(Activity.RESULT_OK, shadowOf(users).getResultCode());
        assertEquals("Петров", pref("car_rentvideo_key_lastname"));
        assertEquals("login", pref("car_rentvideo_key_cme_login"));
    }
}
