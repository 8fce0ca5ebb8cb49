/*
 * Runs the checklist step of a rental. onCreate shows the screen and calls getData, which posts
 * the checklist request on a worker thread and hands the answer back to parseData on the UI
 * thread. parseData builds the value sections and a flat row list of section headers and details.
 * It then lays the stored progress over those rows through setSaveData. Each detail screen's
 * result is written back into the clicked row and stored at once through saveData, and every exit
 * (Next, back, exit dialog) stores the rows again before finishing.
 */
package com.sydalor.carrentvideo.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.sydalor.carrentvideo.R;
import com.sydalor.carrentvideo.adapters.AdapterItemDetail;
import com.sydalor.carrentvideo.api.Function;
import com.sydalor.carrentvideo.api.Param;
import com.sydalor.carrentvideo.items.ItemDetail;
import com.sydalor.carrentvideo.items.ItemValue;
import com.sydalor.carrentvideo.items.ItemValueSection;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Second step of a rental: the checklist template comes from the server, each detail's state and
 * photos are set through ActivityAddDetail / ActivityOpenDetail, and the rows are saved as the
 * pipe-joined lists that Activity3SendData reads.
 */
public class Activity2DetailsList extends AppCompatActivity implements View.OnClickListener, AdapterItemDetail.OnCallback {

    /**
     * Request codes that tell onActivityResult which screen answered: the add or open detail
     * screen, or the video screen.
     */
    private final int START_ACTIVITY_ADD_DETAIL = 3571, START_ACTIVITY_OPEN_DETAIL = 3572, START_ACTIVITY_VIDEO = 3573;

