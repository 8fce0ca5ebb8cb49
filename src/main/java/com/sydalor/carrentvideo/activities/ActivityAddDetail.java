/*
 * Collects the value of one detail and returns it to the activity that started it. onCreate reads
 * the intent extras, sets the toolbar text, and then shows either a text field (the "float" type)
 * or one checkbox for each ItemValue. When OK is pressed, onClick joins the checked labels with
 * commas and converts them according to valueType, and goOk returns the value, the photo URIs and
 * a random name as RESULT_OK. Each photo returned by ActivityAddDetailPhoto through
 * onActivityResult is added to chooseUri. The exit icon opens a confirmation dialog that finishes
 * with result code 958.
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
import java.util.Random;

public class ActivityAddDetail extends AppCompatActivity implements View.OnClickListener {
    private LinearLayout llData, llCheckBoxes, llEt0, llBtnTalePhoto, llBtnOk;
    private TextView tvPhotoNumCount;
    /**
     * Request code that lets onActivityResult recognise results coming back from
     * ActivityAddDetailPhoto.
     */
    private final int START_ACTIVITY_ADD_PHOTO = 124;
    /**
     * A case-insensitive "true" allows several boxes to be checked at once; any other value makes
     * the boxes act as a single choice.
     */
    private String multiValues;
    private EditText etToplivo;
    /**
     * Both hold "false" until real values arrive. If no photo comes back, goOk sends chooseUri as
     * "false".
     */
    private String chooseValue, chooseUri;
    private Function function = new Function();
    private Random random = new Random();
    /**
     * Counts RESULT_OK returns from the photo screen and decides whether the next path replaces
     * chooseUri or is appended to it.
     */
    private int photoCount = 0;
    private String valueType;
    private ArrayList<ItemValue> itemValues;
    /**
     * Sets the "false" defaults so that goOk always has strings to put into the result intent.
     */
    public ActivityAddDetail() {
        chooseValue = "false"; chooseUri = "false";
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_detail);

        llData = findViewById(R.id.llData); llCheckBoxes = findViewById(R.id.llCheckBoxes);
        llEt0 = findViewById(R.id.llEt0); etToplivo = findViewById(R.id.etToplivo);
        llBtnTalePhoto = findViewById(R.id.llBtnTalePhoto); tvPhotoNumCount = findViewById(R.id.tvPhotoNumCount);
        llBtnOk = findViewById(R.id.llBtnOk);
        Toolbar toolbar = findViewById(R.id.toolbar); setSupportActionBar(toolbar);
        TextView tvTitle = toolbar.findViewById(R.id.tvTitle); TextView tvMessage = toolbar.findViewById(R.id.tvMessage);
        tvMessage.setVisibility(View.VISIBLE);

        ImageView iv = toolbar.findViewById(R.id.ivExit); iv.setVisibility(View.VISIBLE);
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showMaessageBtn();
            }
        });

        llBtnTalePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intentPhoto = new Intent(ActivityAddDetail.this, ActivityAddDetailPhoto.class);
                startActivityForResult(intentPhoto, START_ACTIVITY_ADD_PHOTO);
            }
        });
        // The caller must supply the multiValues and valueType extras, because both are
        // dereferenced with equalsIgnoreCase later on.
        if (getIntent() != null) {
            Bundle data = getIntent().getExtras();
            String addsItems = data.getString("addsItems");
            String allItems = data.getString("allItems");
            String nameSection = data.getString("nameSection");
            String nameDetail = data.getString("nameDetail");
            multiValues = data.getString("multiValues");
            valueType = data.getString("valueType");
            Log.w("ActivityAddDetail", valueType);
            itemValues = data.getParcelableArrayList("values");

            // For example, addsItems 3 and allItems 10 give the title "№3/10". The two branches
            // differ only in the message text.
            if (multiValues.equalsIgnoreCase("true")) {
                tvTitle.setText("№" + addsItems + "/" + allItems);
                tvMessage.setText("Добавление детали, можно указать несколько вариантов" + "\n" + nameSection.toUpperCase() + ", " + nameDetail);
            } else {
                tvTitle.setText("№" + addsItems + "/" + allItems);
                tvMessage.setText("Добавление детали" + "\n" + nameSection.toUpperCase() + ", " + nameDetail);
            }
        }

        llBtnOk.setOnClickListener(this);

        llCheckBoxes.removeAllViews();
        // Without a "values" list, neither the text field nor any checkbox appears, even when the
        // type is float.
        if (itemValues != null) {
            // For the float type, no checkboxes are added, so the OK handler reads etToplivo
            // instead.
            if (valueType.equalsIgnoreCase("float")) {
                llEt0.setVisibility(View.VISIBLE);
            } else {
                for (int i = 0; i < itemValues.size(); i++) {
                    LayoutInflater ltInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    CheckBox ch = (CheckBox) ltInflater.inflate(R.layout.one_check_box, null);
                    final ItemValue itemValue = itemValues.get(i);
                    ch.setText(itemValue.nameValue);
                    // In multi-value mode the boxes have no listener and toggle independently of
                    // each other.
                    if (!multiValues.equalsIgnoreCase("true")) {
                        // single choice: unchecks every other box
                        ch.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                CheckBox c = (CheckBox) view;
                                String clickedText = c.getText().toString();
                                // Boxes are matched by label, ignoring case, so any box whose
                                // label equals the clicked one is left as it is. Clicking a
                                // checked box unchecks it, which can leave no box checked.
                                for (int i = 0; i < llCheckBoxes.getChildCount(); i++) {
                                    CheckBox ch0 = (CheckBox) llCheckBoxes.getChildAt(i);
                                    String boxText = ch0.getText().toString();
                                    if (!boxText.equalsIgnoreCase(clickedText)) {
                                        ch0.setChecked(false);
                                    }
                                }
                            }
                        });
                    }
                    llCheckBoxes.addView(ch);
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Only llBtnOk is registered with this listener.
        if (view.getId() == R.id.llBtnOk) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < llCheckBoxes.getChildCount(); i++) {
                CheckBox ch0 = (CheckBox) llCheckBoxes.getChildAt(i);
                if (ch0.isChecked()) {
                    // Checking "A" and "C" produces "A,C,".
                    sb.append(ch0.getText() + ",");
                }
            }

            // drop the trailing comma
            StringBuilder sb1 = new StringBuilder();
            // Copies every character except the last. When nothing is checked the length is 0, the
            // bound is -1, and the result is an empty string.
            for (int i = 0; i < sb.toString().length() - 1; i++) {
                sb1.append(sb.toString().charAt(i));
            }

            chooseValue = sb1.toString();

            // Only a checked label of exactly "Да", in any case, becomes "true". No checked box
            // gives "false", and any other label is passed through unchanged. goOk runs in every
            // one of these cases, so the boolean type never shows an error.
            if (valueType.equalsIgnoreCase("boolean")) {
                if (chooseValue.equalsIgnoreCase("Да")) {
                    chooseValue = "true";
                } else if (chooseValue.equalsIgnoreCase("")) {
                    chooseValue = "false";
                }
                goOk();
            } else if (valueType.equalsIgnoreCase("float")) {
                if (etToplivo.getText().toString().length() > 0) {
                    chooseValue = etToplivo.getText().toString();
                    goOk();
                } else {
                    chooseValue = "false";
                    showMaessage("Ошибка добавления данных", "Обязательно должно быть указано состояние");
                }
            } else {
                // Every other type needs at least one checked box; otherwise an error dialog
                // appears and the activity stays open.
                if (chooseValue.equalsIgnoreCase("")) {
                    chooseValue = "false";
                    showMaessage("Ошибка добавления данных", "Обязательно должно быть указано состояние");
                } else {
                    // map the chosen names to their uids
                    String chooseValue0 = "";
                    // Each name is compared to nameValue with exact, case-sensitive equals, and
                    // the uid of every matching entry is appended. For example, "A,C" with A=5 and
                    // C=9 becomes "5,9". A comma goes between names even if a name matched
                    // nothing.
                    String[] arrayString = chooseValue.split(",");
                    for (int i = 0; i < arrayString.length; i++) {
                        for(int j = 0; j < itemValues.size(); j++) {
                            if (itemValues.get(j).nameValue.equals(arrayString[i])) {
                                chooseValue0 += itemValues.get(j).uidValue;
                            }
                        }
                        if (i != arrayString.length - 1) {
                            chooseValue0 += ",";
                        }
                    }
                    chooseValue = chooseValue0;
                    goOk();
                }
            }
        }
    }

    /**
     * Sends the result and closes the activity. chooseName joins three random numbers with dashes,
     * in the ranges 0–9999, 0–999 and 0–99, for example "4821-37-6".
     */
    public void goOk() {
        Intent intent =new Intent();
        intent.putExtra("chooseValue", chooseValue);
        intent.putExtra("chooseUri", chooseUri);
        String chooseName = random.nextInt(10000)+"-"+random.nextInt(1000)+"-"+random.nextInt(100);
        intent.putExtra("chooseName", chooseName);
        setResult(RESULT_OK,intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes and cancelled photo screens are ignored.
        if ((requestCode == START_ACTIVITY_ADD_PHOTO) && (resultCode == RESULT_OK)) {
            if (data != null) {
                Bundle photo = data.getExtras();
                String path = photo.getString("chooseUri");
                // The first photo replaces the "false" default, and later ones are appended with
                // commas, for example "p1,p2".
                if (photoCount == 0) {
                    chooseUri = path;
                } else if (photoCount > 0) {
                    chooseUri = chooseUri + "," + path;
                }
            }
            // The count goes up on every RESULT_OK, even when data is null, so it counts returns
            // rather than stored paths.
            photoCount++;
            setPhotoCount();
        }
    }

    /**
     * Shows the count in brackets, for example "(2)".
     */
    public void setPhotoCount() {
        tvPhotoNumCount.setText("(" + photoCount + ")");
    }

    @Override
    public void onBackPressed() {
        moveTaskToBack(true);
    }

    /**
     * Builds a dialog with one button that cannot be cancelled by touching outside it; only its OK
     * button closes it.
     */
    public void showMaessage(String title, String message) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = getLayoutInflater().inflate(R.layout.alert_dialog_btn, null); builder.setCancelable(false);
        TextView tvTitle = view.findViewById(R.id.tvTitle); TextView tvMessage = view.findViewById(R.id.tvMessage);
        LinearLayout btnOk = view.findViewById(R.id.btnOk);
        tvTitle.setText(title);
        tvMessage.setText(message);
        builder.setView(view);
        final AlertDialog alert = builder.create();

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alert.cancel();
            }
        });
        alert.show();
    }

    /**
     * Asks whether to end the rent. "Нет" only closes the dialog, while "Завершить" ends this
     * activity.
     */
    public void showMaessageBtn() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = getLayoutInflater().inflate(R.layout.alert_dialog_btns, null); builder.setCancelable(false);
        TextView tvTitle = view.findViewById(R.id.tvTitle); TextView tvMessage = view.findViewById(R.id.tvMessage);
        LinearLayout btnNo = view.findViewById(R.id.btnNo); LinearLayout btnYes = view.findViewById(R.id.btnYes);
        tvTitle.setText("Завершение аренды");
        tvMessage.setText("Если вы хотите завершить аренду, то нажмите кнопку \"Завершить\", тогда данные по аренде будут сохранены и вы сможете продолжить ее позже, а программа вернется в главное меню, если вы не хотите завершить аренду, то нажмите кнопку \"Нет\"");

        builder.setView(view);
        final AlertDialog alert = builder.create();
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alert.cancel();
            }
        });
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Code 958 is different from RESULT_OK and RESULT_CANCELED, so the caller can tell
                // this exit apart; no data intent is attached.
                setResult(958);
                finish();
                alert.cancel();
            }
        });
        alert.show();
    }
}
