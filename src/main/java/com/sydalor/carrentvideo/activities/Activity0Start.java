/*
 * Shows the current user's saved inspection requests and runs a three-screen flow for one request
 * at a time: Activity1Info, then Activity2DetailsList, then Activity3SendData. The request being
 * worked on lives in string keys read and written through Function, and every screen shares that
 * state. Opening a request copies its fields into those keys and then calls startNew. When a
 * screen returns, onActivityResult moves one step forward or back, or saves the keys into the
 * request list, reloads the list and clears the keys, in that order. The whole list is stored as
 * one joined string and is rebuilt by loadAlRequest after every change.
 */
package com.sydalor.carrentvideo.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.sydalor.carrentvideo.R;
import com.sydalor.carrentvideo.adapters.AdapterItemListView;
import com.sydalor.carrentvideo.adapters.AdapterItemRequest;
import com.sydalor.carrentvideo.api.Function;
import com.sydalor.carrentvideo.items.ItemRequest;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

// Стартовый активити: главное меню со списком заявок

public class Activity0Start extends AppCompatActivity implements View.OnClickListener, AdapterItemRequest.OnCallbackListener{

    //==============================================================================================
    //ПЕРЕМЕННЫЕ

    final private int START_ACTIVITY_1_INFO = 9562;
    /**
     * The four request codes only need to differ from each other. onActivityResult uses them to
     * tell which screen returned, and the last one keeps a batch "send all" result apart from a
     * single send in the normal flow.
     */
    final private int START_ACTIVITY_2_DETAILSLIST = 8458;
    final private int START_ACTIVITY_3_SENDDATA = 4624;
    final private int START_ACTIVITY_3_SENDDATA_ALL_REQUEST = 1562;

    //Переменная класса Function - работа с сохранёнными данными
    private Function function = new Function();
    //Переменная alert для списка выбора типа автомобиля
    private AlertDialog alertList;
    //Список всех заявок
    private ArrayList<ItemRequest> itemsRequest = new ArrayList<>();
    //Список заявок текущего пользователя, отображаемых на экране
    private ArrayList<ItemRequest> itemsRequestShow = new ArrayList<>();
    /**
     * listView shows itemsRequestShow through adapterItemRequest. loadAlRequest replaces both
     * lists and the adapter on every reload, so a reference kept to an old list or adapter goes
     * stale.
     */
    private ListView listView;
    private AdapterItemRequest adapterItemRequest;
    /**
     * The "send all" button. loadAlRequest shows it only when a shown request has reached screen
     * "2" and is still marked "Неотправлена".
     */
    private LinearLayout llSendAll;

    //Кнопка "Создать заявку"
    private LinearLayout llBtnCreate;

