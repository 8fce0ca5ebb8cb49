/*
 * Captures one photo through the system camera app, stamps device and date lines onto it and hands
 * its file Uri back to the calling screen. onCreate starts the camera at once, using a
 * FileProvider-backed app file on Lollipop and later or a public pictures file on older systems.
 * onActivityResult then loads the result, draws the text with drawTextToBitmap (which overwrites
 * the same file through saveNewBitmap), and CheckBitmapOrientation decides whether the OK button
 * is shown. mCurrentPhotoPath and chooseUri carry the state between these steps and survive
 * recreation through onSaveInstanceState. goOk returns chooseUri with RESULT_OK, while cancelling
 * the camera or going back finishes with RESULT_CANCELED.
 */
package com.sydalor.carrentvideo.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.core.content.res.ResourcesCompat;

import com.sydalor.carrentvideo.BuildConfig;
import com.sydalor.carrentvideo.R;
import com.sydalor.carrentvideo.api.Function;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ActivityAddDetailPhoto extends AppCompatActivity implements View.OnClickListener {

        /**
         * Request code for the pre-Lollipop camera path, kept distinct from REQUEST_TAKE_PHOTO so
         * onActivityResult knows whether the output location is in photoUri or in
         * mCurrentPhotoPath.
         */
        private final int REQUEST_TAKE_PHOTO_OLD_CAMERA = 758;

        private ImageView ivPhoto;
        private LinearLayout llData, llBtnRephoto, llBtnOk;
        /**
         * Output Uri of the pre-Lollipop camera path, set by takePicture and read back in
         * onActivityResult.
         */
        private Uri photoUri;
        private static final int REQUEST_TAKE_PHOTO = 1;
        /**
         * Absolute path of the file made by createImageFile; the camera writes there, and
         * onActivityResult turns it into chooseUri.
         */
        private String mCurrentPhotoPath;
        private Function function = new Function();
        /**
         * String form of the current photo's Uri, or the literal "false" while the camera has not
         * returned a photo; this is the value goOk hands back.
         */
        private String chooseUri = "false";


        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_add_detail_photo);

            llData = findViewById(R.id.llData);
            ivPhoto = findViewById(R.id.ivPhoto);
            llBtnRephoto = findViewById(R.id.llBtnRephoto);
            llBtnOk = findViewById(R.id.llBtnOk);

            Toolbar toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);

            TextView tvTitle = toolbar.findViewById(R.id.tvTitle);
            tvTitle.setText("Новая фотография");

            TextView tvMessage = toolbar.findViewById(R.id.tvMessage);
            tvMessage.setVisibility(View.VISIBLE);
            tvMessage.setText("Предварительный просмотр");

            ImageView ivBack = toolbar.findViewById(R.id.ivBack);
            ivBack.setVisibility(View.VISIBLE);
            ivBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });

            llBtnRephoto.setOnClickListener(this);
            llBtnOk.setOnClickListener(this);

            Log.w("api", "" + android.os.Build.VERSION.SDK_INT);

            //поверка версии операционной системы
            if (savedInstanceState != null) {
                // Recreated while the camera was open or the photo shown: the camera is not started
                // again, and its result comes back to this screen under the saved path
                mCurrentPhotoPath = savedInstanceState.getString("mCurrentPhotoPath");
                chooseUri = savedInstanceState.getString("chooseUri");
                // The "false" sentinel means the camera had not returned yet, so there is no image
                // to redisplay.
                if (!chooseUri.equals("false")) {
                    ivPhoto.setImageURI(Uri.parse(chooseUri));
                    // Orientation is checked again because button visibility is not kept in the
                    // saved state.
                    CheckBitmapOrientation();
                }
            } else if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
                takePicture();
            } else {
                //новый метод камеры через гугл
                dispatchTakePictureIntent();
            }
        }

        @Override
        protected void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            // Saved because the system can destroy this activity while the camera app runs;
            // without it onActivityResult would build a File from a null path.
            outState.putString("mCurrentPhotoPath", mCurrentPhotoPath);
            outState.putString("chooseUri", chooseUri);
        }

        private File createImageFile() throws IOException {

            // Timestamp has one-second resolution, but createTempFile adds its own characters to
            // the name, so each call gets a new file.
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            String imageFileName = "JPEG_" + timeStamp + "_";
            File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            File image = File.createTempFile(imageFileName,  ".jpg", storageDir);

            // Set here as a side effect, so the result handler can find the file; the camera must
            // only be started after this call succeeds.
            mCurrentPhotoPath = image.getAbsolutePath();
            return image;
        }


        private void dispatchTakePictureIntent() {
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // Ensure that there's a camera activity to handle the intent
            if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                // Create the File where the photo should go
                File photoFile = null;
                try {
                    photoFile = createImageFile();
                } catch (IOException ex) {
                    // Error occurred while creating the File
                    showMessage("Ошибка при фотографировании", "Сделайте фотографию еще раз");
                }
                // Continue only if the File was successfully created
                if (photoFile != null) {
                    // The camera gets a content Uri from FileProvider, since newer Android
                    // versions reject file Uris passed to other apps; the authority string must
                    // match the provider's declaration.
                    Uri photoURI = FileProvider.getUriForFile(this,
                            BuildConfig.APPLICATION_ID + ".fileprovider",
                            photoFile);
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                    startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO);
                }
            }
        }

        public void takePicture() {	//старый метод камеры
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // A plain file Uri is used here because this path only runs below Lollipop.
            photoUri = Uri.fromFile(getOutputMediaFile());
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            startActivityForResult(intent, REQUEST_TAKE_PHOTO_OLD_CAMERA);
        }

        /** Create a File for saving an image */
        private static File getOutputMediaFile(){

            // Subfolder of the shared pictures directory, created on first use; the method returns
            // null when it cannot be created.
            File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "CarRentVideoPhoto");

            // Create the storage directory if it does not exist
            if (! mediaStorageDir.exists()){
                if (! mediaStorageDir.mkdirs()){
                    return null;
                }
            }
            // Create a media file name
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            // Two shots within the same second map to the same name, so the later one overwrites
            // the earlier file.
            File mediaFile = new File(mediaStorageDir.getPath() + File.separator + "IMG_" + timeStamp + ".jpg");
            return mediaFile;
        }

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            // Any other request code is ignored.
            switch (requestCode) {
                case (REQUEST_TAKE_PHOTO): // ПЕРЕХВАТ РЕЗУЛЬТАТА НОВОЙ КАМЕРЫ
                    if (resultCode == Activity.RESULT_OK) {
                        // The camera writes to the given file and returns no image in data, so the
                        // Uri is rebuilt from the saved path.
                        chooseUri = Uri.fromFile( new File(mCurrentPhotoPath)).toString();	// сохранения пути файла
                        // Stamping runs before the orientation check and overwrites the file, so
                        // CheckBitmapOrientation measures the stamped copy; a failed load gives a
                        // null bitmap, which clears the preview.
                        ivPhoto.setImageBitmap(drawTextToBitmap(chooseUri, getDeviceName()));
                        Log.w("Через гугл метод, новый chooseUri", chooseUri);
                        CheckBitmapOrientation();
                    }
                    else {
                        // Cancelling the camera, even on a retake, closes this screen with
                        // RESULT_CANCELED rather than keeping the earlier photo.
                        onBackPressed();
                    }
                    break;

                case (REQUEST_TAKE_PHOTO_OLD_CAMERA): // ПЕРЕХВАТ РЕЗУЛЬТАТА СТАРОЙ КАМЕРЫ
                    if (resultCode == Activity.RESULT_OK) {
                        // photoUri comes from takePicture, which has to have run in this same
                        // activity instance.
                        chooseUri = photoUri.toString();	// сохранения пути файла
                        ivPhoto.setImageBitmap(drawTextToBitmap(chooseUri, getDeviceName()));
                        Log.w("Старый кустарный метод, новый chooseUri", chooseUri);
                        CheckBitmapOrientation();
                    }
                    else {
                        onBackPressed();
                    }
                    break;
            }
        }

        /**
         * Decodes the full image behind chooseUri only to compare its sides. Example: 4000x3000 is
         * landscape and shows both buttons; 3000x4000, or a square 3000x3000, fails the check,
         * hides OK and shows a message, leaving retake as the way forward.
         */
        private void CheckBitmapOrientation() {
            Bitmap bitmap = null;
            try {
                bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), Uri.parse(chooseUri));
                if (bitmap != null) {
                    int width = bitmap.getWidth();
                    int height = bitmap.getHeight();

                    Log.w("Rotation Photo", "Width = " + width);
                    Log.w("Rotation Photo", "Height = " + height);

                    if (height >= width){
                        llBtnOk.setVisibility(View.GONE);
                        showMessage("Ошибка при фотографировании", "Все фотографии должны быть выполнены в горизонтальной ориентации камеры");
                    }
                    else {
                        llBtnRephoto.setVisibility(View.VISIBLE);
                        llBtnOk.setVisibility(View.VISIBLE);
                    }
                } else {
                    llBtnOk.setVisibility(View.GONE);
                    showMessage("Ошибка при фотографировании", "Сделайте фотографию еще раз");
                }
            } catch (IOException e) {
                e.printStackTrace();
                llBtnOk.setVisibility(View.GONE);
                showMessage("Ошибка при фотографировании", "Сделайте фотографию еще раз");
            }
        }

        /**
         * Builds a non-cancelable dialog from a custom layout, so back presses and outside taps do
         * not dismiss it and only its own button closes it. The method returns at once without
         * waiting for the user.
         */
        public void showMessage(String title, String message){
            final AlertDialog.Builder builder = new AlertDialog.Builder(ActivityAddDetailPhoto.this);

            View layout = getLayoutInflater().inflate(R.layout.alert_dialog_btn, null);
            builder.setCancelable(false);

            TextView tvTitle, tvMessage;
            tvTitle = layout.findViewById(R.id.tvTitle);
            tvMessage = layout.findViewById(R.id.tvMessage);

            tvTitle.setText(title);
            tvMessage.setText(message);

            LinearLayout btnOk = layout.findViewById(R.id.btnOk);
            builder.setView(layout);
            final AlertDialog finalAlert = builder.create();

            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finalAlert.cancel();
                }
            });
            finalAlert.show();
        }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Retake follows the same version split as onCreate and creates a new file each time;
            // the earlier photo file is left on disk.
            case R.id.llBtnRephoto: // создание фото еще раз
                Log.w("api", "" + android.os.Build.VERSION.SDK_INT);
                //поверка версии операционной системы
                if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
                    //старый метод
                    takePicture();
                } else {
                    //новый метод, через гугл
                    dispatchTakePictureIntent();
                }
                break;

            case R.id.llBtnOk:
                goOk();
                break;
        }
    }

        /**
         * Loads the image at bitmapUri, draws each paragraph centred in the lower part and writes
         * the result back over the file. Returns null without drawing when loading fails.
         */
        public Bitmap drawTextToBitmap(String bitmapUri, ArrayList<String> paragraphs) {
            float scale = getApplicationContext().getResources().getDisplayMetrics().density;

            Bitmap newBitmap;
            Bitmap bitmap = null;
            try {
                bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), Uri.parse(bitmapUri));
            } catch (IOException e) {
                e.printStackTrace();
                // Nothing to stamp: CheckBitmapOrientation then asks for another photo
                return null;
            }

            Bitmap.Config bitmapConfig =
                    bitmap.getConfig();
            // set default bitmap config if none
            if (bitmapConfig == null) {
                bitmapConfig = Bitmap.Config.ARGB_8888;
            }
            // decoded bitmaps are immutable,
            // so we need a mutable copy to draw on
            newBitmap =
                    bitmap.copy(bitmapConfig, true);
            Canvas canvas = new Canvas(newBitmap);
            int x, y;
            Typeface myFont = ResourcesCompat.getFont(this, R.font.opensans_semibold);
            Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mPaint.setTypeface(myFont);
            mPaint.setColor(Color.rgb(60, 60, 60));
            // Text size is a fixed 68 pixels, not scaled to the image or by the scale value.
            mPaint.setTextSize(68);
            mPaint.setShadowLayer(1f, 3f, 3f, Color.WHITE);
            Rect mRect;
            for (int i = 0; i < paragraphs.size(); i++) {
                mRect = new Rect();
                mPaint.getTextBounds(paragraphs.get(i), 0, paragraphs.get(i).length(), mRect);
                // Centres the text: a 4000-pixel-wide image and 600-pixel-wide text give x = 1700.
                x = (newBitmap.getWidth() - mRect.width()) / 2;
                // Integer arithmetic puts line i at about (7 + i) tenths of the height: for height
                // 3000 and text height 50, 3050 / 10 = 305, so baselines fall at 2135, 2440 and
                // 2745; a fourth paragraph would land at 3050, below the image.
                y = (newBitmap.getHeight() + mRect.height()) / 10 * (7 + i);
                canvas.drawText(paragraphs.get(i), x, y, mPaint);
            }
            // Saves to the file named by the field chooseUri, not by bitmapUri; both callers set
            // chooseUri to the same Uri first, so the stamped image replaces the photo.
            saveNewBitmap(chooseUri, newBitmap);
            return newBitmap;
        }

        public void saveNewBitmap(String photoUri, Bitmap bitmap) {
            File imageFile = null;
            FileOutputStream os = null;
            try {
                // Takes only the path part of the Uri, so only a file Uri maps to a real file
                // here.
                imageFile = new File(String.valueOf(Uri.parse(photoUri).getPath()));
                Uri fileSave = Uri.fromFile(imageFile);
                os = new FileOutputStream(String.valueOf(imageFile));
                // JPEG at quality 80 is written over the original file, so the unstamped photo is
                // not kept.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, os);
                os.flush();
                os.close();

                // chooseUri changes only after a successful write; on any exception it keeps its
                // old value.
                chooseUri = fileSave.toString();	// сохранения пути файла
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Closes the stream when compress or flush threw before the close above.
                try {
                    if (os != null) os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    /**
     * Builds the three text lines stamped on the photo: camera model, telephony device ID and
     * date.
     */
    public ArrayList<String> getDeviceName() {
        ArrayList<String> deviceInfo;

        //функция по взятию данных с телефона
        final TelephonyManager tm = (TelephonyManager) getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
        String tmDevice;
        try {
            // Any exception, such as a missing phone permission, falls back to a fixed text; a
            // null ID becomes the text "null" through string concatenation.
            tmDevice = "" + tm.getDeviceId();
        } catch (Exception e) {
            e.printStackTrace();
            tmDevice = "Не определено";
        }
        String model = android.os.Build.MODEL;
        // The Android ID is only logged, never stamped.
        String androidId = "" + android.provider.Settings.Secure.getString(getContentResolver(),android.provider.Settings.Secure.ANDROID_ID);
        Log.w("model", "" + model);
        Log.w("tmDevice", "" + tmDevice);
        Log.w("androidId", "" + androidId);

        deviceInfo = new ArrayList<>();

        deviceInfo.add("Камера: " + model);
        deviceInfo.add("IMEI: " + tmDevice);
        // Time and date are read through function.getStringResource with the create time and
        // create date keys.
        deviceInfo.add("Дата: " + function.getStringResource(this, Function.KEY_CREATE_TIME) + ", " + function.getStringResource(this, Function.KEY_CREATE_DATE));

        return deviceInfo;
    }

    @Override
        public void onBackPressed() {
            // The back key, the toolbar arrow and a cancelled camera all end here, returning no
            // Uri.
            setResult(Activity.RESULT_CANCELED);
            finish();
        }

        public void goOk(){
            Intent resultIntent = new Intent();
            // The caller reads the photo's Uri string under the "chooseUri" key.
            resultIntent.putExtra("chooseUri", chooseUri);
            setResult(Activity.RESULT_OK, resultIntent);
            finish();
        }


    }
