package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the company's server (POST /api.php on all its hosts) and the time service
 * (GET /time/sync.json), for the tests and the start command. It answers from its own data in
 * stubs/stub-data.json and keeps what is sent to it. The app reaches it through the system
 * property carrent.server.
 */
public class StubServer {

    /** One request sent with send_common_data_time, with the pictures sent for it. */
    public static class Kept {
        public final Map<String, String> fields;
        public final List<Map<String, String>> details = new ArrayList<>();
        public final List<Map<String, String>> pictures = new ArrayList<>();

        Kept(Map<String, String> fields) {
            this.fields = fields;
        }
    }

    private static final Pattern DETAIL = Pattern.compile("detail\\[(\\d+)\\]\\[(\\w+)\\]");

    public volatile String version;
    public final Map<String, Kept> kept = new LinkedHashMap<>();
    private final JSONObject data;
    private final HttpServer http;

    public StubServer() throws Exception {
        data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/stub-data.json")), StandardCharsets.UTF_8));
        version = data.getString("version");
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::handle);
        http.start();
        System.out.println("[stub] company server and time service at " + address());
    }

    public String address() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        int status = 200;
        String answer;
        String what = exchange.getRequestMethod() + " " + path;
        try {
            if (path.equals("/time/sync.json")) {
                answer = new JSONObject().put("time", System.currentTimeMillis()).toString();
            } else if (path.equals("/api.php") && exchange.getRequestMethod().equals("POST")) {
                Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                what += " " + form.keySet().iterator().next();
                if (!token(form).equals(form.get("token"))) {
                    status = 500;
                    answer = "Неверный токен";
                } else {
                    answer = api(form);
                }
            } else {
                status = 404;
                answer = "Не найдено";
            }
        } catch (Exception e) {
            status = 500;
            answer = "Ошибка сервера: " + e;
        }
        System.out.println("[stub] " + what + " -> " + status + " " + (answer.length() > 200 ? answer.substring(0, 200) + "…" : answer));
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String api(Map<String, String> form) throws Exception {
        if (form.containsKey("version3")) {
            return new JSONObject().put("version", version).toString();
        }
        if (form.containsKey("IsThisKeyCodeValid")) {
            return isEmployee(form.get("KeyUser")) ? "ИСТИНА" : "ЛОЖЬ";
        }
        if (form.containsKey("GetAvto_Ocenka")) {
            JSONObject event = data.getJSONObject("events").optJSONObject(String.valueOf(form.get("ShtrihKod")));
            return event != null ? event.toString() : new JSONObject().put("VIN", "NO DATA").toString();
        }
        if (form.containsKey("GetChecklist")) {
            return checklist(form.get("is_cargo_auto"));
        }
        if (form.containsKey("send_common_data_time")) {
            if (isBlank(form.get("event_id")) || !isEmployee(form.get("employee_key"))) {
                return refuse("Не указано событие или сотрудник не найден");
            }
            Kept request = new Kept(form);
            for (Map.Entry<String, String> field : form.entrySet()) {
                Matcher m = DETAIL.matcher(field.getKey());
                if (m.matches()) {
                    int i = Integer.parseInt(m.group(1));
                    while (request.details.size() <= i) {
                        request.details.add(new LinkedHashMap<>());
                    }
                    request.details.get(i).put(m.group(2), field.getValue());
                }
            }
            String id;
            synchronized (kept) {
                id = "WR-" + (kept.size() + 1);
                kept.put(id, request);
            }
            return new JSONObject().put("Status", "ok").put("WebRefernceID", id).toString();
        }
        if (form.containsKey("loadpic")) {
            Kept request = kept.get(form.get("web_reference_id"));
            if (request == null) {
                return refuse("Заявка не найдена");
            }
            byte[] picture = Base64.getMimeDecoder().decode(String.valueOf(form.get("picture")));
            if (picture.length == 0 || ImageIO.read(new ByteArrayInputStream(picture)) == null) {
                return refuse("Фотография не получена");
            }
            Map<String, String> sent = new LinkedHashMap<>(form);
            sent.remove("picture");
            sent.put("bytes", String.valueOf(picture.length));
            request.pictures.add(sent);
            return new JSONObject().put("Status", "ok").toString();
        }
        return refuse("Неизвестный запрос");
    }

    private String checklist(String isCargoAuto) throws Exception {
        JSONObject template = data.getJSONObject("templates").getJSONObject("true".equals(isCargoAuto) ? "true" : "false");
        JSONArray values = new JSONArray();
        List<String> named = new ArrayList<>();
        JSONArray sections = template.getJSONArray("sections");
        for (int i = 0; i < sections.length(); i++) {
            JSONArray details = sections.getJSONObject(i).getJSONArray("details");
            for (int j = 0; j < details.length(); j++) {
                String type = details.getJSONObject(j).getString("value_type");
                if (!named.contains(type) && data.getJSONObject("values").has(type)) {
                    named.add(type);
                    values.put(new JSONObject().put("name", type).put("items", data.getJSONObject("values").getJSONArray(type)));
                }
            }
        }
        return new JSONObject().put("Status", "ok").put("uid_template_checklist", template.getString("uid"))
                .put("sections", sections).put("values", values).toString();
    }

    private boolean isEmployee(String code) throws Exception {
        JSONArray employees = data.getJSONArray("employees");
        for (int i = 0; i < employees.length(); i++) {
            if (employees.getString(i).equals(code)) {
                return true;
            }
        }
        return false;
    }

    private static String refuse(String comment) throws Exception {
        return new JSONObject().put("Status", "false").put("comment", comment).toString();
    }

    private static boolean isBlank(String value) {
        return value == null || value.isEmpty() || value.equals("false");
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    // The app's token: every value but the token's, lower-cased, sorted, joined, then "+100500", md5
    private static String token(Map<String, String> form) throws Exception {
        List<String> values = new ArrayList<>();
        for (Map.Entry<String, String> field : form.entrySet()) {
            if (!field.getKey().equals("token")) {
                values.add(field.getValue().toLowerCase());
            }
        }
        String[] sorted = values.toArray(new String[0]);
        Arrays.sort(sorted);
        byte[] digest = MessageDigest.getInstance("MD5").digest((String.join("", sorted) + "+100500").getBytes());
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
