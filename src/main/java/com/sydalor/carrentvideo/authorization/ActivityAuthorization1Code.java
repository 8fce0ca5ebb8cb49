/*
 * Asks the server whether the typed personal code is valid. The code is read on the UI thread, the
 * POST runs on a worker thread, and parseCheckCode gets the plain-text answer back on the UI
 * thread. That answer is compared as text, not parsed as JSON. A positive answer stores the
 * first-start flag and closes the screen with RESULT_OK. A negative answer, a failed request or
 * any other text shows a dialog and leaves the screen open for another try.
 */
package com.sydalor.carrentvideo.authorization;

import android.app.AlertDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.sydalor.carrentvideo.R;
import com.sydalor.carrentvideo.api.Function;
import com.sydalor.carrentvideo.api.Param;

import java.util.ArrayList;

/**
 * Checks the employee's code with the server once. A valid code stores
 * car_rentvideo_key_is_first_start = "true" and returns RESULT_OK.
 */
public class ActivityAuthorization1Code extends AppCompatActivity {

    private Function function = new Function();

    private LinearLayout llProgress, llData, llBtnNext;
    private EditText etCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authorization_1_code);

        llProgress = findViewById(R.id.llProgress);
        llData = findViewById(R.id.llData);
        etCode = findViewById(R.id.etCode);
        llBtnNext = findViewById(R.id.llBtnNext);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        TextView tvTitle = toolbar.findViewById(R.id.tvTitle);
        tvTitle.setText("Код доступа");
        TextView tvMessage = toolbar.findViewById(R.id.tvMessage);
        tvMessage.setVisibility(View.VISIBLE);
        tvMessage.setText("Введите ваш персональный код");
        ImageView ivBack = toolbar.findViewById(R.id.ivBack);
        ivBack.setVisibility(View.VISIBLE);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        llBtnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty field shows an input error and sends nothing, so no request is ever
                // made with an empty code.
                if (etCode.getText().toString().length() > 0) {
                    CheckCode();
                } else {
                    showMessage("Ошибка ввода данных", "Введите персональный код");
                }
            }
        });
    }

    public void CheckCode() {
        if (CheckInternet()) {
            llProgress.setVisibility(View.VISIBLE);
            llData.setVisibility(View.GONE);
            // Read before the thread starts, so the worker uses the code as it was when the button
            // was pressed.
            final String code = etCode.getText().toString();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    ArrayList<Param> params = new ArrayList<Param>();
                    params.add(new Param("IsThisKeyCodeValid", ""));
                    params.add(new Param("KeyUser", code));

                    // Blocking network call kept off the main thread; the answer returns through
                    // runOnUiThread because parseCheckCode touches views.
                    final String Response = function.postRequest("https://app.rental-service.example/api.php", params);

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            parseCheckCode("Проверка кода", Response);
                        }
                    });
                }
            }).start();
        }
    }

    public void parseCheckCode(String tag, String response) {
        Log.w("Парсинг", tag);
        Log.w("Результат", response);

        llProgress.setVisibility(View.GONE);
        llData.setVisibility(View.VISIBLE);
        // Order matters: the request-failure text is checked first, then the two expected answers,
        // and any other text falls through to the last branch.
        if (response.equals("Ошибка при выполнении пост запроса")) {
            showMessage("Ошибка работы с сервером", "Проблемы при выполнении запроса");
        } else if (response.equalsIgnoreCase("ИСТИНА")) {
            function.setStringResource(this, Function.KEY_IS_FIRST_START, "true");
            setResult(RESULT_OK);
            finish();
        } else if (response.equalsIgnoreCase("ЛОЖЬ")) {
            showMessage("Ошибка персонального кода", "Введенный вами персональный код не найден в базе, повторите ввод еще раз");
            etCode.setText("");
        } else {
            // Any answer that is neither expected word, such as a JSON error or an empty body,
            // ends here.
            showMessage("Ошибка работы с сервером", "Проблемы при проверке персонального кода");
        }
    }

    private void showMessage(String title, String message) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        View mView = getLayoutInflater().inflate(R.layout.alert_dialog_btn, null);
        // The dialog can only be closed with its OK button.
        alert.setCancelable(false);
        TextView tvTitle = mView.findViewById(R.id.tvTitle);
        tvTitle.setText(title);
        TextView tvMessage = mView.findViewById(R.id.tvMessage);
        tvMessage.setText(message);
        LinearLayout btnOk = mView.findViewById(R.id.btnOk);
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

    private boolean CheckInternet() {
        if (function.isOnline(this)) {
            return true;
        } else {
            showMessage("Отсутствует подключение к интернету", "Восстановите соединение и повторите действие еще раз");
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while the request runs; this keeps a late answer from finishing a screen
        // that has already been left.
        if (llProgress.getVisibility() == View.VISIBLE) {
            Toast.makeText(this, "Подождите, выполняется запрос", Toast.LENGTH_SHORT).show();
        } else {
            setResult(RESULT_CANCELED);
            finish();
        }
    }
}
