/*
 * Lets the user either pick a previously saved user profile from a list or enter a new one: last
 * name, first name, a six-character personal code and, optionally, CME login and password. The
 * chosen values are written through Function.setStringResource under separate current-user keys.
 * The whole list is kept as one pipe-joined string under KEY_ALL_USERS, which saveUsers writes and
 * loaUsers reads back at startup. The activity ends with RESULT_OK after a choice or save, and
 * with RESULT_CANCELED on back. A separate server check of the code runs on a background thread,
 * and while it runs the visible llProgress blocks back navigation.
 */
package com.sydalor.carrentvideo.authorization;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.sydalor.carrentvideo.R;
import com.sydalor.carrentvideo.adapters.AdapterItemUser;
import com.sydalor.carrentvideo.api.Function;
import com.sydalor.carrentvideo.api.Param;
import com.sydalor.carrentvideo.items.ItemUser;

import java.util.ArrayList;

/**
 * Implements the adapter's callback so that row taps arrive as onItemDataClick or
 * onItemDeleteClick, each with an index into itemUsers.
 */
public class ActivityAuthorization2PersonalData extends AppCompatActivity implements AdapterItemUser.OnCallbackListener {

    private Function function=new Function();

    private LinearLayout llBtnNewUser,llBtnNext;
    private LinearLayout llProgress,llData,llListView,llCmeData;
    private ScrollView scrollView;
    private EditText etLastname,etName,etCode,etCmeLogin,etCmePassword;
    private ListView listView;
    private CheckBox chbCme;
    private AdapterItemUser adapterItemUser;
    /**
     * Backing list shared with adapterItemUser; it must be the same instance the adapter holds so
     * notifyDataSetChanged shows adds and removes, which is why onCreate and loaUsers always
     * replace the list and the adapter together.
     */
    private ArrayList<ItemUser> itemUsers=new ArrayList<>();
    private InputMethodManager imm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authorization_2_personal_data);

        llProgress=findViewById(R.id.llProgress);
        llData=findViewById(R.id.llData);
        llCmeData=findViewById(R.id.llCmeData);
        chbCme=findViewById(R.id.chbCme);

        llListView=findViewById(R.id.llListView);
        scrollView=findViewById(R.id.scrollView);
        etLastname=findViewById(R.id.etLastname);
        etName=findViewById(R.id.etName);
        etCode=findViewById(R.id.etCode);
        etCmeLogin=findViewById(R.id.etCmeLogin);
        etCmePassword=findViewById(R.id.etCmePassword);
        llBtnNewUser=findViewById(R.id.llBtnNewUser);
        llBtnNext=findViewById(R.id.llBtnNext);
        listView=findViewById(R.id.listView);

        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        TextView tvTitle=toolbar.findViewById(R.id.tvTitle);
        tvTitle.setText("Пользователи");
        TextView tvMessage=toolbar.findViewById(R.id.tvMessage);
        tvMessage.setVisibility(View.VISIBLE);
        tvMessage.setText("Если ранее вы уже указывали данные о себе, то выберите себя из исписка пользователей, иначе добавьте себя как нового пользователя");
        ImageView ivBack=toolbar.findViewById(R.id.ivBack);
        ivBack.setVisibility(View.VISIBLE);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the keyboard opened for the form before going back, using any view of this
                // window for its token.
                imm.hideSoftInputFromWindow(etLastname.getWindowToken(), 0);
                onBackPressed();
            }
        });

        llBtnNewUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches from the user list to the entry form, then focuses last name and forces
                // the keyboard open so typing can start at once; imm is null-checked because
                // getSystemService may return null.
                llListView.setVisibility(View.GONE);
                scrollView.setVisibility(View.VISIBLE);

                etLastname.requestFocus();
                if(imm!=null){
                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                }
            }
        });

        llBtnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks in order: all three required fields non-empty, then the code exactly 6
                // characters long (length only, digits are not checked here), then the CME branch.
                // For example, code "12345" shows the 6-digit message and clears only the code
                // field; an empty name shows the generic message and keeps every field.
                if(etLastname.getText().toString().length()>0&&etName.getText().toString().length()>0&&etCode.getText().toString().length()>0){
                    if(etCode.getText().toString().length()==6){

                        // With CME checked, both login and password are required; the new ItemUser
                        // is appended, the whole list persisted, and the same five values stored
                        // as the current user before finishing with RESULT_OK.
                        if(chbCme.isChecked()){
                            if(etCmeLogin.getText().toString().length()>0&&etCmePassword.getText().toString().length()>0){
                                String cmeLogin=etCmeLogin.getText().toString();
                                String cmePassword=etCmePassword.getText().toString();
                                itemUsers.add(new ItemUser(etLastname.getText().toString(),etName.getText().toString(),etCode.getText().toString(),cmeLogin,cmePassword));
                                adapterItemUser.notifyDataSetChanged();
                                saveUsers();
                                function.setStringResource(ActivityAuthorization2PersonalData.this,Function.KEY_LASTNAME,etLastname.getText().toString());
                                function.setStringResource(ActivityAuthorization2PersonalData.this,Function.KEY_NAME,etName.getText().toString());
                                function.setStringResource(ActivityAuthorization2PersonalData.this,Function.KEY_PESONAL_CODE,etCode.getText().toString());
                                function.setStringResource(ActivityAuthorization2PersonalData.this,Function.KEY_CME_LOGIN,cmeLogin);
                                function.setStringResource(ActivityAuthorization2PersonalData.this,Function.KEY_CME_PASSWORD,cmePassword);
                                setResult(RESULT_OK);
                                finish();

                            }else{
                                showMessage("Ошибка ввода данных CMExpert","Указаны не все данные");
                            }

                        }else{
                            // Without CME, the string "false" fills both CME slots, in the stored
                            // item and in the current-user keys alike.
                            itemUsers.add(new ItemUser(etLastname.getText().toString(),etName.getText().toString(),etCode.getText().toString(),"false","false"));
                            adapterItemUser.notifyDataSetChanged();
                            saveUsers();
                            function.setStringResource(ActivityAuthorization2PersonalData.this,Function.KEY_LASTNAME,etLastname.getText().toString());
                            function.setStringResource(ActivityAuthorization2PersonalData.this,Function.KEY_NAME,etName.getText().toString());
                            function.setStringResource(ActivityAuthorization2PersonalData.this,Function.KEY_PESONAL_CODE,etCode.getText().toString());
                            function.setStringResource(ActivityAuthorization2PersonalData.this,Function.KEY_CME_LOGIN,"false");
                            function.setStringResource(ActivityAuthorization2PersonalData.this,Function.KEY_CME_PASSWORD,"false");
                            setResult(RESULT_OK);
                            finish();
                        }

                    }else{
                        showMessage("Ошибка ввода данных","Персональный код состоит из 6 цифр");
                        etCode.setText("");
                    }

                }else{
                    showMessage("Ошибка ввода данных","Указаны не все данные");
                }
            }
        });

        // The CME checkbox and its fields start hidden.
        llCmeData.setVisibility(View.GONE);
        chbCme.setVisibility(View.GONE);
        chbCme.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Unchecking hides the CME fields and empties them, so checking again starts from
                // blank login and password.
                if(isChecked){
                    llCmeData.setVisibility(View.VISIBLE);
                }else{
                    llCmeData.setVisibility(View.GONE);
                    etCmeLogin.setText("");
                    etCmePassword.setText("");
                }
            }
        });

        // An empty list and adapter are attached first so listView has an adapter even when
        // nothing is stored; loaUsers swaps in new ones if saved users exist.
        itemUsers=new ArrayList<>();
        adapterItemUser=new AdapterItemUser(this,itemUsers);
        adapterItemUser.setCallbackListener(this);
        listView.setAdapter(adapterItemUser);

        loaUsers();

    }

    /**
     * Proceeds only when CheckInternet reports a connection (it shows its own dialog otherwise).
     * The form is swapped for the progress view before the thread starts; the post runs off the
     * main thread and its reply is handed back to the UI thread because parsing touches views.
     */
    public void CheckPersonalCode(){
        if(CheckInternet()){

            llProgress.setVisibility(View.VISIBLE);
            llData.setVisibility(View.GONE);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final String Response;

                    ArrayList<Param> params = new ArrayList<Param>();
                    params.add(new Param("IsThisKeyCodeValid", ""));
                    params.add(new Param("KeyUser", etCode.getText().toString()));

                    Response = function.postRequest("https://app.rental-service.example/api.php", params);

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            parseCheckPersonalCode("Проверка персонального кода", Response);
                        }
                    });
                }
            }).start();
        }
    }

    /**
     * Four outcomes: the postRequest error string restores the form with a server-error dialog;
     * the Russian word for true, any case, finishes with RESULT_OK and leaves progress showing;
     * the word for false restores the form, explains, and clears the code; any other reply is
     * thrown and handled in the catch like a server problem.
     */
    public void parseCheckPersonalCode(String tag,String response){
        Log.w("Парсинг",tag);
        Log.w("Результат",response);

        if (response.equals("Ошибка при выполнении пост запроса")) {
            llProgress.setVisibility(View.GONE);
            llData.setVisibility(View.VISIBLE);
            showMessage("Ошибка работы с сервером", "Проблемы при выполнении запроса");
        } else {
            try {
                if (response.equalsIgnoreCase("ИСТИНА")) {
                    setResult(RESULT_OK);
                    finish();
                } else if (response.equalsIgnoreCase("ЛОЖЬ")){
                    llProgress.setVisibility(View.GONE);
                    llData.setVisibility(View.VISIBLE);
                    showMessage("Ошибка персонального кода", "Введенный вами персональный код не найден в базе, повторите ввод еще раз");
                    etCode.setText("");
                } else {
                    throw new IllegalStateException(response);
                }
            } catch (Exception e) {
                e.printStackTrace();

                // Every path that does not finish hides llProgress again, which is what lets
                // onBackPressed close the screen afterwards.
                llProgress.setVisibility(View.GONE);
                llData.setVisibility(View.VISIBLE);
                showMessage("Ошибка работы с сервером", "Проблемы при проверке персонального кода");
                etCode.setText("");
            }
        }
    }

    /**
     * Copies the five fields of the tapped item into the current-user keys and finishes with
     * RESULT_OK; no network check is made for saved users.
     */
    @Override
    public void onItemDataClick(int position) {
        function.setStringResource(ActivityAuthorization2PersonalData.this,Function.KEY_LASTNAME,itemUsers.get(position).lastName);
        function.setStringResource(ActivityAuthorization2PersonalData.this,Function.KEY_NAME,itemUsers.get(position).name);
        function.setStringResource(ActivityAuthorization2PersonalData.this,Function.KEY_PESONAL_CODE,itemUsers.get(position).personalCode);
        function.setStringResource(ActivityAuthorization2PersonalData.this,Function.KEY_CME_LOGIN,itemUsers.get(position).cmeLogin);
        function.setStringResource(ActivityAuthorization2PersonalData.this,Function.KEY_CME_PASSWORD,itemUsers.get(position).cmePassword);
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onItemDeleteClick(int position) {
        // Removal is persisted immediately so the stored string keeps matching the on-screen list.
        itemUsers.remove(position);
        adapterItemUser.notifyDataSetChanged();
        saveUsers();
    }

    /**
     * Joins each item's toString with "|" between neighbours, so three users give "a|b|c" with two
     * separators; an empty list is stored as "false" so loaUsers can tell there are none.
     * Round-tripping relies on ItemUser's string form containing no "|" and being accepted by the
     * ItemUser(String) constructor.
     */
    private void saveUsers(){
        StringBuilder stringBuilder=new StringBuilder();
        if(itemUsers.size()>0){
            for(int i=0; i<itemUsers.size(); i++){
                stringBuilder.append(itemUsers.get(i).toString());
                if(i!=itemUsers.size()-1){
                    stringBuilder.append("|");
                }
            }
            function.setStringResource(ActivityAuthorization2PersonalData.this,Function.KEY_ALL_USERS,stringBuilder.toString());
        }else{
            function.setStringResource(ActivityAuthorization2PersonalData.this,Function.KEY_ALL_USERS,"false");
        }
    }

    /**
     * Reverse of saveUsers: the pipe is escaped because split takes a regex, and each piece
     * becomes one ItemUser, so "a|b" yields two items.
     */
    private void loaUsers(){
        String allUsers=function.getStringResource(ActivityAuthorization2PersonalData.this,Function.KEY_ALL_USERS);
        if(!allUsers.equals("false")){
            // A stored value of "false" skips loading and keeps the empty adapter from onCreate.
            String Users[]=allUsers.split("\\|");
            itemUsers=new ArrayList<>();
            for(int i=0; i<Users.length; i++){
                itemUsers.add(new ItemUser(Users[i]));
            }
            adapterItemUser=new AdapterItemUser(this,itemUsers);
            adapterItemUser.setCallbackListener(this);
            listView.setAdapter(adapterItemUser);
        }
    }

    /**
     * Builds a custom dialog that cannot be cancelled by back or outside taps; only its OK button
     * closes it.
     */
    private void showMessage(String title, String message){
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        View mView = getLayoutInflater().inflate(R.layout.alert_dialog_btn, null);
        alert.setCancelable(false);
        TextView tvTitle=mView.findViewById(R.id.tvTitle);
        tvTitle.setText(title);
        TextView tvMessage=mView.findViewById(R.id.tvMessage);
        tvMessage.setText(message);
        LinearLayout btnOk=mView.findViewById(R.id.btnOk);
        alert.setView(mView);
        final AlertDialog alertDialog = alert.create();
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.cancel();
            }
        });
        alertDialog.show();
    }

    /**
     * Returns Function.isOnline's answer, showing a dialog only when offline.
     */
    private boolean CheckInternet(){
        if(function.isOnline(this)){
            return true;
        }else{
            showMessage("Отсутствует подключение к интернету", "Восстановите соединение и повторите действие еще раз");
        }
        return false;
    }

    /**
     * The back arrow in the toolbar also lands here. A visible llProgress means a request is in
     * flight, so back is refused with a toast; otherwise the screen closes with RESULT_CANCELED.
     */
    @Override
    public void onBackPressed() {
        if (llProgress.getVisibility() == View.VISIBLE) {
            Toast.makeText(this, "Подождите, выполняется запрос", Toast.LENGTH_SHORT).show();

        } else {
            setResult(RESULT_CANCELED);
            finish();

        }
    }
}
