/*
 * Lets the user set the value of one detail: it reads the detail's data from the launching intent,
 * shows either a numeric text field or a list of checkboxes, and sends the choice back as the
 * activity result. Choices and photo URIs are both kept as comma-joined strings, with "false"
 * meaning nothing chosen. A child photo activity adds URIs to chooseUri through onActivityResult.
 * Pressing OK turns the checked boxes or the typed text into chooseValue and returns it with
 * chooseUri through goOk. The back arrow and the exit dialog close the activity with other result
 * codes.
 */
package com.sydalor.carrentvideo.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.sydalor.carrentvideo.R;
import com.sydalor.carrentvideo.api.Function;
import com.sydalor.carrentvideo.items.ItemValue;

import java.util.ArrayList;

public class ActivityOpenDetail extends AppCompatActivity implements View.OnClickListener {

    private LinearLayout llData, llEt0;
    private LinearLayout llCheckBoxes, llBtnTakePhoto, llBtnOk;

    private ArrayList<ItemValue> itemValues;
    private String multiValues, valueType;


    /**
     * Both default to the sentinel "false". chooseValue holds uids for list details, typed text
     * for float details and "true"/"false" for boolean details when it is returned. chooseUri
     * holds the comma-joined photo URIs.
     */
    private String chooseValue, chooseUri;

    /**
     * Request code for the photo activity, checked again in onActivityResult so other results are
     * ignored.
     */
    private final int START_ACTIVITY_ADD_PHOTO = 124;

    private Function function = new Function();

    private TextView tvPhotoNumCount;
    /**
     * Number of URIs in chooseUri. It decides whether the next photo URI replaces the sentinel or
     * is appended after a comma.
     */
    private int photoCount = 0;

    private EditText etToplivo;

    /**
     * Sets the sentinels so both strings are non-null before onCreate reads any extras.
     */
    public ActivityOpenDetail() {
        chooseValue = "false";
        chooseUri = "false";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_detail);

        llData = findViewById(R.id.llData);
        llCheckBoxes = findViewById(R.id.llCheckBoxes);
        llEt0 = findViewById(R.id.llEt0);
        etToplivo = findViewById(R.id.etToplivo);

        llBtnTakePhoto = findViewById(R.id.llBtnTalePhoto);
        tvPhotoNumCount = findViewById(R.id.tvPhotoNumCount);

