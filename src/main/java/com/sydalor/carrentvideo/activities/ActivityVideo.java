/*
 * Runs a screen that first walks the user through a short series of tips, then lets them record a
 * video with the system capture app, preview it and hand its location back to the calling
 * activity. onCreate wires the views and starts with the tips panel (llData2) shown and the
 * recording panel (llData) hidden. The tip button advances helpCount until the Go button swaps the
 * two panels. Before any of that, checkVideoPath counts files in a DCIM subfolder and may replace
 * the screen with a delete-all dialog. A successful capture fills videoUri and shows the preview
 * controls, and Next returns it only when Function reports a connection.
 */
package com.sydalor.carrentvideo.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.sydalor.carrentvideo.R;
import com.sydalor.carrentvideo.api.Function;

import java.io.File;

/**
 * The activity is its own click listener, so the record, play, pause and next buttons share one
 * onClick dispatch keyed by view id.
 */
public class ActivityVideo extends AppCompatActivity implements View.OnClickListener {

    /**
     * Only read by onBackPressed: while this panel is visible, back navigation is refused with a
     * toast.
     */
    private LinearLayout llProgress;

    /**
     * llData holds the recording controls and llData2 the tips; the Go button and deleteAllPhoto
     * switch between them, and checkVideoPath hides both.
     */
    private LinearLayout llData;
    private LinearLayout llData2;

    private TextView tvHelp0;
    private TextView tvHelp1;
    private TextView tvHelp2;
    private TextView tvHelp3;
    private ImageView ivHelp4;
    private LinearLayout llBtnNextHelp;
    private TextView tvBtnNextHelp;
    private TextView tvTakeVideo;
    private LinearLayout llBtnGo;

    private RelativeLayout rlVideo;
    private VideoView myVideoView;
    private LinearLayout llBtnRecord;
    private LinearLayout llBtnPlay;
    private LinearLayout llBtnPause;
    private LinearLayout llBtnNext;

    /**
     * Request code matched in onActivityResult to recognise the capture app's reply.
     */
    static final int REQUEST_VIDEO_CAPTURE = 1;
    /**
     * Second request code handled in onActivityResult: a RESULT_OK reply carrying it finishes this
     * screen with RESULT_OK and no data.
     */
    public final int ACTIVITY_FOR_RESULT_START = 268;

