/*
 * Sends a collected car inspection to the server in two stages and shows the progress of each.
 * setLastData first rebuilds the list of checklist items from pipe-separated strings kept through
 * Function. sendData(0) then posts the common fields plus every answered item in one request, and
 * the reply gives a reference ID. parseData hands control to sendData(1), which walks the item
 * list one photo at a time, sending that ID with each upload and skipping items without photos
 * through the same loop. Each step runs its request on a new thread and handles the reply on the
 * UI thread, so the item index, photo index and counters kept in fields only move between
 * requests. After the last item the screen either closes with RESULT_OK or shows a success dialog,
 * depending on the status extra.
 */
package com.sydalor.carrentvideo.activities;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.sydalor.carrentvideo.R;
import com.sydalor.carrentvideo.api.Function;
import com.sydalor.carrentvideo.api.Param;
import com.sydalor.carrentvideo.items.ItemDetail;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Implements OnClickListener only for the send button; the toolbar icons get their own anonymous
 * listeners.
 */
public class Activity3SendData extends AppCompatActivity implements View.OnClickListener {

    /**
     * Toolbar subtitle; onCreate may replace its text with the number of requests still waiting.
     */
    private TextView tvMessage;
    private ImageView ivBack, ivExit;

    /**
     * llBtnNext doubles as the idle marker: it is hidden while a send chain runs and shown again
     * whenever the chain stops without closing the screen, and onBackPressed reads its visibility.
     */
    private LinearLayout llProgress, llData, llBtnNext;
    /**
     * chBox1 and progressBar1 belong to stage one (common data), chBox2 and progressBar2 to stage
     * two (photos); a running stage swaps its box for its spinner.
     */
    private CheckBox chBox1, chBox2;
    private ProgressBar progressBar1, progressBar2;
    private TextView tvSend2;

    /**
     * status comes from the launching intent: "true" starts sending at once and makes success
     * close the screen, while any other value waits for the button and ends with a dialog.
     * requestCount is only shown when it is not the text "false".
     */
    private String status, requestCount;
    private Function function = new Function();

    /**
     * Filled by setLastData; a multi-value answer becomes several entries, so indices here need
     * not match the segments of the stored strings.
     */
    private ArrayList<ItemDetail> itemsDetails = new ArrayList<>();
    /**
     * Index of the item stage two is working on; reset to 0 on each new send and after the last
     * item.
     */
    private int currentSendDetailsItems = 0;
    /**
     * Reference taken from the common-data reply; every photo request sends it. It stays empty
     * until the first reply with Status ok.
     */
    private String webRefernceID = "";