    private LinearLayout llProgress, llData, llBtnVideo, llBtnNext;
    private ListView listView;
    private AdapterItemDetail adapterItemDetail;
    /**
     * The adapter holds this same list object, so parseData and onActivityResult change it in
     * place and only need notifyDataSetChanged, never a new adapter.
     */
    private ArrayList<ItemDetail> itemsDetails = new ArrayList<>();
    /**
     * Value choices grouped by section name; onItemClick picks a group by matching its name
     * against a row's value type.
     */
    private ArrayList<ItemValueSection> itemsValues = new ArrayList<>();
    /**
     * Row whose detail screen is open; onActivityResult writes the returned state into this row,
     * so it must still point at that row when the result comes back.
     */
    private int clickPosition = 0;
    private Function function = new Function();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_2_details_list);

        llProgress = findViewById(R.id.llProgress);
        llData = findViewById(R.id.llData);
        listView = findViewById(R.id.listView);
        llBtnVideo = findViewById(R.id.llBtnVideo);
        llBtnNext = findViewById(R.id.llBtnNext);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ((TextView) toolbar.findViewById(R.id.tvTitle)).setText("2. Чек-лист");
        TextView tvMessage = toolbar.findViewById(R.id.tvMessage);
        tvMessage.setVisibility(View.VISIBLE);
        tvMessage.setText("Укажите состояние деталей автомобиля и снимите видео");
        ImageView ivBack = toolbar.findViewById(R.id.ivBack);
        ivBack.setVisibility(View.VISIBLE);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        ImageView ivExit = toolbar.findViewById(R.id.ivExit);
        ivExit.setVisibility(View.VISIBLE);
        ivExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMessageBtn();
            }
        });

        llBtnVideo.setOnClickListener(this);
        llBtnNext.setOnClickListener(this);

        adapterItemDetail = new AdapterItemDetail(this, itemsDetails);
        adapterItemDetail.setOnCallbackListener(this);
        listView.setAdapter(adapterItemDetail);

        // Only a start from the previous step marks "1" as the last screen; reopening a saved
        // request leaves the stored value as it is.
        if (getIntent() != null && "true".equals(getIntent().getStringExtra("isStart"))) {
            function.setStringResource(this, Function.KEY_LAST_SCREEN, "1");
        }
        getData();
    }

    private void getData() {
        if (CheckInternet()) {
            llProgress.setVisibility(View.VISIBLE);
            llData.setVisibility(View.GONE);
            // Read on the UI thread before the worker starts, so the worker only captures a final
            // string.
            final String isCargoAuto = function.getStringResource(this, Function.KEY_IS_CARGO_AUTO);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    ArrayList<Param> params = new ArrayList<>();
                    params.add(new Param("GetChecklist", ""));
                    params.add(new Param("is_cargo_auto", isCargoAuto));
                    // The blocking POST runs off the main thread, and the answer goes back through
                    // runOnUiThread because parseData touches views.
                    final String answerJson = function.postRequest("https://app.rental-service.example/api.php", params);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            parseData("Checklist", answerJson);
                        }
                    });
                }
            }).start();
        }
    }

    private void parseData(String message, String answerText) {
        Log.w("Activity2DetailsList - parseData(), " + message, answerText);
        llProgress.setVisibility(View.GONE);
        llData.setVisibility(View.VISIBLE);

        // The answer is compared with this exact text before any JSON parsing, so a failed request
        // gets its own message instead of the generic parse error.
        if (answerText.equals("Ошибка при выполнении пост запроса")) {
            showMessage("Ошибка работы с сервером", "Проблемы при выполнении запроса");
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(answerText);
            // "Status" is compared case-insensitively, so "False" or "FALSE" also show the
            // server's "comment" and stop.
            if (jsonObject.getString("Status").equalsIgnoreCase("false")) {
                showMessage("Ошибка", jsonObject.getString("comment"));
                return;
            }
            function.setStringResource(this, Function.KEY_UID_TEMPLATE_CHECKLIST, jsonObject.getString("uid_template_checklist"));

            // Each entry of "values" becomes one named group, for example
            // {"name":"Кузов","items":[{"uid":"a","name":"…"}]} becomes a section "Кузов" with one
            // ItemValue.
            itemsValues.clear();
            JSONArray values = jsonObject.getJSONArray("values");
            for (int i = 0; i < values.length(); i++) {
                JSONArray items = values.getJSONObject(i).getJSONArray("items");
                ArrayList<ItemValue> itemValues = new ArrayList<>();
                for (int j = 0; j < items.length(); j++) {
                    itemValues.add(new ItemValue(items.getJSONObject(j).getString("uid"), items.getJSONObject(j).getString("name")));
                }
                itemsValues.add(new ItemValueSection(values.getJSONObject(i).getString("name"), itemValues));
            }

            itemsDetails.clear();
            // The counter is reset before rows are built so a reload starts from zero; allCount
            // takes its value once all rows exist.
            ItemDetail.currentCount = 0;
            JSONArray sections = jsonObject.getJSONArray("sections");
            for (int i = 0; i < sections.length(); i++) {
                JSONObject section = sections.getJSONObject(i);
                String uidSection = section.getString("uid");
                String nameSection = section.getString("name");
                // A header keeps its section's uid and name in the detail fields, so that no
                // saved entry is empty.
                itemsDetails.add(newRow(1, uidSection, nameSection, "" + i, uidSection, nameSection, "false", "false"));
                JSONArray details = section.getJSONArray("details");
                // Detail rows are numbered by their index inside the section (0, 1, …), while
                // header rows carry the section's index.
                for (int j = 0; j < details.length(); j++) {
                    JSONObject detail = details.getJSONObject(j);
                    itemsDetails.add(newRow(0, uidSection, nameSection, "" + j, detail.getString("uid"), detail.getString("name"),
                            detail.getString("value_type"), detail.getString("multi_values")));
                }
            }
            // allCount is sent to every detail screen as the total in onItemClick.
            ItemDetail.allCount = ItemDetail.currentCount;

            // Stored progress is applied before the adapter redraws, so the first display already
            // shows restored states.
            setSaveData();
            adapterItemDetail.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
            showMessage("Ошибка работы с сервером", "Ошибка при получении чек-листа");
        }
    }

    private ItemDetail newRow(int type, String uidSection, String nameSection, String number, String uidDetail,
                              String nameDetail, String valueType, String multiValues) {
        ItemDetail item = new ItemDetail(type, uidSection, nameSection, number, uidDetail, nameDetail, valueType, multiValues);
        // The text "false" marks a state that is not set yet; onItemClick treats a chooseValue
        // equal to it as a new detail.
        item.chooseValue = "false";
        item.chooseUri = "false";
        item.chooseName = "false";
        return item;
    }

    // Saved progress of this request: rows whose uid stands at the same place take its state back
    private void setSaveData() {
        // split takes a regex, so the pipe is escaped. Each key holds one pipe-joined list with
        // one entry per row, in the order saveData wrote them.
        String[] uids = function.getStringResource(this, Function.KEY_ITEMS_DETAILS_UIDS).split("\\|");
        String[] values = function.getStringResource(this, Function.KEY_ITEMS_DETAILS_VALUES).split("\\|");
        String[] uris = function.getStringResource(this, Function.KEY_ITEMS_DETAILS_URIS).split("\\|");
        String[] randnames = function.getStringResource(this, Function.KEY_ITEMS_DETAILS_RANDNAMES).split("\\|");
        // Rows are matched only by position: with stored uids "A|B|C" and new rows A, X, C, rows 0
        // and 2 take their stored state and row 1 keeps "false".
        for (int i = 0; i < itemsDetails.size() && i < uids.length; i++) {
            if (uids[i].equals(itemsDetails.get(i).uidDetail)) {
                itemsDetails.get(i).chooseValue = values[i];
                itemsDetails.get(i).chooseUri = uris[i];
                itemsDetails.get(i).chooseName = randnames[i];
            }
        }
    }

    private void saveData() {
        // Nothing is loaded yet: the stored progress stays as it is
        if (itemsDetails.size() == 0) {
            return;
        }
        // Seven parallel lists, one entry per row at the same index, written under separate keys.
        StringBuilder types = new StringBuilder(), sectionsUids = new StringBuilder(), uids = new StringBuilder(),
                names = new StringBuilder(), values = new StringBuilder(), uris = new StringBuilder(), randnames = new StringBuilder();
        for (int i = 0; i < itemsDetails.size(); i++) {
            ItemDetail item = itemsDetails.get(i);
            // No separator before the first entry: a header and two details give types "1|0|0".
            String separator = i == 0 ? "" : "|";
            types.append(separator).append(item.type);
            sectionsUids.append(separator).append(item.uidSection);
            uids.append(separator).append(item.uidDetail);
            // Headers store their section name, details their own name.
            names.append(separator).append(item.type == 0 ? item.nameDetail : item.nameSection);
            values.append(separator).append(item.chooseValue);
            uris.append(separator).append(item.chooseUri);
            randnames.append(separator).append(item.chooseName);
        }
        function.setStringResource(this, Function.KEY_ITEMS_DETAILS_TYPES, types.toString());
        function.setStringResource(this, Function.KEY_ITEMS_DETAILS_SECTIONS_UIDS, sectionsUids.toString());
        function.setStringResource(this, Function.KEY_ITEMS_DETAILS_UIDS, uids.toString());
        function.setStringResource(this, Function.KEY_ITEMS_DETAILS_NAMES, names.toString());
        function.setStringResource(this, Function.KEY_ITEMS_DETAILS_VALUES, values.toString());
        function.setStringResource(this, Function.KEY_ITEMS_DETAILS_URIS, uris.toString());
        function.setStringResource(this, Function.KEY_ITEMS_DETAILS_RANDNAMES, randnames.toString());
        // The counter is stored next to the lists as text.
        function.setStringResource(this, Function.KEY_ITEMS_CURRENT_COUNT, "" + ItemDetail.currentCount);
    }

    // Every way out of this step keeps the rows first
    private void saveAndFinish(int resultCode) {
        saveData();
        setResult(resultCode);
        finish();
    }

    @Override
    public void onItemClick(int position) {
        clickPosition = position;
        ItemDetail item = itemsDetails.get(position);
        ArrayList<ItemValue> values = new ArrayList<>();
        // The loop does not stop at a match, so the last group with that name wins; with no match
        // the detail screen gets an empty list.
        for (int i = 0; i < itemsValues.size(); i++) {
            if (itemsValues.get(i).nameItemValueSection.equals(item.valueTypeDetail)) {
                values = itemsValues.get(i).items;
            }
        }
        // An unset state opens the add screen; a set one opens the view screen, which also gets
        // the current value and URI.
        boolean isNew = item.chooseValue.equalsIgnoreCase("false");
        Intent intent = new Intent(this, isNew ? ActivityAddDetail.class : ActivityOpenDetail.class);
        // Sent as text, one more than the row's itemCount, for example itemCount 4 gives "5".
        intent.putExtra("addsItems", "" + (item.itemCount + 1));
        intent.putExtra("allItems", "" + ItemDetail.allCount);
        intent.putExtra("nameSection", item.nameSection);
        intent.putExtra("nameDetail", item.nameDetail);
        intent.putExtra("multiValues", item.multiValues);
        intent.putExtra("valueType", item.valueTypeDetail);
        intent.putParcelableArrayListExtra("values", values);
        if (!isNew) {
            intent.putExtra("chooseValue", item.chooseValue);
            intent.putExtra("chooseUri", item.chooseUri);
        }
        startActivityForResult(intent, isNew ? START_ACTIVITY_ADD_DETAIL : START_ACTIVITY_OPEN_DETAIL);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llBtnVideo:
                startActivityForResult(new Intent(this, ActivityVideo.class), START_ACTIVITY_VIDEO);
                break;
            case R.id.llBtnNext:
                // Next stores the rows and returns RESULT_OK; the recorded video is stored
                // separately in onActivityResult.
                saveAndFinish(RESULT_OK);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A detail result is applied only with RESULT_OK and data; a cancelled detail screen
        // leaves the row unchanged.
        if (requestCode == START_ACTIVITY_ADD_DETAIL || requestCode == START_ACTIVITY_OPEN_DETAIL) {
            if (resultCode == RESULT_OK && data != null) {
                ItemDetail item = itemsDetails.get(clickPosition);
                item.chooseValue = data.getStringExtra("chooseValue");
                item.chooseUri = data.getStringExtra("chooseUri");
                // Only the add screen returns chooseName, so an edit from the open screen keeps
                // the name chosen earlier.
                if (requestCode == START_ACTIVITY_ADD_DETAIL) {
                    item.chooseName = data.getStringExtra("chooseName");
                }
                adapterItemDetail.notifyDataSetChanged();
                // Stored after every change, so progress survives even if the screen is killed
                // before Next.
                saveData();
            } else if (resultCode == 958) {
                saveAndFinish(123);
            }
        } else if (requestCode == START_ACTIVITY_VIDEO && resultCode == RESULT_OK && data != null) {
            // The same returned URI is stored under both the video URI key and the video link key.
            String videoUri = data.getStringExtra("videoUri");
            function.setStringResource(this, Function.KEY_ITEMS_VIDEO_URI, videoUri);
            function.setStringResource(this, Function.KEY_ITEMS_VIDEO_LINK, videoUri);
        }
    }

    @Override
    public void onBackPressed() {
        // While the checklist is loading, back only shows a toast; otherwise the rows are stored
        // and the step returns RESULT_CANCELED.
        if (llProgress.getVisibility() == View.VISIBLE) {
            Toast.makeText(this, "Подождите, выполняется запрос", Toast.LENGTH_SHORT).show();
        } else {
            saveAndFinish(RESULT_CANCELED);
        }
    }

    public void showMessage(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = getLayoutInflater().inflate(R.layout.alert_dialog_btn, null);
        // Only the OK button closes the dialog; touches outside and back are ignored.
        builder.setCancelable(false);
        ((TextView) view.findViewById(R.id.tvTitle)).setText(title);
        ((TextView) view.findViewById(R.id.tvMessage)).setText(message);
        LinearLayout btnOk = view.findViewById(R.id.btnOk);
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

    public void showMessageBtn() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = getLayoutInflater().inflate(R.layout.alert_dialog_btns, null);
        builder.setCancelable(false);
        ((TextView) view.findViewById(R.id.tvTitle)).setText("Завершение аренды");
        ((TextView) view.findViewById(R.id.tvMessage)).setText("Если вы хотите завершить аренду, то нажмите кнопку \"Завершить\", тогда данные по аренде будут сохранены и вы сможете продолжить ее позже, " +
                "а программа вернется в главное меню, если вы не хотите завершить аренду, то нажмите кнопку \"Нет\"");
        LinearLayout btnNo = view.findViewById(R.id.btnNo);
        LinearLayout btnYes = view.findViewById(R.id.btnYes);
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
                // Stores the rows and finishes with 123 before the dialog is closed.
                saveAndFinish(123);
                alert.cancel();
            }
        });
        alert.show();
    }

    private boolean CheckInternet() {
        // When offline the dialog is shown and the caller sends no request, so the progress panel
        // never appears.
        if (function.isOnline(this)) {
            return true;
        } else {
            showMessage("Отсутствует подключение к интернету", "Восстановите соединение и повторите действие еще раз");
            return false;
        }
    }
}
