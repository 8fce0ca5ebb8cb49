/*
 * Runs the start screen of the sign-in flow: the start button asks the server for the current app
 * version and then, by a stored first-start flag, opens either the code screen or the personal
 * data screen for a result. A successful code screen leads on to the personal data screen, and a
 * successful personal data screen leads to a check of the camera and storage permissions before
 * Activity0Start opens. The network call runs on a worker thread and its answer is handled back on
 * the UI thread. The llProgress and llData panels are swapped so that progress shows while work
 * runs and the form returns on any failure or cancel.
 */
package com.sydalor.carrentvideo.authorization;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.sydalor.carrentvideo.R;
import com.sydalor.carrentvideo.activities.Activity0Start;
import com.sydalor.carrentvideo.api.Function;
import com.sydalor.carrentvideo.api.Param;

import java.util.ArrayList;

import org.json.JSONObject;

public class ActivityAuthorization0Start extends AppCompatActivity implements View.OnClickListener {

    /**
     * Only llProgress and llData change visibility in this class; the other five panels serve only
     * as click targets.
     */
    private LinearLayout llProgress, llData, llFirm, llPolitica, llCallNext, llVersion, llBtnStart;

    /**
     * Shared helper used for the network check, the POST request and reading stored string values;
     * the worker thread in getVersion uses it as well.
     */
    private Function function = new Function();