    /**
     * Position in uris of the photo being sent for the current item. allCountSendUri is that
     * item's photo count and is held at 1 for items without photos, so the advance test (index <
     * count - 1) moves straight to the next item.
     */
    private int currentCounSendUri = 0;
    private int allCountSendUri = 1;
    /**
     * Progress label totals: allPhotoSendCount is fixed per send by allSendPhoto, and
     * currentPhotoSendCount rises by one just before each upload.
     */
    private boolean isSendPhotoCount = false;
    private int allPhotoSendCount = 0;
    private int currentPhotoSendCount = 0;
    /**
     * Comma-split uri list of the current item, written on the background thread during stage two.
     */
    private String[] uris;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_3_send_data);

        llProgress = findViewById(R.id.llProgress);
        llData = findViewById(R.id.llData);
        llBtnNext = findViewById(R.id.llBtnNext);
        chBox1 = findViewById(R.id.chBox1);
        chBox2 = findViewById(R.id.chBox2);
        progressBar1 = findViewById(R.id.progressBar1);
        progressBar2 = findViewById(R.id.progressBar2);
        tvSend2 = findViewById(R.id.tvSend2);

        // TOOLBAR
        // --------------------------------------------------------------------------
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        TextView tvTitle = toolbar.findViewById(R.id.tvTitle);
        tvTitle.setText("3. Отправление данных");

        tvMessage = toolbar.findViewById(R.id.tvMessage);
        tvMessage.setVisibility(View.VISIBLE);
        tvMessage.setText("Выполните отправление собранных данных и фотографий");

        ivBack = toolbar.findViewById(R.id.ivBack);
        ivBack.setVisibility(View.VISIBLE);
        // Routed through onBackPressed, so the icon is ignored while a send is running.
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        ivExit = toolbar.findViewById(R.id.ivExit);
        ivExit.setVisibility(View.VISIBLE);
        // Asks for confirmation before leaving the screen with its own result code.
        ivExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMaessageBtn();
            }
        });
        // --------------------------------------------------------------------------

        llBtnNext.setOnClickListener(this);

        // сохраняем ключ от последнего экрана
        function.setStringResource(this, Function.KEY_LAST_SCREEN, "2");

        // получаем последние сохраненные параметры
        setLastData();

        // setLastData must have run before this block, because sendData reads itemsDetails
        // straight away when status is "true".
        if ( getIntent() != null ) {
            Bundle bundle = getIntent().getExtras();
            // The "status" extra decides the whole flow below.
            status = bundle.getString("status");

            if ( status.equals("true") ) {
                // Если есть интернет
                sendData(0);
            } else {
                showMessage("Внимание, интернет", "Требуется перед отправкой данных войти в зону действия сети интернет");
            }

            // Falls back to the text "false" when the extra is absent, which keeps the default
            // toolbar message.
            requestCount = bundle.getString("requestCount", "false");

            if ( !requestCount.equals("false") ) {
                tvMessage.setText("Выполняется отправление собранных данных и фотографий, кроме отправляемой в данный момент заявки осталось еще: " + requestCount);
            }

        }
    }

    /**
     * Runs one step of the send chain: type 0 posts the common data, type 1 sends one photo of one
     * item or skips an item without photos. View changes happen first on the calling thread, the
     * request runs on a new thread, and the reply comes back through parseData or the inline
     * handler below. Offline, CheckInternet shows its dialog and nothing is sent; for type 1 the
     * controls are also restored.
     */
    public void sendData(final int type) {
        if (CheckInternet()) {

            // Start of stage one: both boxes are cleared and the button, back icon and exit icon
            // are hidden, so leaving or re-sending is blocked until the chain ends or fails.
            if (type == 0) {
                chBox1.setChecked(false);
                chBox2.setChecked(false);
                llBtnNext.setVisibility(View.GONE);
                ivBack.setVisibility(View.GONE);
                ivExit.setVisibility(View.GONE);

                chBox1.setVisibility(View.GONE);
                progressBar1.setVisibility(View.VISIBLE);
                // Each send makes a new server record, so the photos go again from the first one
                currentSendDetailsItems = 0;
                currentCounSendUri = 0;
                allCountSendUri = 1;
                isSendPhotoCount = false;
                // allSendPhoto runs after isSendPhotoCount is cleared so the total is counted
                // anew, and the label then shows 0 of that total.
                allSendPhoto();
                setCurrentSendPhotoCount();
            } else if (type == 1) {

                chBox2.setVisibility(View.GONE);
                progressBar2.setVisibility(View.VISIBLE);
                // Only items of type 0 with a uri list upload a photo, and only those move the
                // label counter, once per uri. An item holding "u1,u2" is reached twice and takes
                // the label from 0/2 to 1/2 and then 2/2; other items just redraw it.
                if (itemsDetails.get(currentSendDetailsItems).type != 0 ||
                        itemsDetails.get(currentSendDetailsItems).chooseUri.equalsIgnoreCase("false")) {
                    setCurrentSendPhotoCount();
                } else {
                    setTvSendText2();
                }
            }

            // The request blocks, so it runs on a new thread. Reading itemsDetails and the index
            // fields there works because the chain calls sendData again only after the previous
            // reply has been handled on the UI thread.
            new Thread(new Runnable() {
                @Override
                public void run() {

                    // logTitle only labels the log line that parseData writes.
                    String logTitle = "", url = "https://app.rental-service.example/api.php";

                    ArrayList<Param> params = new ArrayList<>();

                    if (type == 0) {

                        logTitle = "All Data";

                        // Apart from the video link, event id, mileage, employee key, checklist
                        // template id and creation time, these fields go out empty, and year is
                        // fixed at "2000".
                        params.add(new Param("send_common_data_time", ""));
                        String AddressVideo = function.getStringResource(Activity3SendData.this, Function.KEY_ITEMS_VIDEO_LINK);
                        params.add(new Param("AddressVideo", AddressVideo));
                        params.add(new Param("web_refernce_id", ""));


                        params.add(new Param("market_place_id", ""));
                        params.add(new Param("base_price", ""));
                        String event_id = function.getStringResource(Activity3SendData.this, Function.KEY_EVENT_ID);
                        params.add(new Param("event_id", event_id));
                        params.add(new Param("phone_number", ""));
                        params.add(new Param("name", ""));
                        params.add(new Param("vin", ""));
                        params.add(new Param("mark_uid", ""));
                        params.add(new Param("mark_name", ""));
                        params.add(new Param("model_uid", ""));
                        params.add(new Param("model_name", ""));
                        params.add(new Param("complectation", ""));
                        params.add(new Param("car_number", ""));
                        params.add(new Param("year", "2000"));
                        String mileage = function.getStringResource(Activity3SendData.this, Function.KEY_CAR_MILLEAGE);
                        params.add(new Param("mileage", mileage));
                        params.add(new Param("qty_owners", ""));
                        params.add(new Param("desired_price", ""));
                        params.add(new Param("comment", ""));

                        String employee_key = function.getStringResource(Activity3SendData.this, Function.KEY_PESONAL_CODE);
                        params.add(new Param("employee_key", employee_key));

                        String uid_template_checklist = function.getStringResource(Activity3SendData.this, Function.KEY_UID_TEMPLATE_CHECKLIST);
                        params.add(new Param("uid_template_checklist", uid_template_checklist));


                        // дата и время создания: <дата>T<время>
                        String date_creation = function.getStringResource(Activity3SendData.this, Function.KEY_CREATE_DATE);
                        date_creation += "T";
                        date_creation += function.getStringResource(Activity3SendData.this, Function.KEY_CREATE_TIME);
                        params.add(new Param("date_creation", date_creation));

                        // Built again only for the log; the value sent is the one added above.
                        String d1 = function.getStringResource(Activity3SendData.this, Function.KEY_CREATE_DATE);
                        d1 += "T";
                        d1 += function.getStringResource(Activity3SendData.this, Function.KEY_CREATE_TIME);
                        Log.w("date_creation1", d1);

                        // Only answered items of type 0 are sent, numbered without gaps: items
                        // [type 0 "A", type 1, type 0 "false", type 0 "B"] give detail[0] = A and
                        // detail[1] = B. Each part of a split multi-value answer gets its own
                        // index.
                        int itemsDetailsCount = 0;

                        for (int i = 0; i < itemsDetails.size(); i++) {

                            if ((itemsDetails.get(i).type != 0) ||
                                    itemsDetails.get(i).chooseValue.equalsIgnoreCase("false")) {
                                continue;
                            }

                            Log.w("itemsDetailsCount", "i = " + i + ", itemsDetailsCount = " + itemsDetailsCount);
                            Log.w("uid_section", "detail[" + itemsDetailsCount + "][uid_section]=" + itemsDetails.get(i).uidSection);
                            Log.w("uid_question", "detail[" + itemsDetailsCount + "][uid_question]=" + itemsDetails.get(i).uidDetail);
                            Log.w("value", "detail[" + itemsDetailsCount + "][value]=" + itemsDetails.get(i).chooseValue);
                            params.add(new Param("detail[" + itemsDetailsCount + "][uid_section]", itemsDetails.get(i).uidSection));
                            params.add(new Param("detail[" + itemsDetailsCount + "][uid_question]", itemsDetails.get(i).uidDetail));
                            params.add(new Param("detail[" + itemsDetailsCount + "][value]", itemsDetails.get(i).chooseValue));
                            itemsDetailsCount++;
                        }

                        // Two fixed service entries, indexed 0 and 1, share the record's creation
                        // time and leave every price and rating field empty.
                        params.add(new Param("service[0][ui_marketplace]", "drom.ru"));
                        params.add(new Param("service[0][price_min]", ""));
                        params.add(new Param("service[0][price_max]", ""));
                        params.add(new Param("service[0][price_average]", ""));

                        String date_creation2 = function.getStringResource(Activity3SendData.this, Function.KEY_CREATE_DATE);
                        date_creation2 += "T";
                        date_creation2 += function.getStringResource(Activity3SendData.this, Function.KEY_CREATE_TIME);
                        params.add(new Param("service[0][date_creation]", date_creation2));
                        params.add(new Param("service[0][price_redemption]", ""));
                        params.add(new Param("service[0][margin_amount]", ""));
                        params.add(new Param("service[0][margin_percent]", ""));
                        params.add(new Param("service[0][selling_price]", ""));
                        params.add(new Param("service[0][markup_percent]", ""));
                        params.add(new Param("service[0][rating]", ""));
                        params.add(new Param("service[0][p_rating]", ""));

                        params.add(new Param("service[1][ui_marketplace]", "cm.expert"));
                        params.add(new Param("service[1][price_min]", ""));
                        params.add(new Param("service[1][price_max]", ""));
                        params.add(new Param("service[1][price_average]", ""));

                        String date_creation3 = function.getStringResource(Activity3SendData.this, Function.KEY_CREATE_DATE);
                        date_creation3 += "T";
                        date_creation3 += function.getStringResource(Activity3SendData.this, Function.KEY_CREATE_TIME);
                        params.add(new Param("service[1][date_creation]", date_creation3));
                        params.add(new Param("service[1][price_redemption]", ""));
                        params.add(new Param("service[1][margin_amount]", ""));
                        params.add(new Param("service[1][margin_percent]", ""));
                        params.add(new Param("service[1][selling_price]", ""));
                        params.add(new Param("service[1][markup_percent]", ""));
                        params.add(new Param("service[1][rating]", ""));
                        params.add(new Param("service[1][p_rating]", ""));

                    } else if (type == 1) {

                        Log.w("Photo detail count", currentSendDetailsItems + " ");

                        // Past the end of the list no fields are added and the URL is cleared.
                        if (currentSendDetailsItems < itemsDetails.size()) {
                            logTitle = "Detail " + currentSendDetailsItems;

                            // Each photo request names the record by webRefernceID and the item by
                            // its section and question uid, together with the item's stored name.
                            params.add(new Param("loadpic", ""));
                            String webReferenceId = webRefernceID;
                            params.add(new Param("web_reference_id", webReferenceId));
                            String uidSection = itemsDetails.get(currentSendDetailsItems).uidSection;
                            params.add(new Param("section_id",uidSection));
                            String uidQuestion = itemsDetails.get(currentSendDetailsItems).uidDetail;
                            params.add(new Param("question_id",uidQuestion));
                            String chooseName = itemsDetails.get(currentSendDetailsItems).chooseName;
                            params.add(new Param("name", chooseName));
                            String employee_key = function.getStringResource(Activity3SendData.this, Function.KEY_PESONAL_CODE);
                            params.add(new Param("employee_key", employee_key));
                            params.add(new Param("comment", ""));

                            String uri = itemsDetails.get(currentSendDetailsItems).chooseUri;

                            if ( (itemsDetails.get(currentSendDetailsItems).type == 0) &&
                                    !uri.equalsIgnoreCase("false") ) {

                                // The split is repeated on every call because the chain re-enters
                                // here once per uri, and allCountSendUri is refreshed from it.
                                // With "u1,u2,u3" it becomes 3 and currentCounSendUri walks 0, 1,
                                // 2.
                                uris = uri.split(",");
                                allCountSendUri = uris.length;
                                Log.w("Photo detail uri count", currentCounSendUri + "");

                                Bitmap bitmap = null;
                                try {
                                    // getBitmap reads the full image through the content resolver
                                    // and can throw IOException for an unreadable uri; in that
                                    // case the request goes out without a picture field.
                                    bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), Uri.parse(uris[currentCounSendUri]));


                                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                                    // PNG is lossless, so the quality argument of 100 has no
                                    // effect; Base64.DEFAULT output contains line breaks.
                                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                                    byte[] byteArrayImage = baos.toByteArray();

                                    String encodedImage = Base64.encodeToString(byteArrayImage, Base64.DEFAULT);
                                    // Released once the bytes are encoded, since a full-size
                                    // bitmap can hold a lot of memory.
                                    bitmap.recycle();
                                    params.add(new Param("picture",encodedImage));
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }

                            }
                        } else {
                            url = "";
                        }
                    }

                    // Stage one always posts and leaves reading the reference ID to parseData.
                    if (type == 0) {
                        String answerJson = function.postRequest(url, params);
                        String finalLogTitle = logTitle;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                parseData(type, finalLogTitle, answerJson);
                            }
                        });
                    } else if (type == 1) {

                        // Same photo test as before the thread: only a photo item makes a request,
                        // and any other item advances at once on the UI thread without contacting
                        // the server.
                        if ((itemsDetails.get(currentSendDetailsItems).type == 0) &&
                                !itemsDetails.get(currentSendDetailsItems).chooseUri.equalsIgnoreCase("false")) {

                            String answerJson = function.postRequest(url, params);
                            String finalLogTitle = logTitle;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    parseData(type, finalLogTitle, answerJson);
                                }
                            });

                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    // Same advance logic as parseData for type 1: the next uri of
                                    // this item if one remains, else finish on the last item, else
                                    // move to the next item with the photo indices reset.
                                    if ( currentCounSendUri < ( allCountSendUri - 1 ) ) {
                                        currentCounSendUri++;
                                        sendData(1);
                                    } else {
                                        // Compared with size - 1 of the list after splitting, so
                                        // the last split entry ends stage two.
                                        if ( currentSendDetailsItems == itemsDetails.size() - 1 ) {
                                            chBox2.setVisibility(View.VISIBLE);
                                            chBox2.setChecked(true);
                                            progressBar2.setVisibility(View.GONE);


                                            // Все данные отправили
                                            currentSendDetailsItems = 0;
                                            isSendPhotoCount = false;

                                            // With status "true" the screen closes at once;
                                            // otherwise the success dialog's OK closes it with
                                            // RESULT_OK, and the controls come back meanwhile.
                                            if ( status.equals("true") ) {
                                                setResult(RESULT_OK);
                                                finish();
                                            } else {

                                                showMessageEnd("Успех", "Данные по оценке автомобиля были успешно отправлены");
                                                llBtnNext.setVisibility(View.VISIBLE);
                                                ivBack.setVisibility(View.VISIBLE);
                                                ivExit.setVisibility(View.VISIBLE);
                                            }

                                        } else {
                                            // Resets the uri position before the next item is
                                            // sent; allCountSendUri is set again only if that item
                                            // has photos.
                                            currentCounSendUri = 0;
                                            allCountSendUri = 1;
                                            currentSendDetailsItems++;
                                            sendData(1);
                                        }
                                    }
                                }
                            });
                        }
                    }

                }
            }).start();
        } else if (type == 1) {
            // The chain stops here: the buttons come back so the user can send again or leave
            llBtnNext.setVisibility(View.VISIBLE);
            ivBack.setVisibility(View.VISIBLE);
            ivExit.setVisibility(View.VISIBLE);
            chBox2.setVisibility(View.VISIBLE);
            progressBar2.setVisibility(View.GONE);
        }
    }

    /**
     * Handles a server reply on the UI thread. An exception, such as a reply that is not JSON or
     * lacks Status, WebRefernceID or comment, lands in the catch, which restores the controls and
     * shows an error dialog. Type 0 leads into stage two; type 1 moves the photo indices forward
     * and calls sendData(1) again, so the chain ends only here or in the skip branch of sendData.
     */
    public void parseData(int type, String logTitle, String answerJson) {

        Log.w("Activity6SendData - " + logTitle, answerJson);

        if (type == 0) {

            try {
                // Step one is marked done as soon as a response arrives, before its status is
                // read. A refusal or the catch below unchecks it.
                chBox1.setVisibility(View.VISIBLE);
                chBox1.setChecked(true);
                progressBar1.setVisibility(View.GONE);

                JSONObject jsonObject = new JSONObject(answerJson);
                String jStatus = jsonObject.getString("Status");

                if (jStatus.equalsIgnoreCase("ok")) {

                    // The ID has to be stored before sendData(1), whose requests read it.
                    webRefernceID = jsonObject.getString("WebRefernceID");

                    // отправляем фотографии
                    sendData(1);

                } else {
                    // A refusal gives control back to the user: the controls return and the
                    // server's comment is shown as the error text.
                    llBtnNext.setVisibility(View.VISIBLE);
                    ivBack.setVisibility(View.VISIBLE);
                    ivExit.setVisibility(View.VISIBLE);
                    chBox1.setChecked(false);
                    String comment = jsonObject.getString("comment");
                    showMessage("Ошибка", comment);
                }


            } catch (Exception e) {
                llBtnNext.setVisibility(View.VISIBLE);
                ivBack.setVisibility(View.VISIBLE);
                ivExit.setVisibility(View.VISIBLE);

                chBox1.setVisibility(View.VISIBLE);
                chBox1.setChecked(false);
                progressBar1.setVisibility(View.GONE);

                e.printStackTrace();

                showMessage("Ошибка работы с сервером", "Ошибка при отправлении данных");
            }


        } else if (type == 1) {


            try {

                JSONObject jsonObject = new JSONObject(answerJson);
                String jStatus = jsonObject.getString("Status");

                if (jStatus.equalsIgnoreCase("ok")) {

                    // A reply of ok moves to the next photo of the same item while any remain:
                    // with 3 uris currentCounSendUri goes from 0 to 1 to 2, and only then does the
                    // item index advance.
                    if ( currentCounSendUri < ( allCountSendUri - 1 ) ) {
                        currentCounSendUri++;
                        sendData(1);
                    } else {
                        if ( currentSendDetailsItems == itemsDetails.size() - 1 ) {
                            chBox2.setVisibility(View.VISIBLE);
                            chBox2.setChecked(true);
                            progressBar2.setVisibility(View.GONE);


                            // Все данные отправили
                            currentSendDetailsItems = 0;
                            isSendPhotoCount = false;

                            // With status "true" the screen closes at once; otherwise the user
                            // confirms the success dialog, which closes it with RESULT_OK.
                            if ( status.equals("true") ) {
                                setResult(RESULT_OK);
                                finish();
                            } else {

                                showMessageEnd("Успех", "Данные по оценке автомобиля были успешно отправлены");
                                llBtnNext.setVisibility(View.VISIBLE);
                                ivBack.setVisibility(View.VISIBLE);
                                ivExit.setVisibility(View.VISIBLE);
                            }

                        } else {
                            // Moving to the next item resets the uri position; allCountSendUri is
                            // set again only if that item has photos.
                            currentCounSendUri = 0;
                            allCountSendUri = 1;
                            currentSendDetailsItems++;
                            sendData(1);
                        }
                    }

                } else {
                    // A refused upload stops the chain at the current item and photo; the button
                    // then starts over from sendData(0) rather than resuming here.
                    llBtnNext.setVisibility(View.VISIBLE);
                    ivBack.setVisibility(View.VISIBLE);
                    ivExit.setVisibility(View.VISIBLE);
                    chBox2.setVisibility(View.VISIBLE);
                    progressBar2.setVisibility(View.GONE);

                    String comment = jsonObject.getString("comment");
                    showMessage("Ошибка", comment);
                }


            } catch (Exception e) {
                // A failed photo reply unchecks stage one as well as stage two.
                llBtnNext.setVisibility(View.VISIBLE);
                ivBack.setVisibility(View.VISIBLE);
                ivExit.setVisibility(View.VISIBLE);

                chBox1.setVisibility(View.VISIBLE);
                chBox1.setChecked(false);
                progressBar1.setVisibility(View.GONE);

                chBox2.setVisibility(View.VISIBLE);
                chBox2.setChecked(false);
                progressBar2.setVisibility(View.GONE);
                e.printStackTrace();

                showMessage("Ошибка работы с сервером", "Ошибка при отправлении фотографий");
            }

        }

    }

    public void allSendPhoto() {

        // The total is computed once per send cycle: sendData(0) clears isSendPhotoCount, so each
        // send counts again from zero. With a zero total the flag stays false. For example,
        // uris "u1,u2" and "u3" on two type 0 items give a total of 3.
        if (!isSendPhotoCount) {

            currentPhotoSendCount = 0;
            allPhotoSendCount = 0;

            for (int i = 0; i < itemsDetails.size(); i++) {

                ItemDetail item = itemsDetails.get(i);

                if ((item.type != 0) ||
                        item.chooseUri.equalsIgnoreCase("false")) {
                    continue;
                }

                // Counts the uris on the entries as split by setLastData; a multi-value answer
                // keeps its uri list on one entry only, so no photo is counted twice.
                String[] uris = item.chooseUri.split(",");
                int uriCount = uris.length;

                allPhotoSendCount += uriCount;
            }

            if (allPhotoSendCount > 0) {
                isSendPhotoCount = true;
            }
        }
    }

    /**
     * Redraws the stage-two label from the two counters without changing them.
     */
    public void setCurrentSendPhotoCount() {
        tvSend2.setText("2) Передача фотографий (" + currentPhotoSendCount + "/" + allPhotoSendCount + ")");
    }

    /**
     * Called just before a photo upload, so the label counts the photo being sent, not only the
     * finished ones.
     */
    public void setTvSendText2() {

        currentPhotoSendCount++;
        setCurrentSendPhotoCount();

    }

    /**
     * Rebuilds itemsDetails from six parallel strings whose segments are split on "|": segment i
     * of each describes item i, so every string needs at least as many segments as the types
     * string. It appends without clearing the list, and onCreate calls it once.
     */
    public void setLastData() {

        // получаем элементы дополнительных полей
        String detailsTypes = function.getStringResource(Activity3SendData.this, Function.KEY_ITEMS_DETAILS_TYPES);
        // The bar is escaped because split takes a regular expression, where a bare | would match
        // the empty string and break the text into single characters.
        String[] detailsTypesS = detailsTypes.split("\\|");
        String detailsSectionUids = function.getStringResource(Activity3SendData.this, Function.KEY_ITEMS_DETAILS_SECTIONS_UIDS);
        String[] detailsSectionUidsS = detailsSectionUids.split("\\|");
        String detailsUids = function.getStringResource(Activity3SendData.this, Function.KEY_ITEMS_DETAILS_UIDS);
        String[] detailsUidsS = detailsUids.split("\\|");
        String detailsValues = function.getStringResource(Activity3SendData.this, Function.KEY_ITEMS_DETAILS_VALUES);
        String[] detailsValuesS = detailsValues.split("\\|");
        String detailsUris = function.getStringResource(Activity3SendData.this, Function.KEY_ITEMS_DETAILS_URIS);
        String[] detailsUrisS = detailsUris.split("\\|");
        String detailsRandnames = function.getStringResource(Activity3SendData.this, Function.KEY_ITEMS_DETAILS_RANDNAMES);
        String[] detailsRandnamesS = detailsRandnames.split("\\|");

        ItemDetail item;

        for (int i = 0; i < detailsTypesS.length; i++) {
            // Integer.valueOf throws on a type segment that is not a number. The value, uri and
            // name are set through index i, which matches the entry just added because the list
            // starts empty.
            item = new ItemDetail(Integer.valueOf(detailsTypesS[i]), detailsSectionUidsS[i], "", "", detailsUidsS[i], "", "", "");
            itemsDetails.add(item);
            itemsDetails.get(i).chooseValue = detailsValuesS[i];
            itemsDetails.get(i).chooseUri = detailsUrisS[i];
            itemsDetails.get(i).chooseName = detailsRandnamesS[i];

            Log.w("Item " + i + " detailsTypes", detailsTypesS[i]);
            Log.w("Item " + i + " detailsSectionUids", detailsSectionUidsS[i]);
            Log.w("Item " + i + " detailsUids", detailsUidsS[i]);
            Log.w("Item " + i + " detailsValues", detailsValuesS[i]);
            Log.w("Item " + i + " detailsUris", detailsUrisS[i]);
            Log.w("Item " + i + " detailsRandnames", detailsRandnamesS[i]);
        }

        // size() is read on every pass, so the entries inserted below are visited too; each holds
        // one value and is left as it is.
        for (int i = 0; i < itemsDetails.size(); i++) {

            String chooseValue = itemsDetails.get(i).chooseValue;

            // Разделяем строку, на мультивыборы или добавление значений
            String[] fors = chooseValue.split(",");
            // split drops trailing empty parts, so "a," counts as one value and is not expanded.
            int forsCount = fors.length;

            // For "a,b,c" the entry is replaced by three. Each insert at index i pushes the
            // earlier ones right, so the order becomes c, b, a, and the entry holding the uri list
            // (a) ends up last, at i + 2.
            if (forsCount > 1) {
                ItemDetail item1 = itemsDetails.remove(i);

                for (int j = 0; j < forsCount; j++) {
                    ItemDetail itemJ = new ItemDetail(item1.type, item1.uidSection, "", "", item1.uidDetail, "", "", "");
                    itemJ.chooseValue = fors[j];
                    itemJ.chooseName = item1.chooseName;
                    // Only the first split entry keeps the photo list, so its photos are uploaded
                    // and counted once.
                    if (j == 0) {
                        itemJ.chooseUri = item1.chooseUri;
                    } else {
                        itemJ.chooseUri = "false";
                    }

                    // Добавляем новый скорректированный объект
                    itemsDetails.add(i, itemJ);

                }
            }

        }


        // логируем проверку спарсенных значений
        for (int i = 0; i < itemsDetails.size(); i++) {
            Log.w("Проверка деталей!", i + ": " + itemsDetails.get(i).chooseValue);
        }



    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            // A re-send always restarts from stage one rather than resuming the photo step where
            // it stopped.
            case R.id.llBtnNext:

                // Если есть интернет
                if (CheckInternet()) {
                    // sendData checks the connection again; when offline, CheckInternet above
                    // already showed the dialog and nothing is sent.
                    sendData(0);
                }

                break;

        }


    }

    /**
     * Information dialog that back and outside touches cannot dismiss; its OK only closes it.
     */
    public void showMessage(String title, String message) {
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(Activity3SendData.this);
        View mView = getLayoutInflater().inflate(R.layout.alert_dialog_btn, null);

        mBuilder.setCancelable(false);

        TextView tvTitle = mView.findViewById(R.id.tvTitle);
        tvTitle.setText(title);
        TextView tvMessage = mView.findViewById(R.id.tvMessage);
        tvMessage.setText(message);

        final LinearLayout btnOk = mView.findViewById(R.id.btnOk);

        mBuilder.setView(mView);
        final AlertDialog alertDialog = mBuilder.create();

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                alertDialog.cancel();

            }
        });
        alertDialog.show();
    }

    /**
     * Like showMessage, but OK also ends the screen with RESULT_OK.
     */
    public void showMessageEnd(String title, String message) {
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(Activity3SendData.this);
        View mView = getLayoutInflater().inflate(R.layout.alert_dialog_btn, null);

        mBuilder.setCancelable(false);

        TextView tvTitle = mView.findViewById(R.id.tvTitle);
        tvTitle.setText(title);
        TextView tvMessage = mView.findViewById(R.id.tvMessage);
        tvMessage.setText(message);

        final LinearLayout btnOk = mView.findViewById(R.id.btnOk);

        mBuilder.setView(mView);
        final AlertDialog alertDialog = mBuilder.create();

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // finish() only schedules the close, so the cancel after it still runs.
                setResult(RESULT_OK);
                finish();
                alertDialog.cancel();

            }
        });
        alertDialog.show();
    }

    /**
     * Confirmation for the exit icon: "Yes" closes the screen with result code 123, which differs
     * from RESULT_OK and RESULT_CANCELED, and "No" only closes the dialog.
     */
    public void showMaessageBtn() {
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(Activity3SendData.this);
        View mView = getLayoutInflater().inflate(R.layout.alert_dialog_btns, null);

        mBuilder.setCancelable(false);

        TextView tvTitle = mView.findViewById(R.id.tvTitle);
        tvTitle.setText("Завершение аренды");
        TextView tvMessage = mView.findViewById(R.id.tvMessage);
        tvMessage.setText("Если вы хотите завершить аренду, то нажмите кнопку \"Завершить\", тогда данные по аренде будут сохранены и вы сможете продолжить ее позже, а программа вернется в главное меню, если вы не хотите завершить аренду, то нажмите кнопку \"Нет\"");

        final LinearLayout btnNo = mView.findViewById(R.id.btnNo);
        final LinearLayout btnYes = mView.findViewById(R.id.btnYes);

        mBuilder.setView(mView);
        final AlertDialog alertDialog = mBuilder.create();

        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                alertDialog.cancel();

            }
        });

        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                setResult(123);
                finish();
                alertDialog.cancel();

            }
        });
        alertDialog.show();
    }

    /**
     * Returns the result of Function.isOnline and, when offline, also shows the warning dialog, so
     * callers need no message of their own.
     */
    private boolean CheckInternet() {

        if (function.isOnline(Activity3SendData.this)) {
            return true;
        } else {
            showMessage("Отсутствует подключение к интернету", "Восстановите соединение и повторите действие еще раз");
        }

        return false;
    }


    @Override
    public void onBackPressed() {

        // The visibility of llBtnNext is the busy flag: it is hidden from the start of sendData(0)
        // until the chain stops, so back is refused with a toast meanwhile and otherwise closes
        // the screen with RESULT_CANCELED.
        if ( llBtnNext.getVisibility() == View.VISIBLE ) {
            setResult(RESULT_CANCELED);
            finish();
        } else {
            Toast.makeText(Activity3SendData.this, "Подождите, выполняется запрос", Toast.LENGTH_SHORT).show();
        }

    }
}
