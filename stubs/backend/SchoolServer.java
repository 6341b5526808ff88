/*
 * Stand-in for the school's backend server, which can't be had here. It answers every call of
 * iamm.com.ssm.url.ApiInterfaces on the JDK's HTTP server, with its state in memory, seeded from
 * seed.json beside it; each answer is computed from the request and that state. Sign-in is not
 * rebuilt: the Authorization header is taken as the token of a user of the seed data.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SchoolServer {
    private static final Gson GSON = new Gson();

    /** subjects, users, newsletters and fees (per profile id), as seeded and changed since. */
    public final JsonObject data;
    /** Newsletter reads per student profile id. */
    public final Map<String, Integer> attendance = new HashMap<>();
    /** Payment reports, as received. */
    public final List<JsonObject> reports = new ArrayList<>();
    /** Uploaded exams: profile_id, subject, file_name, and content (the bytes as ISO-8859-1). */
    public final List<Map<String, String>> exams = new ArrayList<>();
    private final Map<String, JsonObject> transactions = new HashMap<>();
    private final HttpServer http;
    private int nextId = 1000;

    /** Starts on the given port of this machine; 0 takes a free one. */
    public SchoolServer(int port) throws IOException {
        try (Reader seed = new InputStreamReader(SchoolServer.class.getResourceAsStream("/seed.json"), StandardCharsets.UTF_8)) {
            data = GSON.fromJson(seed, JsonObject.class);
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        Object answer;
        try {
            answer = answer(exchange);
        } catch (Status e) {
            status = e.code;
            answer = result("FAILED", e.getMessage());
        } catch (RuntimeException e) {
            status = 500;
            answer = result("FAILED", String.valueOf(e));
        }
        if (answer == null) {
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
            return;
        }
        boolean text = answer instanceof String;
        byte[] bytes = (text ? (String) answer : GSON.toJson(answer)).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", text ? "text/plain" : "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Object answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Matcher number = Pattern.compile("/(\\d+)").matcher(path);
        String id = number.find() ? number.group(1) : null;
        Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
        byte[] body = read(exchange.getRequestBody());
        JsonObject user = find("users", "token", exchange.getRequestHeaders().getFirst("Authorization"));
        if (user == null) {
            throw new Status(401, "Unknown token");
        }
        switch (exchange.getRequestMethod() + " " + path.replaceAll("/\\d+", "/*")) {
            case "GET /teacher/subjects":
                return subjects(user);
            case "GET /students/*/subjects":
                return subjects(student(id));
            case "GET /newsletters":
                return newsletters(user, query);
            case "GET /students/*/newsletters":
                return newsletters(student(id), query);
            case "GET /newsletters/*":
                return newsletter(id);
            case "POST /newsletters":
                return saveNewsletter(user, form(new String(body, StandardCharsets.UTF_8)));
            case "DELETE /newsletters/*":
                data.getAsJsonArray("newsletters").remove(newsletter(id));
                return result("SUCCESS", "Newsletter deleted");
            case "POST /students/*/attendance":
                int reads = attendance.merge(student(id).get("profile_id").getAsString(), 1, Integer::sum);
                return result("SUCCESS", "Attendance marked (" + reads + (reads == 1 ? " read)" : " reads)"));
            case "GET /students/*/fees":
                return data.getAsJsonObject("fees").get(student(id).get("profile_id").getAsString());
            case "POST /transactions":
                return transaction(form(new String(body, StandardCharsets.UTF_8)));
            case "POST /payments":
                return payment(GSON.fromJson(new String(body, StandardCharsets.UTF_8), JsonObject.class));
            case "POST /students/*/exams":
                return exam(student(id), exchange.getRequestHeaders().getFirst("Content-Type"), body);
            case "GET /files":
                return receipt(query.get("type"), query.get("id"));
            default:
                throw new Status(404, "No such call");
        }
    }

    private JsonObject student(String profileId) {
        JsonObject student = find("users", "profile_id", profileId);
        if (student == null) {
            throw new Status(404, "No such student");
        }
        return student;
    }

    private JsonObject newsletter(String id) {
        JsonObject newsletter = find("newsletters", "id", id);
        if (newsletter == null) {
            throw new Status(404, "No such newsletter");
        }
        return newsletter;
    }

    private JsonObject find(String list, String key, String value) {
        for (JsonElement element : data.getAsJsonArray(list)) {
            if (element.getAsJsonObject().get(key).getAsString().equals(value)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonArray subjects(JsonObject user) {
        JsonArray subjects = new JsonArray();
        for (JsonElement subject : data.getAsJsonArray("subjects")) {
            if (user.getAsJsonArray("subjects").contains(subject.getAsJsonObject().get("subject_id"))) {
                subjects.add(subject);
            }
        }
        return subjects;
    }

    /** "none" is no filter, a leading "0" marks a subject id, other text is looked for in titles; 20 a page. */
    private List<JsonElement> newsletters(JsonObject user, Map<String, String> query) {
        String search = query.getOrDefault("search", "none");
        List<JsonElement> found = new ArrayList<>();
        for (JsonElement element : data.getAsJsonArray("newsletters")) {
            JsonObject newsletter = element.getAsJsonObject();
            JsonElement subject = newsletter.get("subject_id");
            String title = newsletter.get("title").getAsString().toLowerCase(Locale.ROOT);
            if (user.getAsJsonArray("subjects").contains(subject) && (search.equals("none")
                    || (search.startsWith("0") ? subject.getAsString().equals(search.substring(1))
                    : title.contains(search.toLowerCase(Locale.ROOT))))) {
                found.add(newsletter);
            }
        }
        int from = Math.min(Integer.parseInt(query.getOrDefault("offset", "0")), found.size());
        return new ArrayList<>(found.subList(from, Math.min(from + 20, found.size())));
    }

    /** A teacher adds a newsletter ("none" as the id), or changes one, in one of the teacher's subjects. */
    private JsonObject saveNewsletter(JsonObject user, Map<String, String> fields) {
        String title = fields.getOrDefault("title", "").trim(), link = fields.getOrDefault("link", "").trim();
        String subject = fields.getOrDefault("subject_id", "");
        if (!user.get("teacher").getAsBoolean() || title.isEmpty() || link.isEmpty()
                || !user.getAsJsonArray("subjects").contains(GSON.toJsonTree(subject))) {
            return result("FAILED", "A teacher's newsletter needs a title, a link and one of the teacher's subjects");
        }
        JsonObject newsletter;
        if ("none".equals(fields.get("id"))) {
            newsletter = new JsonObject();
            newsletter.addProperty("id", String.valueOf(nextId++));
            newsletter.addProperty("date", today());
            data.getAsJsonArray("newsletters").add(newsletter);
        } else {
            newsletter = newsletter(fields.get("id"));
        }
        newsletter.addProperty("title", title);
        newsletter.addProperty("subject_id", subject);
        newsletter.addProperty("link", link);
        return result("SUCCESS", "Newsletter saved");
    }

    /** Issues a transaction id for a student's payment of a positive amount. */
    private JsonObject transaction(Map<String, String> fields) {
        JsonObject student = student(fields.get("id"));
        double amount;
        try {
            amount = Double.parseDouble(fields.get("amount"));
        } catch (RuntimeException e) {
            amount = 0;
        }
        if (!(amount > 0)) {
            return result("FAILED", "The amount must be a positive number");
        }
        JsonObject transaction = result("SUCCESS", "Transaction issued");
        transaction.addProperty("transaction_id", "TXN" + nextId++);
        transaction.addProperty("amount", fields.get("amount"));
        transaction.addProperty("email", student.get("email").getAsString());
        transaction.addProperty("phone_number", student.get("phone").getAsString());
        transaction.addProperty("reference_id", "REF" + student.get("profile_id").getAsString());
        transaction.addProperty("profile_id", student.get("profile_id").getAsString());
        transactions.put(transaction.get("transaction_id").getAsString(), transaction);
        return transaction;
    }

    /**
     * Stores a gateway's answer that the app passes on. One for an issued transaction is taken;
     * when it says paid (status 0300), the payment joins that student's fee record.
     */
    private JsonObject payment(JsonObject report) {
        if (report.has("nameValuePairs")) {
            // the app sends an org.json JSONObject through Gson, which wraps its fields so
            report = report.getAsJsonObject("nameValuePairs");
        }
        reports.add(report);
        JsonElement id = report.get("MerchantTransactionIdentifier");
        JsonObject transaction = id == null ? null : transactions.get(id.getAsString());
        if (transaction == null) {
            return result("FAILED", "No such transaction");
        }
        JsonElement code = report.get("StatusCode");
        if (code != null && code.getAsString().equals("0300")) {
            transactions.remove(id.getAsString());
            JsonObject fees = data.getAsJsonObject("fees").getAsJsonObject(transaction.get("profile_id").getAsString());
            if (fees == null) {
                return result("FAILED", "No fee record");
            }
            JsonObject paid = new JsonObject();
            paid.addProperty("id", nextId++);
            paid.addProperty("amount", transaction.get("amount").getAsDouble());
            paid.addProperty("date", today());
            fees.getAsJsonArray("payments").add(paid);
            return result("SUCCESS", "Payment recorded");
        }
        return result("SUCCESS", "Report stored");
    }

    /** Takes a multipart exam upload: the file as part "exam", and part "subject". */
    private JsonObject exam(JsonObject student, String contentType, byte[] body) {
        Map<String, String> exam = new HashMap<>();
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String boundary = "--" + contentType.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
        for (String part : text.split(Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("\\bname=\"([^\"]*)\"").matcher(split < 0 ? "" : part.substring(0, split));
            if (!name.find()) {
                continue;
            }
            String content = part.substring(split + 4, part.length() - 2);
            Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(part.substring(0, split));
            if (name.group(1).equals("exam") && file.find()) {
                exam.put("file_name", file.group(1));
                exam.put("content", content);
            } else if (name.group(1).equals("subject")) {
                exam.put("subject", new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8).trim());
            }
        }
        if (exam.get("content") == null || exam.getOrDefault("subject", "").isEmpty()) {
            return result("FAILED", "An exam needs its file and its subject");
        }
        exam.put("profile_id", student.get("profile_id").getAsString());
        exams.add(exam);
        return result("SUCCESS", "Exam uploaded");
    }

    /** A fee receipt, made from the payment record of that id. */
    private String receipt(String type, String id) {
        for (Map.Entry<String, JsonElement> fees : data.getAsJsonObject("fees").entrySet()) {
            for (JsonElement payment : fees.getValue().getAsJsonObject().getAsJsonArray("payments")) {
                JsonObject paid = payment.getAsJsonObject();
                if ("Fee Receipt".equals(type) && paid.get("id").getAsString().equals(id)) {
                    JsonObject student = student(fees.getKey());
                    return "Fee Receipt\nReceipt no: " + id + "\nStudent: " + student.get("name").getAsString()
                            + " (" + fees.getKey() + ")\nAmount: " + paid.get("amount").getAsDouble()
                            + "\nDate: " + paid.get("date").getAsString() + "\n";
                }
            }
        }
        throw new Status(404, "No such file");
    }

    private static JsonObject result(String success, String message) {
        JsonObject result = new JsonObject();
        result.addProperty("success", success);
        result.addProperty("message", message);
        return result;
    }

    private static String today() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    private static Map<String, String> form(String encoded) throws IOException {
        Map<String, String> fields = new HashMap<>();
        for (String pair : encoded == null || encoded.isEmpty() ? new String[0] : encoded.split("&")) {
            String[] nameValue = pair.split("=", 2);
            fields.put(URLDecoder.decode(nameValue[0], "UTF-8"), nameValue.length < 2 ? "" : URLDecoder.decode(nameValue[1], "UTF-8"));
        }
        return fields;
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static class Status extends RuntimeException {
        final int code;

        Status(int code, String message) {
            super(message);
            this.code = code;
        }
    }
}