    /**
     * Three distinct request codes, so onActivityResult and onRequestPermissionsResult can tell
     * which screen or permission request a result belongs to.
     */
    private final int REQUEST_CODE_PERMISSION = 5634, START_ACTIVITY_FOR_RESULT_1_CODE = 4752, START_ACTIVITY_FOR_RESULT_2_PERSONAL_DATA = 9375;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_authorization_0_start);

        llProgress = findViewById(R.id.llProgress);
        llData = findViewById(R.id.llData);
        llFirm = findViewById(R.id.llFirm);
        llPolitica = findViewById(R.id.llPolitica);
        llCallNext = findViewById(R.id.llCallNext);
        llVersion = findViewById(R.id.llVersion);
        llBtnStart = findViewById(R.id.llBtnStart);

        // llProgress and llData get no listener, so onClick only ever receives these five ids.
        llFirm.setOnClickListener(this);
        llPolitica.setOnClickListener(this);
        llCallNext.setOnClickListener(this);
        llVersion.setOnClickListener(this);
        llBtnStart.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.llFirm:
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("http://company.example"));
                startActivity(intent);
                break;

            case R.id.llPolitica:
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("http://company.example/pd-policy"));
                startActivity(intent);
                break;

            case R.id.llCallNext:
                intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:80000000000"));
                // Dialing is started only if some app can handle the dial intent; the link cases
                // above and below start their intents without this check.
                if (intent.resolveActivity(getPackageManager()) != null) {
                    startActivity(intent);
                }
                break;

            case R.id.llVersion:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.sydalor.carrent")));
                break;

            case R.id.llBtnStart:
                // Starts the whole chain: version check, then the code or personal data screen,
                // then permissions.
                getVersion();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for any other request code are ignored.
        switch (requestCode) {
            case START_ACTIVITY_FOR_RESULT_1_CODE:
                switch (resultCode) {
                    case RESULT_OK:
                        Log.w("ActivityAuthorization0Start", "Проверка сохранения первого запуска");
                        // These log lines only print stored values for diagnosis and do not affect
                        // the flow.
                        Log.w("KEY_IS_FIRST_START", function.getStringResource(this, Function.KEY_IS_FIRST_START));

                        // A confirmed code leads straight on to the personal data screen, whose
                        // result is handled in the next case.
                        startActivityForResult(new Intent(this, ActivityAuthorization2PersonalData.class), START_ACTIVITY_FOR_RESULT_2_PERSONAL_DATA);
                        break;

                    case RESULT_CANCELED:
                        // On cancel the progress panel is hidden and the form is shown again, so
                        // the user can press start again; result codes other than OK and CANCELED
                        // change nothing.
                        llProgress.setVisibility(View.GONE);
                        llData.setVisibility(View.VISIBLE);
                        break;
                }
                break;

            case START_ACTIVITY_FOR_RESULT_2_PERSONAL_DATA:
                switch (resultCode) {
                    case RESULT_OK:
                        Log.w("ActivityAuthorization0Start", "Проверка сохранения всех пользователей и работающего пользователя");
                        Log.w("KEY_ALL_USERS", function.getStringResource(this, Function.KEY_ALL_USERS));
                        Log.w("KEY_LASTNAME", function.getStringResource(this, Function.KEY_LASTNAME));
                        Log.w("KEY_NAME", function.getStringResource(this, Function.KEY_NAME));
                        Log.w("KEY_CME_LOGIN", function.getStringResource(this, Function.KEY_CME_LOGIN));

                        // Разрешение на использование камеры
                        int hasCameraPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
                        // Разрешение на чтение файлов
                        int hasReadSDPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
                        // Разрешение на запись файлов
                        int hasWriteSDPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        // All three permissions must already be granted to skip the dialog; one
                        // missing permission is enough to ask for all three again.
                        if (hasCameraPermission == PackageManager.PERMISSION_GRANTED && hasReadSDPermission == PackageManager.PERMISSION_GRANTED && hasWriteSDPermission == PackageManager.PERMISSION_GRANTED) {
                            startActivity(new Intent(this, Activity0Start.class));
                        } else {
                            // Only the progress panel is hidden here; llData stays hidden while
                            // the dialog is up and is shown again in onRequestPermissionsResult if
                            // a permission is refused.
                            llProgress.setVisibility(View.GONE);
                            showMaessagePermission("Разрешения",
                                    "Для корректной работы приложения ему требуются некоторые разрешения, после нажатия кнопки \"Ок\" появятся соответсвующие запросы на разрешения, если будет запрещено хотя бы одно, то работа с приложением будет недоступна");
                        }
                        break;

                    case RESULT_CANCELED:
                        llProgress.setVisibility(View.GONE);
                        llData.setVisibility(View.VISIBLE);
                        break;
                }
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_PERMISSION:
                // The grant results come in the order of the array passed in
                // showMaessagePermission: camera, then read, then write storage, and each must be
                // granted.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED && grantResults[2] == PackageManager.PERMISSION_GRANTED) {
                    // Разрешение предоставлено
                    startActivity(new Intent(this, Activity0Start.class));
                } else {
                    // Нет разрешения
                    llProgress.setVisibility(View.GONE);
                    llData.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    /**
     * Returns at once; the outcome arrives later through parseVersion. When offline, CheckInternet
     * shows its own message and the panels are left untouched.
     */
    public void getVersion() {
        if (CheckInternet()) {
            llProgress.setVisibility(View.VISIBLE);
            llData.setVisibility(View.GONE);
            // The request runs off the main thread, because Android does not allow network calls
            // on the UI thread.
            final Thread thread = new Thread(new Runnable() {
                public void run() {
                    ArrayList<Param> postDataParams = new ArrayList<>();
                    // The server is sent a single parameter, version3, with an empty value.
                    postDataParams.add(new Param("version3", ""));

                    final String ansver = function.postRequest("https://app.company.example/api.php", postDataParams);

                    // parseVersion changes views and opens dialogs, so it is posted back to the UI
                    // thread.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            parseVersion("Получение версии приложения", ansver);
                        }
                    });
                }
            });
            thread.start();
        }
    }

    public void parseVersion(String tag, String result) {
        Log.w("ActivityAuthorization0Start - parseVersion(), " + tag, result);
        // The reply is first matched against a fixed error text; on a match the form returns with
        // a server error message and nothing is parsed.
        if (result.equals("Ошибка при выполнении пост запроса")) {
            llProgress.setVisibility(View.GONE);
            llData.setVisibility(View.VISIBLE);
            showMessage("Ошибка работы с сервером", "Проблемы при выполнении запроса");
            return;
        }
        try {
            // A reply that is not JSON or has no "version" key throws here and goes to the catch
            // below.
            JSONObject jObj = new JSONObject(result);
            String start_version = jObj.getString("version");

            // Only a version string equal to KEY_VERSION, ignoring case, lets the user continue. Any
            // other value, higher or lower, counts as outdated.
            if (!Function.KEY_VERSION.equalsIgnoreCase(start_version)) {
                llProgress.setVisibility(View.GONE);
                llData.setVisibility(View.VISIBLE);
                showMessage("Приложение устарело", "У вас установлена старая версия приложения, обновите приложение, нажав на текст с версией внизу экрана");
            } else {
                // For example, a stored value of "true" opens the personal data screen directly,
                // while any other stored value opens the code screen first.
                if (function.getStringResource(this, Function.KEY_IS_FIRST_START).equals("true")) {
                    // Не был произведён вход в приложение
                    startActivityForResult(new Intent(this, ActivityAuthorization2PersonalData.class), START_ACTIVITY_FOR_RESULT_2_PERSONAL_DATA);
                } else {
                    // Был произведён вход в приложение
                    startActivityForResult(new Intent(this, ActivityAuthorization1Code.class), START_ACTIVITY_FOR_RESULT_1_CODE);
                }
            }
        } catch (Exception e) {
            // Any failure while parsing or reading the version, or while starting the next screen,
            // ends here, with the form restored and an error message shown.
            e.printStackTrace();
            llProgress.setVisibility(View.GONE);
            llData.setVisibility(View.VISIBLE);
            showMessage("Ошибка работы с сервером", "Проблемы при проверке версии приложения");
        }
    }

    /**
     * The dialog cannot be cancelled, so the only way out is its OK button, which asks for all
     * three permissions and then closes the dialog; the answer comes back in
     * onRequestPermissionsResult.
     */
    public void showMaessagePermission(String title, String text) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        View view = getLayoutInflater().inflate(R.layout.alert_dialog_btn, null);

        builder.setCancelable(false);

        TextView tvTitle = view.findViewById(R.id.tvTitle);
        tvTitle.setText(title);
        TextView tvMessage = view.findViewById(R.id.tvMessage);
        tvMessage.setText(text);

        LinearLayout btnOk = view.findViewById(R.id.btnOk);

        builder.setView(view);

        final AlertDialog alert = builder.create();

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityCompat.requestPermissions(ActivityAuthorization0Start.this, new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        REQUEST_CODE_PERMISSION);
                alert.cancel();
            }
        });

        alert.show();
    }

    /**
     * Same custom layout as the permission dialog, but its OK button only closes the dialog and
     * starts nothing.
     */
    private void showMessage(String title, String text) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        View view = getLayoutInflater().inflate(R.layout.alert_dialog_btn, null);

        builder.setCancelable(false);

        TextView tvTitle = view.findViewById(R.id.tvTitle);
        tvTitle.setText(title);
        TextView tvMessage = view.findViewById(R.id.tvMessage);
        tvMessage.setText(text);

        LinearLayout btnOk = view.findViewById(R.id.btnOk);
        builder.setView(view);

        final AlertDialog alert = builder.create();

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert.cancel();
            }
        });

        alert.show();
    }

    /**
     * Shows the offline message as a side effect when the helper reports no connection, so callers
     * only need to check the returned boolean.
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
