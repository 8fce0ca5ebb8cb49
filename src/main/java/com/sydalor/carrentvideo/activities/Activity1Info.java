/*
 * Collects the first step of a rental inspection: creation time and date, an event id typed or
 * scanned as a 1D barcode, mileage, optional extra info and, when CME credentials are stored, a
 * VIN. On a fresh start it fetches the current time from a network time service on a worker thread
 * and falls back to the device clock if the reply can't be parsed. It then offers to wipe the
 * photo folder when that folder holds more than two entries. On a resumed start it refills the
 * fields from values stored through Function. Next validates the fields, posts the event id to the
 * API, stores the returned model, saves every field and finishes with RESULT_OK, while the exit
 * dialog finishes with result 123.
 */
package com.sydalor.carrentvideo.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.sydalor.carrentvideo.R;
import com.sydalor.carrentvideo.api.Function;
import com.sydalor.carrentvideo.api.Param;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONObject;

/**
 * Handles the barcode and Next buttons through onClick; the exit icon and the dialog buttons use
 * their own anonymous listeners.
 */
public class Activity1Info extends AppCompatActivity implements View.OnClickListener {
    // View
    private LinearLayout llProgress, llData, llAddEventId, llBtnNext, llEt1;
    private EditText etCreateTime, etCreateDate, etEventId, etCarVin, etMilleage, etDopInfo;
    // String
    private String time, date, cmeLogin, cmePass;
    // MyClass
    private Function function = new Function();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_1_info);
        initializeView();

        // The isStart extra is a string parsed with Boolean.valueOf, so only "true" in any case
        // starts fresh (last-screen marker reset to "0", time fetched); any other value, including
        // a missing one, restores the saved form instead.
        if (getIntent() != null) {
            if (Boolean.valueOf(getIntent().getExtras().getString("isStart"))) {
                function.setStringResource(this, Function.KEY_LAST_SCREEN, "0");
                getData();
            } else {
                setSaveData();
            }
        }
    }

    /**
     * Binds the views, fills the toolbar and wires the listeners; it runs before getData or
     * setSaveData, so the VIN watcher is already attached when setSaveData restores the VIN.
     */
    private void initializeView() {
        llProgress = findViewById(R.id.llProgress);
        llData = findViewById(R.id.llData);
        etCreateTime = findViewById(R.id.etCreateTime);
        etCreateDate = findViewById(R.id.etCreateDate);
        etEventId = findViewById(R.id.etEventId);
        llAddEventId = findViewById(R.id.llAddEventId);
        etCarVin = findViewById(R.id.etCarVin);
        etMilleage = findViewById(R.id.etMilleage);
        etDopInfo = findViewById(R.id.etDopInfo);
        llBtnNext = findViewById(R.id.llBtnNext);
        llEt1 = findViewById(R.id.llEt1);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ((TextView) toolbar.findViewById(R.id.tvTitle)).setText("1. Информация");

        TextView tvMessage = toolbar.findViewById(R.id.tvMessage);
        tvMessage.setVisibility(View.VISIBLE);
        tvMessage.setText("Введите необходимые данные");

        ImageView ivExit = toolbar.findViewById(R.id.ivExit);
        ivExit.setVisibility(View.VISIBLE);
        // The exit icon does not close the screen directly; it opens the confirmation dialog in
        // showMessageBtn.
        ivExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMessageBtn();
            }
        });

        llAddEventId.setOnClickListener(this);
        llBtnNext.setOnClickListener(this);


        cmeLogin = function.getStringResource(this, Function.KEY_CME_LOGIN);
        cmePass = function.getStringResource(this, Function.KEY_CME_PASSWORD);
        // The stored value "false" on either key is treated as missing credentials: the VIN row is
        // then not made visible here, and onClick skips VIN validation.
        if (cmeLogin.equalsIgnoreCase("false") || cmePass.equalsIgnoreCase("false")) {
            // ничего не делаем
        } else {
            llEt1.setVisibility(View.VISIBLE);
            etCarVin.setText("");


            // Forces the VIN to uppercase as it is typed or restored.
            etCarVin.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    String string = editable.toString();
                    // проверяем, есть ли в строке EditText символы в нижнем регистре
                    if (!string.equals(string.toUpperCase())) {
                        // получаем нашу строку с заглавными буквами
                        String result = string.toUpperCase();
                        etCarVin.setText(result);
                        // setText puts the cursor back at the start, so it is moved to the end to
                        // let typing continue.
                        etCarVin.setSelection(etCarVin.getText().length());
                    }
                }
            });

        }
    }


    /**
     * Shows the progress view and runs the GET on a worker thread, keeping network work off the
     * main thread. The reply goes to parseData through runOnUiThread because parseData touches
     * views. When offline, CheckInternet has already shown its dialog and the fields stay empty.
     */
    private void getData() {
        if (CheckInternet()) {
            llProgress.setVisibility(View.VISIBLE);
            llData.setVisibility(View.GONE);

            Thread t = new Thread(new Runnable() {
                public void run() {
                    final String answerJson = function.getRequest("https://yandex.com/time/sync.json?geo=54");

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            parseData(0, "Yandex date", answerJson);
                        }
                    });
                }
            });
            t.start();
        }
    }

    /**
     * check selects the parser: only 0 (the time reply) has handling here, and any other value
     * just restores the views. message is used only in the log tag.
     */
    private void parseData(int check, String message, String answerText) {
        Log.w("Activity1Info - parseData(), " + message, answerText);

        // Matches the exact failure text; in that case the form is shown without time or date, and
        // the photo-folder check is skipped.
        if (answerText.equals("Ошибка при выполнении гет запроса")) {
            llProgress.setVisibility(View.GONE);
            llData.setVisibility(View.VISIBLE);

            showMessage("Ошибка работы с сервером", "Проблемы при выполнении запроса");

        } else {
            llProgress.setVisibility(View.GONE);
            llData.setVisibility(View.VISIBLE);

            if (check == 0) {
                // время и дата через яндекс
                try {
                    JSONObject jObject = new JSONObject(answerText);
                    // "time" is read as a string and parsed as epoch milliseconds; a missing key
                    // or a non-numeric value throws and lands in the catch below.
                    long l = Long.valueOf(jObject.getString("time"));

                    Calendar c = Calendar.getInstance();
                    c.setTimeInMillis(l);

                    int day = c.get(Calendar.DATE);
                    String day1;
                    // Each part is padded to two digits by hand; for example day 7 becomes "07"
                    // and day 12 stays "12".
                    if (day < 10) {
                        day1 = "0" + day;
                    } else {
                        day1 = "" + day;
                    }

                    int month = c.get(Calendar.MONTH);
                    // Calendar.MONTH is zero-based: for a March timestamp get returns 2, which
                    // becomes 3 and then "03".
                    month = month + 1;
                    String month1;
                    if (month < 10) {
                        month1 = "0" + month;
                    } else {
                        month1 = "" + month;
                    }

                    int year = c.get(Calendar.YEAR);

                    // Hours come from Date.getHours in the default time zone, range 0–23, so 9 h 5
                    // min 3 s gives "09:05:03".
                    int hour = c.getTime().getHours();
                    String hour1;
                    if (hour < 10) {
                        hour1 = "0" + hour;
                    } else {
                        hour1 = "" + hour;
                    }

                    int minute = c.getTime().getMinutes();
                    String minute1;
                    if (minute < 10) {
                        minute1 = "0" + minute;
                    } else {
                        minute1 = "" + minute;
                    }

                    int second = c.getTime().getSeconds();
                    String second1;
                    if (second < 10) {
                        second1 = "0" + second;
                    } else {
                        second1 = "" + second;
                    }

                    time = hour1 + ":" + minute1 + ":" + second1;

                    // The date is year-month-day with padded month and day, in the same form the
                    // fallback branch produces.
                    date = year + "-" + month1 + "-" + day1;

                    etCreateTime.setText(time);
                    etCreateDate.setText(date);


                } catch (Exception e) {
                    // Any parse failure shows a notice and repeats the same formatting on the
                    // device clock, so a reply that is not the failure text still leaves time and
                    // date filled.
                    e.printStackTrace();

                    showMessage("Ошибка работы с сервисом точного времени", "Проблемы при получении точного времени и даты, эти данные будут взяты с текущего устройства");
                    // время с телефона

                    long currentTimestamp = System.currentTimeMillis();

                    Calendar c = Calendar.getInstance();
                    c.setTimeInMillis(currentTimestamp);

                    int day = c.get(Calendar.DATE);
                    String day1;
                    if (day < 10) {
                        day1 = "0" + day;
                    } else {
                        day1 = "" + day;
                    }

                    int month = c.get(Calendar.MONTH);
                    month = month + 1;
                    String month1;
                    if (month < 10) {
                        month1 = "0" + month;
                    } else {
                        month1 = "" + month;
                    }

                    int year = c.get(Calendar.YEAR);

                    int hour = c.getTime().getHours();
                    String hour1;
                    if (hour < 10) {
                        hour1 = "0" + hour;
                    } else {
                        hour1 = "" + hour;
                    }

                    int minute = c.getTime().getMinutes();
                    String minute1;
                    if (minute < 10) {
                        minute1 = "0" + minute;
                    } else {
                        minute1 = "" + minute;
                    }

                    int second = c.getTime().getSeconds();
                    String second1;
                    if (second < 10) {
                        second1 = "0" + second;
                    } else {
                        second1 = "" + second;
                    }

                    time = hour1 + ":" + minute1 + ":" + second1;

                    date = year + "-" + month1 + "-" + day1;


                    etCreateTime.setText(time);
                    etCreateDate.setText(date);
                }

                // The photo-folder check runs after both the network branch and the fallback
                // branch, only on the check == 0 path.
                Log.w("api", "" + Build.VERSION.SDK_INT);
                // The folder depends on the API level: below 21 it is a CarRentVideoPhoto
                // subfolder of the public Pictures directory, and from 21 up it is the app's own
                // external Pictures directory. deleteAllPhoto uses the same rule, so both look at
                // the same place.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    // старый android
                    File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "CarRentVideoPhoto");
                    if (folder.exists()) {
                        Log.w("AAA Старый", folder.list().length + "");
                        // With more than two entries the form is hidden and the delete dialog
                        // appears. That dialog's "No" leaves the screen with result 123, so the
                        // form can't be filled while the entries remain.
                        if (folder.list().length > 2) {
                            llData.setVisibility(View.GONE);
                            showMessageBtnDeleteAllPhoto();
                        }
                    }
                } else {
                    //new android
                    File pathDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                    if (pathDir.exists()) {
                        Log.w("AAA Новый", pathDir.list().length + "");
                        if (pathDir.list().length > 2) {
                            llData.setVisibility(View.GONE);
                            showMessageBtnDeleteAllPhoto();
                        }
                    }
                }
            }
        }
    }

    /**
     * Empties the folder chosen by the same API-level rule as parseData, then shows a notice. It
     * does nothing when the folder does not exist.
     */
    public void deleteAllPhoto() {
        Log.w("api", "" + Build.VERSION.SDK_INT);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // старый android
            File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "CarRentVideoPhoto");
            if (folder.exists()) {
                Log.w("AAA Старый", folder.list().length + "");

                // The count is taken once. Each pass lists the folder again and deletes its first
                // name, so with 5 entries the loop runs 5 times, each time on whatever the fresh
                // listing puts first.
                int size = folder.list().length;
                for (int i = 0; i < size; i++) {
                    File del = new File(folder, folder.list()[0]);
                    del.delete();

                }

                // показать сообщение
                showMessage("Удаление всех фотографий", "Все фотографии были успешно удалены, вы можете продолжить работу с приожением");
            }

        } else {
            //new android
            File pathDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            if (pathDir.exists()) {
                Log.w("AAA Новый", pathDir.list().length + "");

                int size = pathDir.list().length;
                for (int i = 0; i < size; i++) {
                    File del = new File(pathDir, pathDir.list()[0]);
                    del.delete();
                }

                // показать сообщение
                showMessage("Удаление всех фотографий", "Все фотографии были успешно удалены, вы можете продолжить работу с приожением");
            }
        }
    }


    /**
     * Sends the event id to the API as POST parameters: the GetAvto_Ocenka flag with an empty
     * value, and ShtrihKod set to the current event-id text. The request runs on a worker thread
     * and the reply is parsed on the UI thread.
     */
    private void getOcencaData() {
        if (CheckInternet()) {
            llProgress.setVisibility(View.VISIBLE);
            llData.setVisibility(View.GONE);

            Thread t = new Thread(new Runnable() {
                public void run() {
                    ArrayList<Param> nameValuePairs = new ArrayList<Param>();
                    nameValuePairs.add(new Param("GetAvto_Ocenka", ""));
                    nameValuePairs.add(new Param("ShtrihKod", etEventId.getText().toString()));
                    final String answerJson = function.postRequest("https://app.carrent.example/api.php", nameValuePairs);

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            parseOcencaData("Ocenki Data", answerJson);
                        }
                    });
                }
            });
            t.start();
        }
    }

    /**
     * Handles the API reply. Only a successful parse saves the form and closes the screen; every
     * failure path restores the form and shows a dialog, leaving nothing saved.
     */
    private void parseOcencaData(String message, String answerText) {
        Log.w("Activity1Info - parseOcencaData(), " + message, answerText);

        // Matches the exact failure text for the POST, which is different from the GET text
        // checked in parseData.
        if (answerText.equals("Ошибка при выполнении пост запроса")) {

            llProgress.setVisibility(View.GONE);
            llData.setVisibility(View.VISIBLE);

            showMessage("Ошибка работы с сервером", "Проблемы при выполнении запроса");
        } else {
            // перевод на 2 активити
            // show message и если все хорошо то переводим
            try {
                // The reply must be a JSON object with a VIN key, and with a Model key unless VIN
                // is "NO DATA"; a missing key throws and is reported by the catch.
                JSONObject jsonObject = new JSONObject(answerText);

                // VIN
                if (!jsonObject.getString("VIN").equals("NO DATA")) {
                    String model = jsonObject.getString("Model");
                    function.setStringResource(this, Function.KEY_MARK_MODEL, model);
                } else {
                    // With "NO DATA" a fixed placeholder is stored as the model, so the next
                    // screen still finds a value.
                    function.setStringResource(this, Function.KEY_MARK_MODEL, "Нет информации");
                }

                // Saving happens just before RESULT_OK, so the caller only sees stored fields when
                // this screen succeeded.
                saveData();

                setResult(RESULT_OK);
                finish();

            } catch (Exception e) {
                e.printStackTrace();

                llProgress.setVisibility(View.GONE);
                llData.setVisibility(View.VISIBLE);

                showMessage("Ошибка работы с сервером", "Ошибка при получении данных события");
            }
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Launches the zxing scanner limited to 1D formats; the scanned text returns through
            // onActivityResult.
            case R.id.llAddEventId:
                // получение штрихкода
                IntentIntegrator integrator = new IntentIntegrator(this);
                // передаем в константу то, какие возможно форматы
                integrator.setDesiredBarcodeFormats(IntentIntegrator.ONE_D_CODE_TYPES);
                integrator.setPrompt("Что бы сканировать штрих-код, горизонтально поместите его в прмоугольник под красную линию");
                integrator.setBeepEnabled(true);
                integrator.initiateScan();
                break;
            case R.id.llBtnNext:
                // With both credentials present, the VIN is also required and must be exactly 17
                // characters, since the >= and <= pair amounts to == 17. A 16-character entry is
                // rejected with a message that shows the count 16 out of 17.
                if (!cmeLogin.equalsIgnoreCase("false") && !cmePass.equalsIgnoreCase("false")) {
                    if (etCreateTime.getText().toString().length() > 0
                            && etCreateDate.getText().toString().length() > 0
                            && etEventId.getText().toString().length() > 0
                            && etMilleage.getText().toString().length() > 0
                            && etCarVin.getText().toString().length() > 0) {

                        // проверка вин кода
                        if ((etCarVin.getText().toString().length() >= 17) && (etCarVin.getText().toString().length() <= 17)) {
                            // переводим на 2 активити
                            // перед переводом идет загрустка оценки авто
                            // $GetAvto_Ocenka || ID события
                            getOcencaData();

                        } else {
                            showMessage("Ошибка ввода данных", "Неправильно уазан VIN: указано " + etCarVin.getText().toString().length() + " знаков из 17");
                        }
                    } else {
                        showMessage("Ошибка ввода данных", "Введены не все данные");
                    }

                } else {
                    // Without credentials the VIN is not checked; time, date, mileage and event id
                    // must be non-empty. Extra info is optional on both paths.
                    if (etCreateTime.getText().toString().length() > 0
                            && etCreateDate.getText().toString().length() > 0
                            && etMilleage.getText().toString().length() > 0
                            && etEventId.getText().toString().length() > 0) {
                        // переводим на 2 активити
                        // перед переводом идет загрустка оценки авто
                        // $GetAvto_Ocenka || ID события
                        getOcencaData();

                    } else {
                        showMessage("Ошибка ввода данных", "Введены не все данные");
                    }
                }
                break;


        }
    }

    /**
     * Writes every field through Function. An empty extra-info field is stored as the "Не указано"
     * placeholder instead of an empty string. The log lines read each value back after writing.
     */
    private void saveData() {
        Log.w("Activity1Info - saveData()", "");

        function.setStringResource(this, Function.KEY_CREATE_TIME, etCreateTime.getText().toString());
        function.setStringResource(this, Function.KEY_CREATE_DATE, etCreateDate.getText().toString());

        function.setStringResource(this, Function.KEY_EVENT_ID, etEventId.getText().toString());
        function.setStringResource(this, Function.KEY_CAR_VIN, etCarVin.getText().toString());
        function.setStringResource(this, Function.KEY_CAR_MILLEAGE, etMilleage.getText().toString());

        String dopInfoText = etDopInfo.getText().toString();
        if (dopInfoText.length() > 0) {
            function.setStringResource(this, Function.KEY_DOP_INFO, dopInfoText);
        } else {
            function.setStringResource(this, Function.KEY_DOP_INFO, "Не указано");
        }

        Log.w("Activity1Info - KEY_INFO_CREATE_TIME", function.getStringResource(this, Function.KEY_CREATE_TIME));
        Log.w("Activity1Info - KEY_INFO_CREATE_DATE", function.getStringResource(this, Function.KEY_CREATE_DATE));
        Log.w("Activity1Info - KEY_INFO_EVENT_ID", function.getStringResource(this, Function.KEY_EVENT_ID));
        Log.w("Activity1Info - KEY_INFO_VIN", function.getStringResource(this, Function.KEY_CAR_VIN));
        Log.w("Activity1Info - KEY_INFO_CAR_MILLEAGE", function.getStringResource(this, Function.KEY_CAR_MILLEAGE));
        Log.w("Activity1Info - KEY_INFO_DOP_INFO", function.getStringResource(this, Function.KEY_DOP_INFO));


    }

    /**
     * Fills the fields from stored values for a resumed screen. Extra info is skipped when the
     * stored value is "false", which the code treats as never saved.
     */
    private void setSaveData() {
        Log.w("Activity1Info - setSaveData()", "");

        etCreateTime.setText(function.getStringResource(this, Function.KEY_CREATE_TIME));
        etCreateDate.setText(function.getStringResource(this, Function.KEY_CREATE_DATE));

        etEventId.setText(function.getStringResource(this, Function.KEY_EVENT_ID));
        etCarVin.setText(function.getStringResource(this, Function.KEY_CAR_VIN));
        etMilleage.setText(function.getStringResource(this, Function.KEY_CAR_MILLEAGE));

        String dopInfoText = function.getStringResource(this, Function.KEY_DOP_INFO);
        if (!dopInfoText.equalsIgnoreCase("false")) {
            etDopInfo.setText(dopInfoText);
        }
    }

    /**
     * parseActivityResult returns null for results that are not from the scanner, and its contents
     * are null when the scan is cancelled. In both cases the event id keeps its text.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (scanResult != null && scanResult.getContents() != null) {
            String scanContent = scanResult.getContents();
            etEventId.setText(scanContent);
            if (etEventId.getText().toString().length() > 0) {
                // The cursor is moved to the end of the scanned id so editing continues after it.
                etEventId.setSelection(etEventId.getText().toString().length());
            }

        }

    }


    /**
     * Back sends the whole task to the background instead of finishing this screen. No result is
     * delivered and the form keeps its contents.
     */
    @Override
    public void onBackPressed() {
        moveTaskToBack(true);
    }


    /**
     * Shows a title and text in a dialog that can't be cancelled; only its OK button closes it. It
     * is used for every error and notice on this screen.
     */
    public void showMessage(String title, String message) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = getLayoutInflater().inflate(R.layout.alert_dialog_btn, null);
        builder.setCancelable(false);
        ((TextView) view.findViewById(R.id.tvTitle)).setText(title);
        ((TextView) view.findViewById(R.id.tvMessage)).setText(message);
        LinearLayout llBtnOk = view.findViewById(R.id.btnOk);
        builder.setView(view);
        final AlertDialog alert = builder.create();
        llBtnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alert.cancel();
            }
        });
        alert.show();
    }


    /**
     * Exit confirmation. "Нет" only closes the dialog, while the other button ends the screen with
     * result 123.
     */
    public void showMessageBtn() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = getLayoutInflater().inflate(R.layout.alert_dialog_btns, null);
        builder.setCancelable(false);
        ((TextView) view.findViewById(R.id.tvTitle)).setText("Завершение аренды");
        ((TextView) view.findViewById(R.id.tvMessage)).setText("Если вы хотите завершить аренду, то нажмите кнопку \"Завершить\", тогда данные по аренде будут сохранены и вы сможете продолжить ее позже, " +
                "а программа вернется в главное меню, если вы не хотите завершить аренду, то нажмите кнопку \"Нет\"");
        LinearLayout llBtnNo = view.findViewById(R.id.btnNo);
        LinearLayout llBtnYes = view.findViewById(R.id.btnYes);
        builder.setView(view);
        final AlertDialog alert = builder.create();
        llBtnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alert.cancel();
            }
        });
        llBtnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The result is set before finish so that the caller receives 123 and not the
                // default result.
                setResult(123);
                finish();

                alert.cancel();
            }
        });
        alert.show();
    }

    /**
     * Asks whether to wipe the photo folder. "Удалить все" runs deleteAllPhoto and stays on the
     * screen; "Нет" ends the screen with result 123.
     */
    public void showMessageBtnDeleteAllPhoto() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = getLayoutInflater().inflate(R.layout.alert_dialog_btns, null);
        builder.setCancelable(false);
        ((TextView) view.findViewById(R.id.tvTitle)).setText("Создано много фотографий");
        ((TextView) view.findViewById(R.id.tvMessage)).setText("Перед удалением всех фотографий выполните отправку данных и фотографий для созданных заявок, потому что после удаления их нельзя будет восстановить. Если вы хотите удалить, то нажмите \"Удалить все\", наче нажмите \"Нет\". После удаления, начните заявку заново.");
        LinearLayout llBtnNo = view.findViewById(R.id.btnNo);
        LinearLayout llBtnYes = view.findViewById(R.id.btnYes);
        ((TextView) view.findViewById(R.id.tvLlBtnYes)).setText("Удалить все");
        builder.setView(view);
        final AlertDialog alert = builder.create();
        llBtnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(123);
                finish();

                alert.cancel();
            }
        });
        llBtnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteAllPhoto();

                alert.cancel();
            }
        });
        alert.show();
    }


    /**
     * Returns whether Function reports a connection. When it does not, this method shows the
     * dialog itself, so callers only need to stop on false.
     */
    private boolean CheckInternet() {
        if (function.isOnline(this)) {
            return true;
        } else {
            showMessage("Отсутствует подключение к интернету", "Восстановите соединение и повторите действие еще раз");
            return false;
        }
    }
}
