/*
 * Groups shared helpers: preference key names, blocking HTTP GET and form POST calls on OkHttp,
 * the MD5 token that signs each POST, image download, a probe of whether a JSON tag opens an
 * object or an array, and a network check. postRequest passes its parameter values to findMD5,
 * which calls md5, and adds the result as a final "token" field. Preferences are stored as strings
 * in one private file named by KEY_SETTINGS, and a missing key reads back as "false". The network
 * methods block the calling thread, so on Android they must run off the main thread.
 */
package com.sydalor.carrentvideo.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class Function {

    /*Ключи*/
    public final static String KEY_SETTINGS = "car_rentvideo_key_settings";
    public final static String KEY_CME_LOGIN = "car_rentvideo_key_cme_login";
    public final static String KEY_CME_PASSWORD = "car_rentvideo_key_cme_password";
    public final static String KEY_VERSION = "24"; //версия приложения
    public final static String KEY_IS_FIRST_START = "car_rentvideo_key_is_first_start";
    public final static String KEY_LASTNAME = "car_rentvideo_key_lastname"; //Фамилия
    public final static String KEY_NAME = "car_rentvideo_key_name"; //Имя
    public final static String KEY_IS_FIRST_REQUEST = "car_rentvideo_key_is_first_request";
    /* Ключи с названиями свойств автомобиля */
    public final static String KEY_PESONAL_CODE = "car_rentvideo_key_personal_code";
    public final static String KEY_IS_VNUTRENNII_OSMOTR = "car_rentvideo_key_is_vnutrennin_osmotr";
    public final static String KEY_IS_CARGO_AUTO = "car_rentvideo_key_is_cargo_auto";
    public final static String KEY_CAR_VIN = "car_rentvideo_key_car_vin";
    public final static String KEY_CAR_MILLEAGE = "car_rentvideo_key_car_milleage";
    public final static String KEY_DOP_INFO = "car_rentvideo_key_dop_info";
    public final static String KEY_IS_ALL_CHECKLIST = "car_rentvideo_key_is_all_checklist";
    public final static String KEY_UID_TEMPLATE_CHECKLIST = "car_rentvideo_key_uid_template_checklist";
    public final static String KEY_CREATE_TIME = "car_rentvideo_key_create_time";
    public final static String KEY_UID_WEB_REFERENCE_ID = "car_rentvideo_key_uid_web_reference_id";
    public final static String KEY_ITEMS_CURRENT_COUNT = "car_rentvideo_key_items_current_count";
    public final static String KEY_CREATE_DATE = "car_rentvideo_key_create_date";
    public final static String KEY_EVENT_ID = "car_rentvideo_key_event_id";//id
    public final static String KEY_MARK_MODEL = "car_rentvideo_key_mark_model";
    public final static String KEY_LAST_SCREEN = "car_rentvideo_key_last_screen";
    public final static String KEY_ALL_REQUESTS = "car_rentvideo_key_all_requests";
    public final static String KEY_ALL_USERS = "car_rentvideo_key_all_users";
    /*теги для категорий */
    public final static String KEY_ITEMS_DETAILS_NAMES = "car_rentvideo_key_items_details_names";
    public final static String KEY_ITEMS_DETAILS_RANDNAMES = "car_rentvideo_key_items_details_randnames";
    public final static String KEY_ITEMS_DETAILS_TYPES = "car_rentvideo_key_items_details_types";
    public final static String KEY_ITEMS_DETAILS_UIDS = "car_rentvideo_key_items_details_uids";
    public final static String KEY_ITEMS_DETAILS_SECTIONS_UIDS = "car_rentvideo_key_items_details_sections_uids";
    public final static String KEY_ITEMS_DETAILS_VALUES = "car_rentvideo_key_items_details_values";
    public final static String KEY_ITEMS_DETAILS_URIS = "car_rentvideo_key_items_details_uris";
    /*теги для видео категорий */
    public final static String KEY_ITEMS_VIDEO_URI = "car_rentvideo_key_items_video_uri";
    public final static String KEY_ITEMS_VIDEO_LINK= "car_rentvideo_key_items_video_link";
    public final static String KEY_ITEMS_VIDEO_RAND = "car_rentvideo_key_items_video_rand";

    /*Методы*/
    //По урлу возвращает тело ответа строкой
    public String getRequest(String url)
    {
        String result = "";
        //Куча основных параметров
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // A new client with 30-second connect, read and write timeouts is built for each call, so
        // nothing is shared between requests.
        builder.connectTimeout(30, TimeUnit.SECONDS);
        builder.readTimeout(30, TimeUnit.SECONDS);
        builder.writeTimeout(30, TimeUnit.SECONDS);
        OkHttpClient client = builder.build();

        //Запрос
        Request request = new Request.Builder()
                .url(toServer(url))
                .get()
                .build();
        try {
            //Ответ
            Response response = client.newCall(request).execute();
            result = response.body().string();
        } catch(Exception e)
        {
            e.printStackTrace();
            result = "Ошибка при выполнении гет запроса";

        }
        return result;
    }

    //Возвращает тело ответа строкой
    public String postRequest(String url, ArrayList<Param> params)
    {
        String result = "";

        /*Массив может быть в любом порядке, поэтому сделал сначала собирал токен */
        ArrayList<String> values = new ArrayList<>();
        for (int i=0; i<params.size(); i++)
        {
            values.add(params.get(i).value);
        }
        FormBody.Builder bodyResult = new FormBody.Builder();

        for (int i=0; i<params.size(); i++)
        {
            bodyResult.add(params.get(i).name, params.get(i).value);
            // The token is added once, after the last parameter; with an empty list the loop never
            // runs and the form has no token. Only the values feed the token, not the parameter
            // names.
            if (i == params.size()-1)
            {
                bodyResult.add("token", findMD5(values));
            }
        }

        FormBody body = bodyResult.build();

        //Куча основных параметров
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(30, TimeUnit.SECONDS);
        builder.readTimeout(30, TimeUnit.SECONDS);
        builder.writeTimeout(30, TimeUnit.SECONDS);
        OkHttpClient client = builder.build();

        //Запрос
        Request request = new Request.Builder()
                .url(toServer(url))
                .post(body)
                .build();
        try {
            //Ответ
            Response response = client.newCall(request).execute();
            result = response.body().string();
        } catch(Exception e)
        {
            e.printStackTrace();
            result = "Ошибка при выполнении пост запроса";
        }
        return result;

    }

    // With the system property carrent.server (e.g. http://127.0.0.1:8765) set, a request goes
    // there instead, with the same path and query
    private static String toServer(String url) {
        String server = System.getProperty("carrent.server");
        if (server == null) {
            return url;
        }
        URI uri = URI.create(url);
        // Only the path and query of url are kept; its scheme, host and port are replaced by
        // server, and a URL with no query gets no trailing "?". For a path /api/list and query
        // id=5 the result is server followed by "/api/list?id=5". Raw forms keep percent-escapes
        // unchanged.
        return server + uri.getRawPath() + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery());
    }

    //Генерация мд
    public String findMD5(ArrayList<String> values)
    {
        String result = "";

        /* 1. Все значения полей приводятся к строчным буквам */
        String[] lowerCaseArray = new String[values.size()];
        for (int i=0; i<values.size(); i++)
        {
            // Lower-casing and then sorting make the token independent of letter case and of
            // parameter order; for values "B" and "a" the string hashed is "ab+100500".
            lowerCaseArray[i] = values.get(i).toLowerCase();
        }

        /* 2. Все значения полей отсортировываются по алфавиту */
        Arrays.sort(lowerCaseArray);

        /* 3. Все поля приклеиваются друг к другу */
        StringBuilder sortedValues = new StringBuilder();
        for (int i=0; i<lowerCaseArray.length; i++)
        {
            sortedValues.append(lowerCaseArray[i]);
        }
        /* 4. В конец строки приклеивается +100500 */
        sortedValues.append("+100500");

        /* 5. Результат md5 функции главный токен */
        result = md5(sortedValues.toString());

        return result;
    }

    /**
     * Returns the lowercase hex MD5 of s, 32 characters for the 16-byte digest, or an empty string
     * if hashing throws. getBytes() uses the platform default charset, so non-ASCII input is
     * hashed in that encoding.
     */
    public final static String md5(final String s) {
        try {
            // Создаем MD5 Hash
            MessageDigest digest = java.security.MessageDigest
                    .getInstance("MD5");
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            // Создаем Hex String
            StringBuilder hexString = new StringBuilder();
            for (byte aMessageDigest : messageDigest)
            {
                // Masking with 0xFF turns the signed byte into 0..255, so -1 gives "ff" rather
                // than a sign-extended "ffffffff".
                String h = Integer.toHexString(0xFF & aMessageDigest);
                // Pads single-digit values, so 10 gives "0a" and each byte takes exactly two
                // characters.
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }

            return hexString.toString();

        } catch(Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Downloads and decodes the image at uri, returning null when the URL is malformed, the
     * connection fails or the data cannot be decoded; try-with-resources closes the stream in
     * every case.
     */
    public Bitmap loadImage(String uri)
    {
        Bitmap photo = null;
        try {
            URL url = new URL(uri);
            try (InputStream in = url.openConnection().getInputStream()) {
                photo = BitmapFactory.decodeStream(in);
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return photo;
    }

    //Установка параметров
    public void setStringResource(Context context,String key, String value)
    {
        SharedPreferences preferences = context.getSharedPreferences(KEY_SETTINGS, Context.MODE_PRIVATE);
        SharedPreferences.Editor localEditor = preferences.edit();
        localEditor.putString(key, value);
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a following getStringResource already sees the new value.
        localEditor.apply();
    }
    //Получение параметров
    public String getStringResource(Context context,String key)
    {
        // A missing key returns the string "false", not null, so "false" marks an unset value and
        // a stored "false" cannot be told apart from a missing key.
        return context.getSharedPreferences(KEY_SETTINGS, Context.MODE_PRIVATE).getString(key, "false");
    }

    /**
     * Scans result for the text tag and checks the character right after a full match: "{" returns
     * true, "[" returns false, and any other character lets the scan go on. It returns false when
     * no match is followed by either bracket.
     */
    public boolean searchInJson(String result, String tag)
    {
        boolean isSuccess = false;

        StringBuilder tagsValues = new StringBuilder();
        for (int i=0; i<result.length(); i++)
        {
            tagsValues.append("" + result.charAt(i));
            // The builder holds a run of characters that is still a substring of tag; once the run
            // stops being one it is emptied, dropping the character that broke it.
            if (!tag.contains(tagsValues.toString())) //если между \" не найден тег то готовимся для поиска нового
            {
                tagsValues = new StringBuilder();
            }
            // Because the run is a substring of tag, equal length means it equals tag. For the tag
            // "items": with its quotes in {"items":{}}, the run reaches the full tag at the colon,
            // the next character is "{", and the method returns true; the i+1 check keeps the
            // lookahead inside result.
            if (tagsValues.length()==tag.length() && i+1<result.length()) //если между \" найден тег то начинаем собирать данные
            {
                if (("" + result.charAt(i+1)).equalsIgnoreCase("{"))
                {
                    return true;
                }
                else
                if (("" + result.charAt(i+1)).equalsIgnoreCase("["))
                {
                    return false;
                }
            }
        }
        return isSuccess;
    }

    /*Проверка устройства на наличии интернет соединения*/
    public boolean isOnline(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active, which reads as offline; a
        // connection still being set up counts as online.
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

}