    /**
     * Starts as the capture app's URI, then is replaced by the string from getRealPathFromURI; the
     * Next button sends its text back.
     */
    private Uri videoUri;
    private Function function = new Function();
    /**
     * Counts tip-button presses; only values 1 to 3 match a case, and the button is hidden on the
     * third.
     */
    private int helpCount = 0;
    /**
     * Set once a capture succeeds; until then play and pause show an error dialog instead of
     * acting.
     */
    private boolean isHasVideoUri = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);

        // View
        llProgress = findViewById(R.id.llProgress);
        llData = findViewById(R.id.llData);
        llData2 = findViewById(R.id.llData2);
        tvHelp0 = findViewById(R.id.tvHelp0);
        tvHelp1 = findViewById(R.id.tvHelp1);
        tvHelp2 = findViewById(R.id.tvHelp2);
        tvHelp3 = findViewById(R.id.tvHelp3);
        ivHelp4 = findViewById(R.id.ivHelp4);
        llBtnNextHelp = findViewById(R.id.llBtnNextHelp);
        tvBtnNextHelp = findViewById(R.id.tvBtnNextHelp);
        tvTakeVideo = findViewById(R.id.tvTakeVideo);
        llBtnGo = findViewById(R.id.llBtnGo);

        rlVideo = findViewById(R.id.rlVideo);
        myVideoView = findViewById(R.id.myVideoView);
        llBtnRecord = findViewById(R.id.llBtnRecord);
        llBtnPlay = findViewById(R.id.llBtnPlay);
        llBtnPause = findViewById(R.id.llBtnPause);
        llBtnNext = findViewById(R.id.llBtnNext);

        // Header view
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        TextView tvTitle = toolbar.findViewById(R.id.tvTitle);
        tvTitle.setText("Добавление видео");
        TextView tvMessage = toolbar.findViewById(R.id.tvMessage);
        // The folder hint text is filled in, but the view stays GONE on this screen.
        tvMessage.setVisibility(View.GONE);
        tvMessage.setText("Записанное видео вы сможете найти в папке: Файлы -> DCIM -> OpenCamera");
        ImageView ivBack = toolbar.findViewById(R.id.ivBack);
        ivBack.setVisibility(View.VISIBLE);
        // The toolbar arrow goes through onBackPressed, so it obeys the same progress-panel check
        // as the back key.
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // btnPlay and btnPause | visibility = gone
        llBtnPlay.setVisibility(View.GONE);
        llBtnPause.setVisibility(View.GONE);
        // Listener
        llBtnRecord.setOnClickListener(this);
        llBtnPlay.setOnClickListener(this);
        llBtnPause.setOnClickListener(this);
        llBtnNext.setVisibility(View.GONE);
        llBtnNext.setOnClickListener(this);


        llBtnNextHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // helpCount starts at 0, so the first press makes it 1, swaps tip 0 for tip 1 and
                // relabels the button; the third press shows the last tip with its image, hides
                // this button and reveals Go.
                helpCount++;

                switch (helpCount) {
                    case 1:
                        tvHelp0.setVisibility(View.GONE);
                        tvHelp1.setVisibility(View.VISIBLE);
                        tvBtnNextHelp.setText("Далее (Совет 3 из 4)");
                        break;

                    case 2:
                        tvHelp1.setVisibility(View.GONE);
                        tvHelp2.setVisibility(View.VISIBLE);
                        tvBtnNextHelp.setText("Далее (Совет 4 из 4)");
                        break;

                    case 3:
                        tvHelp2.setVisibility(View.GONE);
                        tvHelp3.setVisibility(View.VISIBLE);
                        ivHelp4.setVisibility(View.VISIBLE);
                        llBtnNextHelp.setVisibility(View.GONE);
                        llBtnGo.setVisibility(View.VISIBLE);
                        break;
                }
            }
        });

        // Go ends the tips by swapping the tips panel for the recording panel.
        llBtnGo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                llData2.setVisibility(View.GONE);
                llData.setVisibility(View.VISIBLE);
            }
        });

        // Visibility
        rlVideo.setVisibility(View.GONE);
        llBtnPlay.setVisibility(View.GONE);
        llBtnPause.setVisibility(View.GONE);

        llData.setVisibility(View.GONE);
        tvHelp0.setVisibility(View.VISIBLE);
        tvHelp1.setVisibility(View.GONE);
        tvHelp2.setVisibility(View.GONE);
        tvHelp3.setVisibility(View.GONE);
        ivHelp4.setVisibility(View.GONE);
        llBtnGo.setVisibility(View.GONE);


        // May hide both panels and open the delete dialog on top of the freshly set-up screen.
        checkVideoPath();
    }

    /**
     * Counts the entries in the DCIM subfolder. With more than 50, for example 51, it hides both
     * panels and shows the delete-all dialog. With 50 or fewer entries, or no folder at all, the
     * screen stays as onCreate left it.
     */
    private void checkVideoPath()
    {
        File direct = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "OpenCamera");

        if(direct.exists())
        {
            Log.w("AAA Старый", "" + direct.list().length);
            if (direct.list().length > 50) {
                llData.setVisibility(View.GONE);
                llData2.setVisibility(View.GONE);
                showMessageBtnDeleteAllPhoto();
            }
        }
    }

    /**
     * Starts the system video capture screen only if some app resolves the intent; otherwise the
     * tap does nothing.
     */
    private void dispatchTakeVideoIntent() {
        Intent takeVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        if (takeVideoIntent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(takeVideoIntent, REQUEST_VIDEO_CAPTURE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The preview is loaded from the returned URI before videoUri is rewritten into its path
        // form, so playback uses the capture app's URI.
        if (requestCode == REQUEST_VIDEO_CAPTURE && resultCode == RESULT_OK) {
            isHasVideoUri = true;
            llBtnNext.setVisibility(View.VISIBLE);

            tvTakeVideo.setText("Переснять");
            videoUri = data.getData();
            myVideoView.setVideoURI(videoUri);


            Log.w("videoUri", getRealPathFromURI(this, videoUri));
            videoUri = Uri.parse(getRealPathFromURI(this, videoUri));

            // Play is shown and pause hidden, so the controls start in the stopped state after
            // every new capture, including a retake.
            rlVideo.setVisibility(View.VISIBLE);
            llBtnPlay.setVisibility(View.VISIBLE);
            llBtnPause.setVisibility(View.GONE);
            llBtnNext.setVisibility(View.VISIBLE);

        }

        if (requestCode == ACTIVITY_FOR_RESULT_START && resultCode == RESULT_OK) {

            setResult(RESULT_OK);
            this.finish();
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.llBtnRecord:
                dispatchTakeVideoIntent();
                break;

            case R.id.llBtnPlay:
                // Play starts the preview and swaps to the pause button, and pause does the
                // reverse, so only one of the two is visible once a video exists.
                if (isHasVideoUri){

                    myVideoView.start();
                    llBtnPlay.setVisibility(View.GONE);
                    llBtnPause.setVisibility(View.VISIBLE);

                } else {
                    showMessage("Ошибка просмотра видео","Видео не знаписано, поэтому его нельзя просмотреть");
                }
                break;

            case R.id.llBtnPause:
                if (isHasVideoUri){
                    myVideoView.pause();
                    llBtnPlay.setVisibility(View.VISIBLE);
                    llBtnPause.setVisibility(View.GONE);

                } else {
                    showMessage("Ошибка просмотра видео","Видео не знаписано, поэтому им нельз управлять");
                }
                break;


            case R.id.llBtnNext:
                // The screen closes only when online; otherwise CheckInternet has already shown
                // its dialog and the screen stays open.
                if (CheckInternet()) {
                    Intent mIntent = new Intent();
                    // The extra holds the file-scheme string built in onActivityResult, or the
                    // capture app's URI when that has no file path.
                    mIntent.putExtra("videoUri", videoUri.toString());
                    setResult(RESULT_OK, mIntent);
                    finish();
                }
                break;

        }
    }

    public String getRealPathFromURI(Context context, Uri contentUri) {
        Cursor cursor = null;
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
            int column_index = cursor == null ? -1 : cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            if (column_index >= 0 && cursor.moveToFirst() && cursor.getString(column_index) != null) {
                return "file://" + cursor.getString(column_index);
            }
            // No file path for this uri: the uri itself is kept
            return contentUri.toString();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Builds a non-cancelable dialog from the one-button layout, so the back key cannot dismiss it
     * and the OK button is the only way to close it.
     */
    public void showMessage(String title, String message) {
        // Dialog
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        LayoutInflater inflater = this.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.alert_dialog_btn, null);
        dialogBuilder.setCancelable(false);

        TextView tvTitle = dialogView.findViewById(R.id.tvTitle);
        tvTitle.setText(title);
        TextView tvMessageError = dialogView.findViewById(R.id.tvMessage);
        tvMessageError.setText(message);
        final LinearLayout btnOk = dialogView.findViewById(R.id.btnOk);

        dialogBuilder.setView(dialogView);
        final AlertDialog finalAlert = dialogBuilder.create();
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finalAlert.cancel();
            }
        });

        finalAlert.show();

    }

    /**
     * Non-cancelable two-button dialog: No leaves the screen with RESULT_CANCELED, while the
     * relabelled Yes button clears the folder and keeps the screen open.
     */
    public void showMessageBtnDeleteAllPhoto() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        LayoutInflater inflater = this.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.alert_dialog_btns, null);
        dialogBuilder.setCancelable(false);

        TextView tvTitle = dialogView.findViewById(R.id.tvTitle);
        tvTitle.setText("Создано много видео");
        TextView tvMessage = dialogView.findViewById(R.id.tvMessage);
        tvMessage.setText("Перед удалением всех видео выполните отправку данных и фотографий для созданных заявок, потому что после удаления их нельзя будет восстановить. Если вы хотите удалить, то нажмите \"Удалить все\", наче нажмите \"Нет\"");

        final LinearLayout btnNo = dialogView.findViewById(R.id.btnNo);
        final LinearLayout btnYes = dialogView.findViewById(R.id.btnYes);
        TextView tvLlBtnYes = dialogView.findViewById(R.id.tvLlBtnYes);

        tvLlBtnYes.setText("Удалить все");

        dialogBuilder.setView(dialogView);
        final AlertDialog finalAlert = dialogBuilder.create();

        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(RESULT_CANCELED);
                finish();
                finalAlert.cancel();
            }
        });

        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteAllPhoto();
                finalAlert.cancel();
            }
        });

        finalAlert.show();

    }

    /**
     * Deletes the subfolder's entries one at a time. It re-lists the folder before each delete and
     * removes whichever name comes first, and it loops as many times as the entry count read at
     * the start. Afterwards it shows the tips panel again rather than the recording panel, then a
     * confirmation dialog.
     */
    public void deleteAllPhoto() {
        File direct = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "OpenCamera");

        if(direct.exists())
        {
            final int countVideo = direct.list().length;
            for (int i = 0; i < countVideo; i++)
                new File(direct, direct.list()[0]).delete();

            llData.setVisibility(View.GONE);
            llData2.setVisibility(View.VISIBLE);

            showMessage("Удаление всех видео","Все видео были успешно удалены, вы можете продолжить работу с приожением");
        }
    }

    /**
     * Returns the connection state from Function; the false path also shows the offline dialog, so
     * callers only need to check the boolean.
     */
    private boolean CheckInternet() {
        if (function.isOnline(this)) {
            return true;
        } else {
            showMessage("Отсутствует подключение к интернету",  "Восстановите соединение и повторите действие еще раз");
            return false;
        }
    }



    @Override
    public void onBackPressed() {
        // While the progress panel is visible, the back key only shows a wait toast; otherwise it
        // finishes with RESULT_CANCELED and no data.
        if(llProgress.getVisibility() != View.VISIBLE)
        {
            setResult(RESULT_CANCELED);
            finish();
        } else {
            Toast.makeText(this, "Подождите, выполняется запрос", Toast.LENGTH_SHORT).show();
        }
    }
}