    //==============================================================================================
    //Переопределяем функции Активити
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_0_start);

        // These views must be found before loadAlRequest at the end of onCreate, which sets the
        // adapter on listView and toggles llSendAll.
        listView = findViewById(R.id.listView);
        llSendAll = findViewById(R.id.llSendAll);
        llBtnCreate = findViewById(R.id.llBtnCreate);

        //Toolbar - верхняя полоска с заголовком
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        //Элементы на toolbar
        CircleImageView circleImageView = toolbar.findViewById(R.id.civPhoto);
        circleImageView.setVisibility(View.VISIBLE);
        //《Главное меню》
        TextView textViewTitle = toolbar.findViewById(R.id.tvTitle);
        textViewTitle.setText("Главное меню");
        //ФИ
        TextView textViewMessage = toolbar.findViewById(R.id.tvMessage);
        textViewMessage.setVisibility(View.VISIBLE);
        // The header shows last name and first name. loadAlRequest filters requests by these same
        // two keys plus the personal code.
        textViewMessage.setText(function.getStringResource(this, Function.KEY_LASTNAME) + " " + function.getStringResource(this, Function.KEY_NAME));

        // It starts hidden, and loadAlRequest decides whether it becomes visible.
        llSendAll.setVisibility(View.GONE);
        llSendAll.setOnClickListener(this);
        llBtnCreate.setOnClickListener(this);
        //Проверяем, на каком экране остановилась незавершённая заявка
        String last_screen = function.getStringResource(this, Function.KEY_LAST_SCREEN);
        // Only an unfinished request that stopped on screen 1 or 2 is resumed at start. "" and
        // "false" mean no screen is stored, and "0" is not resumed here, so the user starts it
        // through the create button.
        if (!last_screen.equalsIgnoreCase("") && !last_screen.equalsIgnoreCase("false")) {
            if (last_screen.equalsIgnoreCase("1") || last_screen.equalsIgnoreCase("2")) {
                // startNew launches a screen before the list below is loaded. Both steps still
                // run, and the list fills behind the launched screen.
                startNew();
            }
        }
        loadAlRequest();
    }

    //==============================================================================================
    //ОСНОВНЫЕ ФУНКЦИИ

    // Запуск экрана заявки, на котором она остановилась
    private void startNew(){
        // While this flag holds "false", it is flipped to "true" once and every working key is
        // reset before last_screen is read, so the switch then sees "0". Values written just before
        // the call are discarded too, except the car type chosen in the dialog, which is kept.
        if (function.getStringResource(this, Function.KEY_IS_FIRST_REQUEST).equalsIgnoreCase("false")) {
            Log.w("Activity0Start", "Первый запуск заявки");
            // The car type is read before clearSavedData, because clearing sets KEY_IS_CARGO_AUTO
            // back to "false".
            String is_cargo_auto = function.getStringResource(this, Function.KEY_IS_CARGO_AUTO);
            function.setStringResource(this, Function.KEY_IS_FIRST_REQUEST, "true");
            clearSavedData();
            function.setStringResource(this, Function.KEY_IS_CARGO_AUTO, is_cargo_auto);
        }
        // KEY_LAST_SCREEN must hold an integer string here, or Integer.valueOf throws
        // NumberFormatException. Any value other than 0, 1 or 2 matches no case, and then nothing
        // is launched.
        int last_screan = Integer.valueOf(function.getStringResource(this, Function.KEY_LAST_SCREEN));
        //Смотрим из переменной, на каком экране мы находимся
        switch (last_screan) {
            case 0:
                Intent intent0 = new Intent(this, Activity1Info.class);
                // Every case here passes isStart "true". onActivityResult passes "false" when a
                // screen is reached by stepping back, or by going forward past the stored last
                // screen.
                intent0.putExtra("isStart", "true");
                startActivityForResult(intent0, START_ACTIVITY_1_INFO);
                break;
            case 1:
                Intent intent1 = new Intent(this, Activity2DetailsList.class);
                intent1.putExtra("isStart", "true");
                startActivityForResult(intent1, START_ACTIVITY_2_DETAILSLIST);
                break;
            case 2:
                Intent intent2 = new Intent(this, Activity3SendData.class);
                intent2.putExtra("isStart", "true");
                // status "false" marks a single request opened in the normal flow. sendAllRequest
                // passes "true" for the batch path.
                intent2.putExtra("status", "false");
                startActivityForResult(intent2, START_ACTIVITY_3_SENDDATA);
                break;
        }
    }
    //==============================================================================================
    //обработчик нажатия
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id){
            // The order of the two entries matters. In the dialog callback, position 0 (passenger
            // car) sets KEY_IS_CARGO_AUTO to "false" and position 1 (cargo) sets it to "true".
            case R.id.llBtnCreate:
                ArrayList<String> listWhatAuto = new ArrayList<>();
                listWhatAuto.add("Легковой автомобиль");
                listWhatAuto.add("Грузовой автомобиль");
                showAlertDialogListWhatAuto(listWhatAuto);
                break;
            case R.id.llSendAll:
                //Нажатие на кнопку "Отправить всё"
                sendAllRequest();
                break;
        }
    }

    //==============================================================================================
    //Отправка первой неотправленной заявки из списка
    private void sendAllRequest() {
        ItemRequest itemRequest = null;
        // This picks the first request in display order that has reached screen 2 and is still
        // unsent. loadAlRequest and getNoSendRequest use the same test, so the button, the count
        // and this choice always agree.
        for (int i = 0; i < itemsRequestShow.size(); i++) {
            if (itemsRequestShow.get(i).last_screen.equals("2") && itemsRequestShow.get(i).requestStatus.equals("Неотправлена")) {
                itemRequest = itemsRequestShow.get(i);
                break;
            }
        }
        // When nothing matches, nothing is launched and the working keys stay as they were.
        if (itemRequest != null) {
            // Переносим данные выбранной заявки в сохранённые данные
            function.setStringResource(this, Function.KEY_LAST_SCREEN, itemRequest.last_screen);
            function.setStringResource(this, Function.KEY_IS_CARGO_AUTO, itemRequest.is_cargo_auto);
            function.setStringResource(this, Function.KEY_IS_VNUTRENNII_OSMOTR, itemRequest.is_vnutrennin_osmotr);
            function.setStringResource(this, Function.KEY_EVENT_ID, itemRequest.event_id);
            function.setStringResource(this, Function.KEY_CREATE_TIME, itemRequest.create_time);
            function.setStringResource(this, Function.KEY_CREATE_DATE, itemRequest.create_date);
            function.setStringResource(this, Function.KEY_CAR_VIN, itemRequest.car_vin);
            function.setStringResource(this, Function.KEY_CAR_MILLEAGE, itemRequest.car_milleage);
            function.setStringResource(this, Function.KEY_DOP_INFO, itemRequest.dop_info);
            function.setStringResource(this, Function.KEY_MARK_MODEL, itemRequest.mark_model);
            function.setStringResource(this, Function.KEY_IS_ALL_CHECKLIST, itemRequest.is_all_checklist);
            function.setStringResource(this, Function.KEY_UID_WEB_REFERENCE_ID, itemRequest.uid_web_reference_id);
            function.setStringResource(this, Function.KEY_UID_TEMPLATE_CHECKLIST, itemRequest.uid_template_checklist);
            function.setStringResource(this, Function.KEY_ITEMS_CURRENT_COUNT, itemRequest.items_current_count);
            function.setStringResource(this, Function.KEY_ITEMS_DETAILS_TYPES, itemRequest.items_details_types);
            function.setStringResource(this, Function.KEY_ITEMS_DETAILS_SECTIONS_UIDS, itemRequest.items_details_sections_uids);
            function.setStringResource(this, Function.KEY_ITEMS_DETAILS_UIDS, itemRequest.items_details_uids);
            function.setStringResource(this, Function.KEY_ITEMS_DETAILS_NAMES, itemRequest.items_details_names);
            function.setStringResource(this, Function.KEY_ITEMS_DETAILS_VALUES, itemRequest.items_details_values);
            function.setStringResource(this, Function.KEY_ITEMS_DETAILS_URIS, itemRequest.items_details_uris);
            function.setStringResource(this, Function.KEY_ITEMS_DETAILS_RANDNAMES, itemRequest.items_details_randnames);
            function.setStringResource(this, Function.KEY_ITEMS_VIDEO_URI, itemRequest.items_video_uri);
            function.setStringResource(this, Function.KEY_ITEMS_VIDEO_RAND, itemRequest.items_video_rand);
            function.setStringResource(this, Function.KEY_ITEMS_VIDEO_LINK, itemRequest.items_video_link);
            Intent intent = new Intent(this, Activity3SendData.class);
            intent.putExtra("isStart", "true");
            intent.putExtra("status", "true");
            //Количество оставшихся неотправленных заявок
            intent.putExtra("requestCount", getNoSendRequest());
            // The result comes back under START_ACTIVITY_3_SENDDATA_ALL_REQUEST. Its OK branch
            // calls this method again to send the next request.
            startActivityForResult(intent, START_ACTIVITY_3_SENDDATA_ALL_REQUEST);
        }
    }

    //==============================================================================================
    //Клик по ListView
    @Override
    public void onItemDataClick(int position) {
        // position indexes itemsRequestShow, the list the adapter was built from, not the full
        // itemsRequest.
        ItemRequest itemRequest = itemsRequestShow.get(position);
        //Переносим данные заявки в сохранённые данные и открываем её экран
        function.setStringResource(this, Function.KEY_LAST_SCREEN, itemRequest.last_screen);
        function.setStringResource(this, Function.KEY_IS_CARGO_AUTO, itemRequest.is_cargo_auto);
        function.setStringResource(this, Function.KEY_IS_VNUTRENNII_OSMOTR, itemRequest.is_vnutrennin_osmotr);
        function.setStringResource(this, Function.KEY_EVENT_ID, itemRequest.event_id);
        function.setStringResource(this, Function.KEY_CREATE_TIME, itemRequest.create_time);
        function.setStringResource(this, Function.KEY_CREATE_DATE, itemRequest.create_date);
        function.setStringResource(this, Function.KEY_CAR_VIN, itemRequest.car_vin);
        function.setStringResource(this, Function.KEY_CAR_MILLEAGE, itemRequest.car_milleage);
        function.setStringResource(this, Function.KEY_DOP_INFO, itemRequest.dop_info);
        function.setStringResource(this, Function.KEY_MARK_MODEL, itemRequest.mark_model);
        function.setStringResource(this, Function.KEY_IS_ALL_CHECKLIST, itemRequest.is_all_checklist);
        function.setStringResource(this, Function.KEY_UID_WEB_REFERENCE_ID, itemRequest.uid_web_reference_id);
        function.setStringResource(this, Function.KEY_UID_TEMPLATE_CHECKLIST, itemRequest.uid_template_checklist);
        function.setStringResource(this, Function.KEY_ITEMS_CURRENT_COUNT, itemRequest.items_current_count);
        function.setStringResource(this, Function.KEY_ITEMS_DETAILS_TYPES, itemRequest.items_details_types);
        function.setStringResource(this, Function.KEY_ITEMS_DETAILS_SECTIONS_UIDS, itemRequest.items_details_sections_uids);
        function.setStringResource(this, Function.KEY_ITEMS_DETAILS_UIDS, itemRequest.items_details_uids);
        function.setStringResource(this, Function.KEY_ITEMS_DETAILS_NAMES, itemRequest.items_details_names);
        function.setStringResource(this, Function.KEY_ITEMS_DETAILS_VALUES, itemRequest.items_details_values);
        function.setStringResource(this, Function.KEY_ITEMS_DETAILS_URIS, itemRequest.items_details_uris);
        function.setStringResource(this, Function.KEY_ITEMS_DETAILS_RANDNAMES, itemRequest.items_details_randnames);
        function.setStringResource(this, Function.KEY_ITEMS_VIDEO_URI, itemRequest.items_video_uri);
        function.setStringResource(this, Function.KEY_ITEMS_VIDEO_RAND, itemRequest.items_video_rand);
        function.setStringResource(this, Function.KEY_ITEMS_VIDEO_LINK, itemRequest.items_video_link);
        startNew();
    }

    //==============================================================================================
    //обработчик удаления записи/заявки
    @Override
    public void onItemDeleteClick(int position) {
        // The row is found in the full list by event_id, because itemsRequestShow holds only this
        // user's requests and its positions differ. Only the first match is removed.
        for (int i = 0; i < itemsRequest.size(); i++) {
            if (itemsRequest.get(i).event_id.equals(itemsRequestShow.get(position).event_id)) {
                itemsRequest.remove(i);
                break;
            }
        }
        // Saving and then reloading rebuilds both lists and a new adapter, which refreshes the
        // ListView and the "send all" button.
        saveAllRequest();
        loadAlRequest();
    }

    //==============================================================================================
    //Обработчик результатов экранов заявки (код 123 - выход с сохранением заявки)
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The last screen is read once, before any branch clears the keys. As in startNew, it must
        // be numeric.
        int last_screan = Integer.valueOf(function.getStringResource(this, Function.KEY_LAST_SCREEN));
        switch (requestCode) {
            case START_ACTIVITY_1_INFO:
                if (resultCode == RESULT_OK) {
                    Intent intent = new Intent(this, Activity2DetailsList.class);
                    // OK on screen 1 moves forward to screen 2. isStart is "true" only while the
                    // stored screen is not past 1: last_screen 1 gives "true", and 2 gives
                    // "false".
                    if (last_screan <= 1) {
                        intent.putExtra("isStart", "true");
                    } else if (last_screan > 1) {
                        intent.putExtra("isStart", "false");
                    }

                    startActivityForResult(intent, START_ACTIVITY_2_DETAILSLIST);
                } else if (resultCode == RESULT_CANCELED) {

                } else if (resultCode == 123) {
                    // Code 123 on screen 1 clears the keys without calling saveNewRequesst, so a
                    // request left on the first screen never enters the list. RESULT_CANCELED
                    // changes nothing and keeps the working keys.
                    clearSavedData();
                }
                break;

            case START_ACTIVITY_2_DETAILSLIST:
                if (resultCode == RESULT_OK) {
                    Intent intent = new Intent(this, Activity3SendData.class);

                    // As above, but for screen 3: last_screen 2 gives isStart "true", and 3 or
                    // more gives "false".
                    if (last_screan <= 2) {
                        intent.putExtra("isStart", "true");
                    } else if (last_screan > 2) {
                        intent.putExtra("isStart", "false");
                    }
                    intent.putExtra("status", "false");
                    startActivityForResult(intent, START_ACTIVITY_3_SENDDATA);
                } else if (resultCode == RESULT_CANCELED) {
                    //Вернулись назад на первый экран заявки
                    Intent intent = new Intent(this, Activity1Info.class);
                    // Cancel on screen 2 steps back to screen 1 with isStart "false". The working
                    // keys are kept, so that screen sees the data entered so far.
                    intent.putExtra("isStart", "false");
                    startActivityForResult(intent, START_ACTIVITY_1_INFO);
                } else if (resultCode == 123) {
                    // The order matters. saveNewRequesst reads the working keys, so it must run
                    // before clearSavedData resets them. loadAlRequest, in between, rebuilds the
                    // list from the string just written.
                    saveNewRequesst("Неотправлена");
                    loadAlRequest();
                    clearSavedData();
                }
                break;

            case START_ACTIVITY_3_SENDDATA:
                if (resultCode == RESULT_OK) {
                    // A successful send saves the request as "Отправлена". It replaces the earlier
                    // entry with the same event_id, so the request no longer counts as pending.
                    saveNewRequesst("Отправлена");
                    loadAlRequest();
                    clearSavedData();
                } else if (resultCode == RESULT_CANCELED) {
                    Intent intent = new Intent(this, Activity2DetailsList.class);
                    // Cancel on screen 3 steps back to screen 2 with isStart "false" and keeps the
                    // working keys.
                    intent.putExtra("isStart", "false");
                    startActivityForResult(intent, START_ACTIVITY_2_DETAILSLIST);
                } else if (resultCode == 123) {
                    saveNewRequesst("Неотправлена");
                    loadAlRequest();
                    clearSavedData();
                }

                break;

            //Результат отправки заявки по кнопке "Отправить всё"
            case START_ACTIVITY_3_SENDDATA_ALL_REQUEST:
                if (resultCode == RESULT_OK) {
                    // In batch mode a successful send is saved as sent the same way. The keys are
                    // then cleared before the next request is copied into them.
                    saveNewRequesst("Отправлена");
                    loadAlRequest();
                    clearSavedData();
                    //Отправляем следующую неотправленную заявку
                    sendAllRequest();

                    // "-1" means no pending request remains. For example, with one left before
                    // this result: once it is saved as sent the count is zero, getNoSendRequest
                    // returns "-1", and the message is shown.
                    if (getNoSendRequest().equalsIgnoreCase("-1")) {
                        showMessage("Закрытие приложения", "После завершения всех работ, не знабудьте полностью закрыть приложение, иначе кто-нибудь сможет воспользоваться вашими учетными данными");
                    }

                } else if (resultCode == RESULT_CANCELED) {
                    // The request stays in the list as it was; a new one starts from clean keys
                    clearSavedData();
                } else if (resultCode == 123) {
                    // Code 123 in batch mode stores the request back as unsent, under its own
                    // event_id, and stops the chain, because sendAllRequest is not called again.
                    saveNewRequesst("Неотправлена");
                    loadAlRequest();
                    clearSavedData();
                }
                break;
        }
    }

    //==============================================================================================
    //Сохранение текущей заявки в список заявок
    private void saveNewRequesst(String status) {
        // creatorFIO joins last name, name and personal code with single spaces. loadAlRequest
        // builds the same string to filter the list, so both places must change together.
        String creatorFIO = function.getStringResource(this, Function.KEY_LASTNAME) + " " + function.getStringResource(this, Function.KEY_NAME) + " " + function.getStringResource(this, Function.KEY_PESONAL_CODE);
        String requestStatus = status;
        String last_screen = function.getStringResource(this, Function.KEY_LAST_SCREEN);
        String is_cargo_auto = function.getStringResource(this, Function.KEY_IS_CARGO_AUTO);
        String is_vnutrennin_osmotr = function.getStringResource(this, Function.KEY_IS_VNUTRENNII_OSMOTR);
        String event_id = function.getStringResource(this, Function.KEY_EVENT_ID);
        String create_time = function.getStringResource(this, Function.KEY_CREATE_TIME);
        String create_date = function.getStringResource(this, Function.KEY_CREATE_DATE);
        String car_vin = function.getStringResource(this, Function.KEY_CAR_VIN);
        String car_milleage = function.getStringResource(this, Function.KEY_CAR_MILLEAGE);
        String dop_info = function.getStringResource(this, Function.KEY_DOP_INFO);
        String mark_model = function.getStringResource(this, Function.KEY_MARK_MODEL);
        String is_all_checklist = function.getStringResource(this, Function.KEY_IS_ALL_CHECKLIST);
        String uid_web_reference_id = function.getStringResource(this, Function.KEY_UID_WEB_REFERENCE_ID);
        String uid_template_checklist = function.getStringResource(this, Function.KEY_UID_TEMPLATE_CHECKLIST);
        String items_current_count = function.getStringResource(this, Function.KEY_ITEMS_CURRENT_COUNT);
        String items_details_types = function.getStringResource(this, Function.KEY_ITEMS_DETAILS_TYPES);
        String items_details_sections_uids = function.getStringResource(this, Function.KEY_ITEMS_DETAILS_SECTIONS_UIDS);
        String items_details_uids = function.getStringResource(this, Function.KEY_ITEMS_DETAILS_UIDS);
        String items_details_names = function.getStringResource(this, Function.KEY_ITEMS_DETAILS_NAMES);
        String items_details_values = function.getStringResource(this, Function.KEY_ITEMS_DETAILS_VALUES);
        String items_details_uris = function.getStringResource(this, Function.KEY_ITEMS_DETAILS_URIS);
        String items_details_randnames = function.getStringResource(this, Function.KEY_ITEMS_DETAILS_RANDNAMES);
        String items_video_uri = function.getStringResource(this, Function.KEY_ITEMS_VIDEO_URI);
        String items_video_rand = function.getStringResource(this, Function.KEY_ITEMS_VIDEO_RAND);
        String items_video_link = function.getStringResource(this, Function.KEY_ITEMS_VIDEO_LINK);

        // The arguments follow the ItemRequest constructor's parameter order. Every value is the
        // raw stored string, including "false" for an empty key.
        ItemRequest itemRequest = new ItemRequest(requestStatus, creatorFIO, last_screen, is_cargo_auto, is_vnutrennin_osmotr, event_id, create_time, create_date, car_vin, car_milleage, dop_info, mark_model, is_all_checklist, uid_web_reference_id, uid_template_checklist, items_current_count, items_details_types, items_details_sections_uids, items_details_uids, items_details_names, items_details_values, items_details_uris, items_details_randnames, items_video_uri, items_video_rand, items_video_link);
        //Удаляем прежнюю версию заявки с тем же event_id
        for (int i = 0; i < itemsRequest.size(); i++) {
            if (itemsRequest.get(i).event_id.equals(itemRequest.event_id)) {
                itemsRequest.remove(i);
                break;
            }
        }
        itemsRequest.add(itemRequest);
        saveAllRequest();
    }
    //==============================================================================================
    //Запись всех заявок в сохранённые данные
    private void saveAllRequest() {
        // Items are joined with "***Заayka" between them and nothing after the last one. An empty
        // list stores "", which loadAlRequest reads as no requests.
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < itemsRequest.size(); i++) {
            // The text from toString must be exactly what the ItemRequest(String) constructor
            // parses, and it must not contain the separator. Otherwise one request would split
            // into several.
            stringBuilder.append(itemsRequest.get(i).toString());
            if (i != itemsRequest.size() - 1) {
                stringBuilder.append("***Заявка");
            }
        }

        function.setStringResource(this, Function.KEY_ALL_REQUESTS, stringBuilder.toString());
        // The stored string is read back and logged after saving.
        Log.w("Activity0Start", "Проверка после сохранения всех заявок");
        Log.w("KEY_ALL_REQUESTS", function.getStringResource(this, Function.KEY_ALL_REQUESTS));
    }


    //==============================================================================================
    //Операция подгрузки списка из сохранённых данных
    private void loadAlRequest() {
        // New list objects are made on every call, and itemsRequest is fully rebuilt from storage.
        // Any change made in memory but not written by saveAllRequest is lost here.
        itemsRequest = new ArrayList<>();
        itemsRequestShow = new ArrayList<>();
        // "" and "false" both mean nothing is stored, and then both lists stay empty.
        if (!function.getStringResource(this, Function.KEY_ALL_REQUESTS).equals("") && !function.getStringResource(this, Function.KEY_ALL_REQUESTS).equals("false")) {
            // split takes a regular expression, so each asterisk is escaped. An unescaped "*"
            // would be read as a quantifier.
            String[] items = function.getStringResource(this, Function.KEY_ALL_REQUESTS).split("\\*\\*\\*Заявка");
            for (int i = 0; i < items.length; i++) {
                itemsRequest.add(new ItemRequest(items[i]));
            }
        }

        //Показываем только заявки текущего пользователя
        for (int i = 0; i < itemsRequest.size(); i++) {
            // Only requests whose creatorFIO equals the current user's last name, name and code
            // are shown. Other users' requests stay in itemsRequest and are written back on every
            // save.
            if (itemsRequest.get(i).creatorFIO.equals(function.getStringResource(this, Function.KEY_LASTNAME) + " " + function.getStringResource(this, Function.KEY_NAME) + " " + function.getStringResource(this, Function.KEY_PESONAL_CODE))) {
                itemsRequestShow.add(itemsRequest.get(i));
            }
        }
        // A new adapter is built on the new list and its callbacks point back to this activity, so
        // row taps and deletes arrive at onItemDataClick and onItemDeleteClick.
        adapterItemRequest = new AdapterItemRequest(this, itemsRequestShow);
        adapterItemRequest.setCallbackListener(this);
        listView.setAdapter(adapterItemRequest);

        //Кнопка "Отправить всё" видна только при наличии неотправленных заявок
        llSendAll.setVisibility(View.GONE);
        // Shown only when at least one shown request has reached screen 2 and is unsent. For
        // example, requests that are all sent, or still on screen 1, leave the button hidden.
        if (itemsRequestShow.size() > 0) {
            for (int i = 0; i < itemsRequestShow.size(); i++) {
                if (itemsRequestShow.get(i).last_screen.equals("2") && itemsRequestShow.get(i).requestStatus.equals("Неотправлена")) {
                    llSendAll.setVisibility(View.VISIBLE);
                    break;
                }
            }
        } else {
            llSendAll.setVisibility(View.GONE);
        }
    }
    //==============================================================================================
    //Сброс данных текущей заявки
    private void clearSavedData() {
        // "0" makes startNew open Activity1Info next. "false" is the empty marker that the checks
        // in this class look for. KEY_IS_FIRST_REQUEST, KEY_ALL_REQUESTS and the user's name keys
        // are not touched.
        function.setStringResource(this, Function.KEY_LAST_SCREEN, "0");
        function.setStringResource(this, Function.KEY_IS_CARGO_AUTO, "false");
        function.setStringResource(this, Function.KEY_IS_VNUTRENNII_OSMOTR, "false");
        function.setStringResource(this, Function.KEY_EVENT_ID, "false");
        function.setStringResource(this, Function.KEY_CREATE_TIME, "false");
        function.setStringResource(this, Function.KEY_CREATE_DATE, "false");
        function.setStringResource(this, Function.KEY_CAR_VIN, "false");
        function.setStringResource(this, Function.KEY_CAR_MILLEAGE, "false");
        function.setStringResource(this, Function.KEY_DOP_INFO, "false");
        function.setStringResource(this, Function.KEY_MARK_MODEL, "false");
        function.setStringResource(this, Function.KEY_IS_ALL_CHECKLIST, "false");
        function.setStringResource(this, Function.KEY_UID_WEB_REFERENCE_ID, "false");
        function.setStringResource(this, Function.KEY_UID_TEMPLATE_CHECKLIST, "false");
        function.setStringResource(this, Function.KEY_ITEMS_CURRENT_COUNT, "false");
        function.setStringResource(this, Function.KEY_ITEMS_DETAILS_TYPES, "false");
        function.setStringResource(this, Function.KEY_ITEMS_DETAILS_SECTIONS_UIDS, "false");
        function.setStringResource(this, Function.KEY_ITEMS_DETAILS_UIDS, "false");
        function.setStringResource(this, Function.KEY_ITEMS_DETAILS_NAMES, "false");
        function.setStringResource(this, Function.KEY_ITEMS_DETAILS_VALUES, "false");
        function.setStringResource(this, Function.KEY_ITEMS_DETAILS_URIS, "false");
        function.setStringResource(this, Function.KEY_ITEMS_DETAILS_RANDNAMES, "false");
        function.setStringResource(this, Function.KEY_ITEMS_VIDEO_URI, "false");
        function.setStringResource(this, Function.KEY_ITEMS_VIDEO_RAND, "false");
        function.setStringResource(this, Function.KEY_ITEMS_VIDEO_LINK, "false");
    }
    //==============================================================================================
    //AlertDialog выбора типа автомобиля для новой заявки
    private void showAlertDialogListWhatAuto(ArrayList<String> list) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The dialog layout is inflated with no parent, because the dialog hosts the view through
        // setView.
        View convertView = getLayoutInflater().inflate(R.layout.alert_dialog_list_what_autho, null);

        builder.setCancelable(true);

        ListView lvWhatAutho = convertView.findViewById(R.id.lvWhatAutho);

        AdapterItemListView adapterItemListView = new AdapterItemListView(this, list);
        adapterItemListView.setCallbackListener(new AdapterItemListView.OnCallbackListener() {
            @Override
            public void onItemClickEvent(int position) {
                // Any position other than 0 or 1 leaves the stored car type unchanged.
                if (position == 0) {
                    function.setStringResource(Activity0Start.this, Function.KEY_IS_CARGO_AUTO, "false");
                } else if (position == 1) {
                    function.setStringResource(Activity0Start.this, Function.KEY_IS_CARGO_AUTO, "true");
                }
                // startNew runs while the dialog is still open, and then the dialog is closed.
                // alertList is already set by then, because a click can only come after show.
                startNew();
                alertList.cancel();
            }
        });

        lvWhatAutho.setAdapter(adapterItemListView);
        lvWhatAutho.setVisibility(View.VISIBLE);

        builder.setView(convertView);

        // The dialog is kept in a field so the listener above, which was created before the dialog
        // existed, can cancel it.
        alertList = builder.create();
        alertList.show();
    }
    //==============================================================================================
    //AlertDialog с сообщением и кнопкой OK
    private void showMessage(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View convertView = getLayoutInflater().inflate(R.layout.alert_dialog_btn, null);

        // The dialog cannot be cancelled, so only the OK button closes it.
        builder.setCancelable(false);

        TextView tvTitle = convertView.findViewById(R.id.tvTitle);
        TextView tvMessage = convertView.findViewById(R.id.tvMessage);
        tvTitle.setText(title);
        tvMessage.setText(message);
        LinearLayout btnOk = convertView.findViewById(R.id.btnOk);
        builder.setView(convertView);
        // alert is final so the anonymous click listener can capture it.
        final AlertDialog alert = builder.create();
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alert.cancel();

            }
        });
        alert.show();
    }
    //==============================================================================================
    //Количество неотправленных заявок минус один
    private String getNoSendRequest() {
        // The count starts at -1, so the result is the pending count minus one: 0 pending gives
        // "-1", and 3 gives "2". sendAllRequest passes it as requestCount, and onActivityResult
        // checks for "-1".
        int count = -1;
        for (int i = 0; i < itemsRequestShow.size(); i++) {
            if (itemsRequestShow.get(i).last_screen.equals("2") && itemsRequestShow.get(i).requestStatus.equals("Неотправлена")) {
                count++;
            }
        }
        return String.valueOf(count);
    }
    //==============================================================================================
    @Override
    public void onBackPressed() {
        // moveTaskToBack(true) sends the whole task to the background instead of finishing. Back
        // on the main menu therefore keeps this activity and its stored state.
        moveTaskToBack(true);
    }
}