        llBtnOk = findViewById(R.id.llBtnOk);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        TextView tvTitle = toolbar.findViewById(R.id.tvTitle);
        TextView tvMessage = toolbar.findViewById(R.id.tvMessage);
        tvMessage.setVisibility(View.VISIBLE);
        ImageView ivExit = toolbar.findViewById(R.id.ivExit);
        ivExit.setVisibility(View.VISIBLE);
        ivExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMaessageBtn();
            }
        });
        ImageView ivBack = toolbar.findViewById(R.id.ivBack);
        ivBack.setVisibility(View.VISIBLE);

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        llBtnTakePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent newActivity = new Intent(ActivityOpenDetail.this, ActivityAddDetailPhoto.class);
                startActivityForResult(newActivity, START_ACTIVITY_ADD_PHOTO);
            }
        });

        if (getIntent() != null) {
            Bundle extras = getIntent().getExtras();
            String addsItems = extras.getString("addsItems");
            String allItems = extras.getString("allItems");
            String nameSection = extras.getString("nameSection");
            String nameDetail = extras.getString("nameDetail");
            multiValues = extras.getString("multiValues");
            valueType = extras.getString("valueType");
            Log.w("ActivityOpenDetail", valueType);
            itemValues = extras.getParcelableArrayList("values");
            // An incoming "true" becomes the label "Да", the same text that OK later converts back
            // to "true" for boolean details.
            chooseValue = extras.getString("chooseValue", "false");
            if (chooseValue.equalsIgnoreCase("true")) {
                chooseValue = "Да";
            }
            chooseUri = extras.getString("chooseUri", "false");
            if (multiValues.equalsIgnoreCase("true")) {
                tvTitle.setText("№" + addsItems + "/" + allItems);
                tvMessage.setText("Изменение детали, можно указать несколько вариантов\n" + nameSection.toUpperCase() + ", " + nameDetail);
            } else {
                tvTitle.setText("№" + addsItems + "/" + allItems);
                tvMessage.setText("Изменение детали\n" + nameSection.toUpperCase() + ", " + nameDetail);
            }
            // Counts photos already attached, e.g. "a,b,c" splits into 3, so the counter starts at
            // 3 and new URIs are appended.
            if (!chooseUri.equalsIgnoreCase("false")) {
                String[] splitUri = chooseUri.split(",");
                photoCount = splitUri.length;
                setPhotoCount();
            }
        }

        llBtnOk.setOnClickListener(this);

        // Starts from an empty container so the loop below is the only source of checkboxes, which
        // OK later reads back by index.
        llCheckBoxes.removeAllViews();

        if (itemValues != null) {
            // Float details use the text field instead of checkboxes, so llCheckBoxes stays empty
            // for them.
            if (valueType.equalsIgnoreCase("float")) {
                llEt0.setVisibility(View.VISIBLE);
                // The sentinel "false" leaves the field empty, so OK asks for a value
                if (!chooseValue.equalsIgnoreCase("false")) {
                    etToplivo.setText(chooseValue);
                }
            } else {
                for (int i = 0; i < itemValues.size(); i++) {

                    CheckBox oneCheckBox = (CheckBox) ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.one_check_box, null);
                    oneCheckBox.setText(itemValues.get(i).nameValue);
                    // Pre-check boxes whose uid is in the previously chosen values
                    String[] splitUuidValues = chooseValue.split(",");
                    for (String splitUuidValue : splitUuidValues) {
                        if (itemValues.get(i).uidValue.equalsIgnoreCase(splitUuidValue)) {
                            oneCheckBox.setChecked(true);
                        }
                    }

                    // Without multi choice, clicking a box unchecks every other box whose text
                    // differs, ignoring case. Clicking the checked box again unchecks it and
                    // leaves none chosen, which OK then handles.
                    if (!multiValues.equalsIgnoreCase("true")) {
                        // Single choice: uncheck every other box
                        oneCheckBox.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                CheckBox clickBtn = (CheckBox) v;
                                for (int j = 0; j < llCheckBoxes.getChildCount(); j++) {
                                    CheckBox thisBtn = (CheckBox) llCheckBoxes.getChildAt(j);
                                    if (!thisBtn.getText().toString().equalsIgnoreCase(clickBtn.getText().toString())) {
                                        thisBtn.setChecked(false);
                                    }
                                }
                            }
                        });
                    }

                    llCheckBoxes.addView(oneCheckBox);

                }
            }

        }


    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.llBtnOk: {
                // Collects the labels of checked boxes in display order, e.g. "A,B,". For float
                // details there are no boxes, so this stays empty.
                StringBuilder sbValues = new StringBuilder();
                for (int i = 0; i < llCheckBoxes.getChildCount(); i++) {
                    CheckBox clickBtnCh = (CheckBox) llCheckBoxes.getChildAt(i);
                    if (clickBtnCh.isChecked()) {
                        sbValues.append(clickBtnCh.getText() + ",");
                    }
                }

                // Drop the trailing comma
                StringBuilder newSb = new StringBuilder();
                // Copies all but the last character, dropping the trailing comma. With nothing
                // checked the length is 0, the loop never runs, and the result is "".
                for (int i = 0; i < sbValues.toString().length() - 1; i++) {
                    char sbChar = sbValues.toString().charAt(i);
                    newSb.append(sbChar);
                }

                chooseValue = newSb.toString();

                // Boolean details always finish. The label "Да" becomes "true", no selection
                // becomes "false", and any other label is returned as is.
                if (valueType.equalsIgnoreCase("boolean")) {
                    if (chooseValue.equalsIgnoreCase("Да")) {
                        chooseValue = "true";
                    } else if (chooseValue.equalsIgnoreCase("")) {
                        chooseValue = "false";
                    }
                    goOk();
                } else if (valueType.equalsIgnoreCase("float")) {
                    String editTextVal = etToplivo.getText().toString();
                    if (editTextVal.length() > 0) {
                        chooseValue = etToplivo.getText().toString();
                        goOk();
                    } else {
                        chooseValue = "false";
                        showMaessage("Ошибка добавления данных", "Обязательно должно быть указано состояние");
                    }
                } else if (chooseValue.equalsIgnoreCase("")) {
                    chooseValue = "false";
                    showMaessage("Ошибка добавления данных", "Обязательно нужно указать состояние");
                } else {
                    // Map chosen names to their uids
                    String[] splitChooseValue = chooseValue.split(",");

                    String sbVal = "";
                    for (int i = 0; i < splitChooseValue.length; i++) {
                        for (int j = 0; j < itemValues.size(); j++) {
                            if (itemValues.get(j).nameValue.equals(splitChooseValue[i])) {
                                sbVal = sbVal + itemValues.get(j).uidValue;
                            }
                        }
                        if (i != splitChooseValue.length - 1) {
                            sbVal = sbVal + ",";
                        }
                    }
                    chooseValue = sbVal;
                    goOk();
                }
            }
            break;
        }
    }

    /**
     * Returns both strings under the same keys the launching intent used, with RESULT_OK, then
     * closes the screen.
     */
    public void goOk() {
        Intent sendIntent = new Intent();
        sendIntent.putExtra("chooseValue", chooseValue);
        sendIntent.putExtra("chooseUri", chooseUri);
        setResult(RESULT_OK, sendIntent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only a successful result from the photo request changes the URI list.
        if (requestCode == START_ACTIVITY_ADD_PHOTO && resultCode == RESULT_OK) {
            if (data != null) {
                Bundle extras = data.getExtras();
                String addDetailUri = extras.getString("chooseUri");
                // The first photo replaces the sentinel "false". Later photos are appended, e.g.
                // "a,b" plus "c" becomes "a,b,c".
                if (photoCount == 0) {
                    chooseUri = addDetailUri;
                } else if (photoCount > 0) {
                    chooseUri = chooseUri + "," + addDetailUri;
                }
            }
            // The counter is incremented even when data is null, so it can then exceed the number
            // of URIs held.
            photoCount++;
            setPhotoCount();
        }

    }

    /**
     * Shows the count in parentheses, e.g. "(3)".
     */
    public void setPhotoCount() {
        tvPhotoNumCount.setText("(" + photoCount + ")");
    }

    /**
     * The dialog cannot be dismissed by back or by tapping outside. Its single button only closes
     * the dialog, so the user stays on this screen to correct the input.
     */
    public void showMaessage(String title, String msg) {
        // Create custom dialog object
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = getLayoutInflater().inflate(R.layout.alert_dialog_btn, null);
        builder.setCancelable(false);
        TextView tvTitle = view.findViewById(R.id.tvTitle);
        tvTitle.setText(title);
        TextView tvMessage = view.findViewById(R.id.tvMessage);
        tvMessage.setText(msg);
        LinearLayout btnOk = view.findViewById(R.id.btnOk);

        builder.setView(view);
        final AlertDialog finalAlert = builder.create();
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finalAlert.cancel();
            }
        });
        finalAlert.show();
    }

    /**
     * Confirms ending the rental. "No" only closes the dialog. "Yes" returns result code 958,
     * which differs from RESULT_OK and RESULT_CANCELED, and finishes the activity.
     */
    public void showMaessageBtn() {
        // Create custom dialog object
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = getLayoutInflater().inflate(R.layout.alert_dialog_btns, null);
        builder.setCancelable(false);
        TextView tvTitle = view.findViewById(R.id.tvTitle);
        tvTitle.setText("Завершение аренды");
        TextView tvMessage = view.findViewById(R.id.tvMessage);
        tvMessage.setText("Если вы хотите завершить аренду, то нажмите кнопку \"Завершить\", тогда данные по аренде будут сохранены и вы сможете продолжить ее позже, а программа вернется в главное меню, если вы не хотите завершить аренду, то нажмите кнопку \"Нет\"");
        LinearLayout btnNo = view.findViewById(R.id.btnNo);
        LinearLayout btnYes = view.findViewById(R.id.btnYes);

        builder.setView(view);
        final AlertDialog finalAlert = builder.create();
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finalAlert.cancel();
            }
        });
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The code is set before finish so the caller receives 958 rather than the default
                // result.
                setResult(958);
                finish();
                finalAlert.cancel();
            }
        });
        finalAlert.show();
    }

    /**
     * Back, and the toolbar back arrow that calls this method, close without result data, so
     * nothing chosen here is returned.
     */
    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        finish();
    }
}
