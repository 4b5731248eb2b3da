/*
 * Stand-in for the app's backend, which can't be had: a small HTTP server on a free loopback port
 * (the JDK's com.sun.net.httpserver). It keeps its state in memory, seeded from data.json beside
 * it, and computes each answer from that state and the request. It also serves the Realtime
 * Database's REST shape (GET /<path>.json) for the database stand-in.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public final class StubServer {
    private final Path folder;
    private final JsonObject state;
    private HttpServer server;

    /** A server seeded from stubs/server/data.json of the project in the working directory. */
    public StubServer() throws IOException {
        this.folder = Paths.get("stubs", "server");
        this.state = JsonParser.parseString(
                new String(Files.readAllBytes(folder.resolve("data.json")), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /** Starts on a free loopback port and returns the base address, e.g. http://127.0.0.1:40123. */
    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
        return baseUrl();
    }

    public void stop() {
        server.stop(0);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://" + server.getAddress().getHostString() + ":" + port();
    }

    /** The live state; tests change it to shape the next answers. */
    public JsonObject state() {
        return state;
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            // Every method on a path ending in .json only reads the seeded "database" tree here,
            // and the query string is never looked at. The Realtime Database REST API writes on
            // PUT, PATCH, POST and DELETE, and it honours query parameters such as shallow,
            // orderBy, limitToFirst and print.
            if (path.endsWith(".json")) {
                send(exchange, 200, database(path.substring(0, path.length() - ".json".length())));
            } else if (path.startsWith("/profile/")) {
                profile(exchange, path.substring("/profile/".length()));
            } else if (path.equals("/artwork")) {
                artwork(exchange);
            } else if (path.equals("/login")) {
                login(exchange, body(exchange));
            } else if (path.equals("/account")) {
                account(exchange);
            } else if (path.equals("/security-questions")) {
                securityQuestions(exchange);
            } else if (path.equals("/security-answers")) {
                securityAnswers(exchange, body(exchange));
            } else if (path.equals("/fingerprint")) {
                fingerprint(exchange, body(exchange));
            } else if (path.startsWith("/fx-order/")) {
                fxOrder(exchange, path.substring("/fx-order/".length()));
            } else if (path.equals("/branches")) {
                branches(exchange, exchange.getRequestURI().getQuery());
            } else if (path.startsWith("/beneficiaries")) {
                beneficiaries(exchange, path);
            } else if (path.startsWith("/quick-beneficiary/")) {
                quickBeneficiary(exchange, path.substring("/quick-beneficiary/".length()));
            } else if (path.startsWith("/place-orders")) {
                placeOrders(exchange, path);
            } else if (path.equals("/referral/link")) {
                referralLink(exchange);
            } else if (path.startsWith("/referral/info/")) {
                referralInfo(exchange, path.substring("/referral/info/".length()));
            } else if (path.equals("/insurance")) {
                insurance(exchange, null);
            } else if (path.equals("/insurance/optin")) {
                insurance(exchange, body(exchange));
            } else if (path.matches("/remit/(source-of-income|coupons|default|exchange-rate|pricing-breakup|place-order|submit)")) {
                remit(exchange, path);
            } else if (path.equals("/events")) {
                event(exchange, body(exchange));
            } else if (path.startsWith("/transactions/")) {
                transactions(exchange, path.substring("/transactions/".length()));
            } else if (path.equals("/remit/status") || path.equals("/remit/application-status")) {
                remittanceStatus(exchange, body(exchange));
            } else if (path.equals("/remit/receipt")) {
                remittanceReceipt(exchange, body(exchange));
            } else if (path.equals("/fxorder/status")) {
                fxOrderStatus(exchange, body(exchange));
            } else if (path.equals("/fxorder/receipt")) {
                fxOrderReceipt(exchange, body(exchange));
            } else if (path.equals("/documents/collection")) {
                collectionDocuments(exchange, body(exchange));
            } else if (path.equals("/documents/duplicate")) {
                duplicateDocument(exchange, body(exchange));
            } else if (path.equals("/config/payment")) {
                send(exchange, 200, success(state.getAsJsonObject("paymentConfig")));
            } else if (path.equals("/kiosk/pay")) {
                kioskPay(exchange, body(exchange));
            } else if (path.matches("/(help|terms|register|link|cancellation|rating)")) {
                page(exchange, path.substring(1));
            } else if (path.startsWith("/payment/")) {
                page(exchange, "Payment " + path.substring("/payment/".length())
                        + ": the payment gateway is not available here; nothing is paid");
            } else if (path.startsWith("/images/")) {
                image(exchange, path.substring("/images/".length()));
            } else {
                send(exchange, 404, failure("Not found: " + path));
            }
        } catch (RuntimeException e) {
            send(exchange, 500, failure(String.valueOf(e)));
        }
    }

    /** The database tree under the path ("" or "/" is the root), or null where there is none. */
    private JsonElement database(String path) {
        JsonElement node = state.get("database");
        for (String key : path.split("/")) {
            if (key.isEmpty()) {
                continue;
            }
            node = node != null && node.isJsonObject() ? node.getAsJsonObject().get(key) : null;
        }
        return node == null ? JsonNull.INSTANCE : node;
    }

    private void profile(HttpExchange exchange, String id) throws IOException {
        JsonElement profile = state.getAsJsonObject("profiles").get(id);
        if (profile == null) {
            send(exchange, 404, failure("No profile " + id));
        } else {
            send(exchange, 200, success(profile));
        }
    }

    /** The active artwork, each with the address of its image on this server. */
    private void artwork(HttpExchange exchange) throws IOException {
        JsonArray list = new JsonArray();
        for (JsonElement item : state.getAsJsonArray("artwork")) {
            JsonObject artwork = item.getAsJsonObject();
            if (artwork.get("active").getAsBoolean()) {
                JsonObject model = new JsonObject();
                model.addProperty("imageUrl", baseUrl() + "/images/" + artwork.get("image").getAsString());
                list.add(model);
            }
        }
        JsonObject data = new JsonObject();
        data.add("artwork", list);
        send(exchange, 200, success(data));
    }

    /**
     * Checks the civil ID and password against the users; a match gets a new token and the
     * user's profile (the tenant profile with the user's own fields).
     */
    private void login(HttpExchange exchange, JsonObject request) throws IOException {
        String civilId = request.has("civilId") ? request.get("civilId").getAsString() : "";
        if (civilId.isEmpty()) {
            send(exchange, 400, failure("Please enter your civil ID"));
            return;
        }
        JsonObject user = state.getAsJsonObject("users").getAsJsonObject(civilId);
        if (user == null) {
            send(exchange, 401, failure("No customer is registered with civil ID " + civilId));
            return;
        }
        if (!user.get("password").getAsString().equals(request.get("password").getAsString())) {
            send(exchange, 401, failure("The password is not correct"));
            return;
        }
        String token = UUID.randomUUID().toString();
        state.getAsJsonObject("tokens").addProperty(token, civilId);
        JsonObject data = new JsonObject();
        data.addProperty("token", token);
        data.add("profile", profileOf(user));
        send(exchange, 200, success(data));
    }

    /** The user's profile: the tenant profile with the user's own fields. */
    private JsonObject profileOf(JsonObject user) {
        JsonObject profile = state.getAsJsonObject("profiles").getAsJsonObject(user.get("profileId").getAsString()).deepCopy();
        for (String key : user.getAsJsonObject("profile").keySet()) {
            profile.add(key, user.getAsJsonObject("profile").get(key));
        }
        return profile;
    }

    /** The user whose token the request carries ("Authorization: Bearer <token>"), or null. */
    private JsonObject userOf(HttpExchange exchange) {
        String civilId = civilIdOf(exchange);
        return civilId == null ? null : state.getAsJsonObject("users").getAsJsonObject(civilId);
    }

    /** The logged-in user's profile, as the log-in reply holds it. */
    private void account(HttpExchange exchange) throws IOException {
        JsonObject user = userOf(exchange);
        if (user == null) {
            send(exchange, 401, failure("Please log in again"));
        } else {
            send(exchange, 200, success(profileOf(user)));
        }
    }

    /**
     * The user's security questions: the ones answered, in the order set, or else the first five
     * of the list to choose from; "email" tells whether the user gave an e-mail address.
     */
    private void securityQuestions(HttpExchange exchange) throws IOException {
        JsonObject user = userOf(exchange);
        if (user == null) {
            send(exchange, 401, failure("Please log in again"));
            return;
        }
        JsonArray questions = new JsonArray();
        JsonObject answers = user.has("securityAnswers") ? user.getAsJsonObject("securityAnswers") : new JsonObject();
        for (JsonElement item : state.getAsJsonArray("securityQuestions")) {
            String id = item.getAsJsonObject().get("questId").getAsString();
            if (answers.size() == 0 ? questions.size() < 5 : answers.has(id)) {
                questions.add(item);
            }
        }
        JsonObject data = new JsonObject();
        data.add("questions", questions);
        data.addProperty("email", user.has("email") && !user.get("email").getAsString().isEmpty());
        send(exchange, 200, success(data));
    }

    /**
     * POST checks the answers against the ones set ("questionSet": the log-in security check; three
     * wrong tries lock the account) or else sets them (registration, "partial" or full); PUT
     * replaces the answers set. Each needs an answer to every question.
     */
    private void securityAnswers(HttpExchange exchange, JsonObject request) throws IOException {
        JsonObject user = userOf(exchange);
        if (user == null) {
            send(exchange, 401, failure("Please log in again"));
            return;
        }
        JsonObject given = new JsonObject();
        for (JsonElement item : request.getAsJsonArray("answers")) {
            JsonElement answer = item.getAsJsonObject().get("answer");
            if (answer != null && !answer.isJsonNull() && !answer.getAsString().trim().isEmpty()) {
                given.addProperty(item.getAsJsonObject().get("questionSrNo").getAsString(), answer.getAsString().trim());
            }
        }
        if (given.size() < 5) {
            send(exchange, 400, failure("Please answer every question"));
            return;
        }
        JsonObject data = new JsonObject();
        boolean check = exchange.getRequestMethod().equals("POST") && request.get("questionSet").getAsBoolean();
        if (check) {
            if (user.has("locked") && user.get("locked").getAsBoolean()) {
                send(exchange, 403, locked());
                return;
            }
            String wrong = wrongAnswer(user.getAsJsonObject("securityAnswers"), given);
            if (wrong != null) {
                int tries = (user.has("securityTries") ? user.get("securityTries").getAsInt() : 0) + 1;
                user.addProperty("securityTries", tries);
                if (tries >= 3) {
                    user.addProperty("locked", true);
                }
                send(exchange, 403, tries >= 3 ? locked() : failure("The answer to \"" + wrong + "\" is not correct"));
                return;
            }
            user.addProperty("securityTries", 0);
            data.addProperty("verified", true);
        } else {
            user.add("securityAnswers", given);
            user.getAsJsonObject("profile").addProperty("securityQuestionSet", true);
            if (exchange.getRequestMethod().equals("POST")) {
                user.addProperty("registration", request.get("partial").getAsBoolean() ? "partial" : "full");
            }
            data.addProperty("securityQuestionSet", true);
        }
        send(exchange, 200, success(data));
    }

    /** The text of the first question answered otherwise than set (case aside), or null. */
    private String wrongAnswer(JsonObject set, JsonObject given) {
        for (JsonElement item : state.getAsJsonArray("securityQuestions")) {
            String id = item.getAsJsonObject().get("questId").getAsString();
            if (set.has(id) && (!given.has(id) || !set.get(id).getAsString().equalsIgnoreCase(given.get(id).getAsString()))) {
                return item.getAsJsonObject().get("question").getAsString();
            }
        }
        return null;
    }

    private static JsonObject locked() {
        return failure("Your account is locked after three wrong answers", "USER_LOGIN_ATTEMPT_EXCEEDED");
    }

    /** Links or unlinks the user's fingerprint log-in and answers the state kept. */
    private void fingerprint(HttpExchange exchange, JsonObject request) throws IOException {
        JsonObject user = userOf(exchange);
        if (user == null) {
            send(exchange, 401, failure("Please log in again"));
            return;
        }
        user.addProperty("fingerprintLinked", request.get("linked").getAsBoolean());
        JsonObject data = new JsonObject();
        data.addProperty("linked", user.get("fingerprintLinked").getAsBoolean());
        send(exchange, 200, success(data));
    }

    /** The places of the type the query names (type=branch or type=kiosk), as "branches". */
    private void branches(HttpExchange exchange, String query) throws IOException {
        String type = query != null && query.startsWith("type=") ? query.substring("type=".length()) : "";
        if (!type.equals("branch") && !type.equals("kiosk")) {
            send(exchange, 400, failure("Unknown place type: " + type));
            return;
        }
        JsonArray list = new JsonArray();
        for (JsonElement item : state.getAsJsonArray("branches")) {
            JsonObject place = item.getAsJsonObject();
            if (place.get("type").getAsString().equals(type)) {
                list.add(place);
            }
        }
        JsonObject data = new JsonObject();
        data.add("branches", list);
        send(exchange, 200, success(data));
    }

    /**
     * The logged-in user's beneficiaries: the list (only the active ones with activeOnly=true),
     * the favourite mark, enabling and disabling, the name edit, the check before an action, and
     * the earlier remittances to a relationship that can be repeated.
     */
    private void beneficiaries(HttpExchange exchange, String path) throws IOException {
        JsonObject user = userOf(exchange);
        if (user == null) {
            send(exchange, 401, failure("Please log in again"));
            return;
        }
        JsonArray list = user.getAsJsonArray("beneficiaries");
        if (path.equals("/beneficiaries")) {
            boolean activeOnly = "activeOnly=true".equals(exchange.getRequestURI().getQuery());
            JsonArray rows = new JsonArray();
            for (JsonElement row : list) {
                if (!activeOnly || "Y".equals(text(row.getAsJsonObject(), "isActive"))) {
                    rows.add(row);
                }
            }
            send(exchange, 200, success(rows));
            return;
        }
        if (path.startsWith("/beneficiaries/relations/") && path.endsWith("/remittances")) {
            String relation = path.substring("/beneficiaries/relations/".length(), path.length() - "/remittances".length());
            JsonArray rows = new JsonArray();
            for (JsonObject remittance : records(exchange, "remittances")) {
                if (relation.equals(text(remittance, "beneficiaryRelationShipSeqId"))) {
                    rows.add(remittance);
                }
            }
            send(exchange, 200, success(rows));
            return;
        }
        JsonObject request = body(exchange);
        if (path.equals("/beneficiaries/verify")) {
            String action = text(request, "action");
            if (!"remit".equals(action) && !"bene_update".equals(action)) {
                send(exchange, 400, failure("Unknown action " + action));
            } else if ("remit".equals(action) && !user.get("remitAllowed").getAsBoolean()) {
                send(exchange, 403, failure("Sending money is blocked for your account. Please visit a branch."));
            } else {
                send(exchange, 200, success(new JsonArray()));
            }
            return;
        }
        JsonObject bene = beneficiary(user, "beneficaryMasterSeqId", text(request, "beneficaryMasterSeqId"));
        if (bene == null) {
            send(exchange, 404, failure("No beneficiary " + text(request, "beneficaryMasterSeqId")));
        } else if (path.equals("/beneficiaries/favourite")) {
            bene.addProperty("isMyFavouriteBene", "Y".equals(text(request, "favourite")) ? "Y" : "N");
            send(exchange, 200, success(bene));
        } else if (path.equals("/beneficiaries/status")) {
            String status = text(request, "status");
            if (!"ENABLE".equals(status) && !"DISABLE".equals(status)) {
                send(exchange, 400, failure("Unknown status " + status));
                return;
            }
            bene.addProperty("isActive", "ENABLE".equals(status) ? "Y" : "D");
            bene.addProperty("statusRemark", text(request, "remark"));
            JsonObject reply = success(bene);
            reply.addProperty("status", "VERIFY_SUCCESS");
            send(exchange, 200, reply);
        } else if (path.equals("/beneficiaries/update")) {
            String name = text(request, "benificaryName").trim();
            if (!bene.get("beneNameEdit").getAsBoolean() || bene.get("isDisableEditBene").getAsBoolean()) {
                send(exchange, 403, failure("This beneficiary's name can't be changed"));
            } else if (name.isEmpty()) {
                send(exchange, 400, failure("Please enter the beneficiary's name"));
            } else {
                bene.addProperty("benificaryName", name);
                send(exchange, 200, success(bene));
            }
        } else {
            send(exchange, 404, failure("Not found: " + path));
        }
    }

    /**
     * The beneficiary the logged-in user is adding in quick steps: its overview (one label and
     * value per detail entered, in the order of "quickBeneficiaryFields"), and its submission,
     * which adds it to the user's beneficiaries as a new active one.
     */
    private void quickBeneficiary(HttpExchange exchange, String step) throws IOException {
        JsonObject user = userOf(exchange);
        if (user == null) {
            send(exchange, 401, failure("Please log in again"));
            return;
        }
        JsonObject draft = user.has("quickBeneficiary") ? user.getAsJsonObject("quickBeneficiary") : null;
        if (draft == null) {
            send(exchange, 404, failure("No beneficiary is being added"));
        } else if (step.equals("overview")) {
            JsonArray rows = new JsonArray();
            for (JsonElement field : state.getAsJsonArray("quickBeneficiaryFields")) {
                String key = field.getAsJsonObject().get("key").getAsString();
                if (!text(draft, key).isEmpty()) {
                    JsonObject row = new JsonObject();
                    row.addProperty("label", field.getAsJsonObject().get("label").getAsString());
                    row.addProperty("value", text(draft, key));
                    rows.add(row);
                }
            }
            send(exchange, 200, success(rows));
        } else if (step.equals("submit")) {
            JsonArray list = user.getAsJsonArray("beneficiaries");
            long next = 1;
            for (JsonElement row : list) {
                next = Math.max(next, row.getAsJsonObject().get("idNo").getAsLong() + 1);
            }
            JsonObject bene = draft.deepCopy();
            bene.addProperty("idNo", String.valueOf(next));
            bene.addProperty("beneficaryMasterSeqId", String.valueOf(next + 1000));
            bene.addProperty("beneficiaryRelationShipSeqId", String.valueOf(next + 5000));
            bene.addProperty("isActive", "Y");
            bene.addProperty("isMyFavouriteBene", "N");
            bene.addProperty("beneNameEdit", true);
            bene.addProperty("isDisableEditBene", false);
            bene.addProperty("createdDate", String.valueOf(System.currentTimeMillis()));
            list.add(bene);
            user.remove("quickBeneficiary");
            send(exchange, 200, success(bene));
        } else {
            send(exchange, 404, failure("Not found: " + step));
        }
    }

    /** Keeps an analytics event; the events are listed in the state under "events". */
    private void event(HttpExchange exchange, JsonObject event) throws IOException {
        state.getAsJsonArray("events").add(event);
        send(exchange, 200, success(new JsonObject()));
    }

    /** Foreign-currency orders (FxOrders), for the customer whose token the request carries. */
    private void fxOrder(HttpExchange exchange, String path) throws IOException {
        String customer = civilIdOf(exchange);
        if (customer == null) {
            send(exchange, 401, failure("Please log in again"));
            return;
        }
        JsonObject reply = new FxOrders(state, baseUrl())
                .handle(customer, exchange.getRequestMethod(), path, body(exchange));
        send(exchange, reply.has("data") ? 200 : 400, reply);
    }

    /** Rate alerts (PlaceOrders), for the user whose token the request carries. */
    private void placeOrders(HttpExchange exchange, String path) throws IOException {
        String customer = civilIdOf(exchange);
        if (customer == null) {
            send(exchange, 401, failure("Please log in again"));
            return;
        }
        JsonObject reply = new PlaceOrders(state).handle(customer,
                state.getAsJsonObject("users").getAsJsonObject(customer), exchange.getRequestMethod(), path, body(exchange));
        send(exchange, reply.has("data") ? 200 : 400, reply);
    }

    /**
     * The logged-in user's referral link: a dynamic link to the invite page with the user as
     * sender and the user's link id (made on first use and kept in "referrals").
     */
    private void referralLink(HttpExchange exchange) throws IOException {
        String civilId = civilIdOf(exchange);
        if (civilId == null) {
            send(exchange, 401, failure("Please log in again"));
            return;
        }
        JsonObject referrals = state.getAsJsonObject("referrals");
        String linkId = null;
        for (String id : referrals.keySet()) {
            if (referrals.get(id).getAsString().equals(civilId)) {
                linkId = id;
            }
        }
        if (linkId == null) {
            linkId = "L-" + UUID.randomUUID().toString().substring(0, 8);
            referrals.addProperty(linkId, civilId);
        }
        String customerId = customerId(state.getAsJsonObject("users").getAsJsonObject(civilId));
        String deepLink = baseUrl() + "/invite?senderId=" + customerId + "&linkId=" + linkId;
        JsonObject data = new JsonObject();
        data.addProperty("link", baseUrl() + "/l?link=" + URLEncoder.encode(deepLink, StandardCharsets.UTF_8));
        send(exchange, 200, success(data));
    }

    /**
     * Who sent the referral link: the sender's name where the profile holds one, for whoever opened
     * it (no log-in needed).
     */
    private void referralInfo(HttpExchange exchange, String linkId) throws IOException {
        JsonElement civilId = state.getAsJsonObject("referrals").get(linkId);
        if (civilId == null) {
            send(exchange, 404, failure("This referral link is not valid"));
            return;
        }
        JsonObject profile = state.getAsJsonObject("users").getAsJsonObject(civilId.getAsString()).getAsJsonObject("profile");
        JsonObject data = new JsonObject();
        if (profile.has("firstName") && profile.has("lastName")) {
            data.addProperty("customerName", profile.get("firstName").getAsString() + " " + profile.get("lastName").getAsString());
        }
        send(exchange, 200, success(data));
    }

    /**
     * The logged-in user's insurance policy from "insurance"; with a request body, its "optin"
     * (the user's answer to the insurance offer) is stored first.
     */
    private void insurance(HttpExchange exchange, JsonObject request) throws IOException {
        String civilId = civilIdOf(exchange);
        JsonObject policy = civilId == null ? null : state.getAsJsonObject("insurance").getAsJsonObject(civilId);
        if (civilId == null) {
            send(exchange, 401, failure("Please log in again"));
        } else if (policy == null) {
            send(exchange, 404, failure("You have no insurance policy"));
        } else {
            if (request != null && request.has("optin")) {
                policy.addProperty("optin", request.get("optin").getAsString());
            }
            send(exchange, 200, success(policy));
        }
    }

    /** The civil ID of the user whose token the request carries, or null. */
    private String civilIdOf(HttpExchange exchange) {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        JsonElement civilId = header == null || !header.startsWith("Bearer ") ? null
                : state.getAsJsonObject("tokens").get(header.substring("Bearer ".length()));
        return civilId == null ? null : civilId.getAsString();
    }

    /** Remittances, for the customer whose token the request carries. */
    private void remit(HttpExchange exchange, String path) throws IOException {
        String customer = civilIdOf(exchange);
        if (customer == null) {
            send(exchange, 401, failure("Please log in again"));
            return;
        }
        JsonObject reply = new Remittances(state, baseUrl())
                .handle(customer, path, exchange.getRequestURI().getQuery(), body(exchange));
        send(exchange, 200, reply);
    }

    /** The app's web pages that this version holds no screen for: a plain page with the name. */
    private void page(HttpExchange exchange, String name) throws IOException {
        send(exchange, 200, "text/html", ("<html><body><h1>" + name + "</h1></body></html>").getBytes(StandardCharsets.UTF_8));
    }

    /** The customer ID of the session token in the Authorization header, or null. */
    private String customerId(HttpExchange exchange) {
        JsonObject user = userOf(exchange);
        return user == null ? null : customerId(user);
    }

    /** The customer ID in the user's profile, which the remittances and currency orders carry. */
    static String customerId(JsonObject user) {
        return user.getAsJsonObject("profile").get("customerId").getAsString();
    }

    /** The user's beneficiary whose field (idNo, beneficiaryRelationShipSeqId, ...) has the value, or null. */
    static JsonObject beneficiary(JsonObject user, String field, String value) {
        if (user.has("beneficiaries")) {
            for (JsonElement row : user.getAsJsonArray("beneficiaries")) {
                if (value.equals(text(row.getAsJsonObject(), field))) {
                    return row.getAsJsonObject();
                }
            }
        }
        return null;
    }

    /** An amount in Omani rials, three decimals. */
    static String money(BigDecimal amount) {
        return amount.setScale(3, RoundingMode.HALF_UP).toPlainString();
    }

    /** The value of the key as text, or "" where it is missing or null. */
    static String text(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    /** The session's records of a list in the state (remittances or fxOrders), or null without a session. */
    private List<JsonObject> records(HttpExchange exchange, String list) throws IOException {
        String customer = customerId(exchange);
        if (customer == null) {
            send(exchange, 401, failure("Your session has expired. Please log in again."));
            return null;
        }
        List<JsonObject> records = new ArrayList<>();
        for (JsonElement item : state.getAsJsonArray(list)) {
            if (customer.equals(text(item.getAsJsonObject(), "customerId"))) {
                records.add(item.getAsJsonObject());
            }
        }
        return records;
    }

    /** The user's words for a payment gateway category. */
    private static String statusText(String category) {
        switch (category) {
            case "NEW_APPLICATION":
                return "Awaiting payment";
            case "CAPTURED":
            case "APPROVED":
                return "Paid";
            case "PENDING":
            case "INITIATED":
            case "HOST_TIMEOUT":
                return "In process";
            default:
                return "Failed";
        }
    }

    /** A remittance as the app lists it: the record without the server's own fields, with its status text. */
    private static JsonObject listed(JsonObject record) {
        JsonObject dto = record.deepCopy();
        for (String key : new String[]{"customerId", "category", "documents", "promotion", "additionalMessage"}) {
            dto.remove(key);
        }
        dto.addProperty("transactionStatusDesc", statusText(text(record, "category")));
        return dto;
    }

    /**
     * One history list of the session's customer, newest first: "history" the remittances, "online"
     * the online applications, "remittance" the pay-at-branch ones, "enet" the bank-transfer ones.
     */
    private void transactions(HttpExchange exchange, String list) throws IOException {
        String kind = list.equals("history") ? "REMITTANCE" : list.equals("online") ? "ONLINE"
                : list.equals("remittance") ? "BRANCH" : list.equals("enet") ? "ENET" : null;
        if (kind == null) {
            send(exchange, 404, failure("No list " + list));
            return;
        }
        List<JsonObject> records = records(exchange, "remittances");
        if (records == null) {
            return;
        }
        records.sort((a, b) -> text(b, "documentDate").compareTo(text(a, "documentDate")));
        JsonArray items = new JsonArray();
        for (JsonObject record : records) {
            if (kind.equals(text(record, "kind"))) {
                items.add(listed(record));
            }
        }
        JsonObject data = new JsonObject();
        data.add("transactions", items);
        send(exchange, 200, success(data));
    }

    /** The session's record of the list whose fields have the request's values, or null after a failure reply. */
    private JsonObject find(HttpExchange exchange, String list, String... fieldsAndValues) throws IOException {
        List<JsonObject> records = records(exchange, list);
        if (records == null) {
            return null;
        }
        for (JsonObject record : records) {
            boolean match = true;
            for (int i = 0; i < fieldsAndValues.length; i += 2) {
                match &= text(record, fieldsAndValues[i]).equals(fieldsAndValues[i + 1]);
            }
            if (match) {
                return record;
            }
        }
        send(exchange, 404, failure("No transaction " + String.join(" ", fieldsAndValues)));
        return null;
    }

    private static JsonObject responseCode(JsonObject record) {
        JsonObject code = new JsonObject();
        for (String key : new String[]{"category", "almullaErrorCode", "pgReferenceId", "pgTransId"}) {
            code.addProperty(key, text(record, key));
        }
        return code;
    }

    /**
     * The status of a remittance or application: an unpaid application is NEW_APPLICATION_SUCCESS;
     * otherwise the gateway's result, with the high-value note above the limit in the state.
     */
    private void remittanceStatus(HttpExchange exchange, JsonObject request) throws IOException {
        JsonObject record = find(exchange, "remittances", "documentNumber", text(request, "documentNumber"),
                "documentFinanceYear", text(request, "financeYear"));
        if (record == null) {
            return;
        }
        JsonObject data = new JsonObject();
        if (text(record, "category").equals("NEW_APPLICATION")) {
            data.addProperty("status", "NEW_APPLICATION_SUCCESS");
        }
        data.addProperty("netAmount", text(record, "localTrnxAmount"));
        data.addProperty("transactionReference", text(record, "trnxIdNumber"));
        data.addProperty("receiptNumber", text(record, "receiptNumber"));
        data.addProperty("beneName", text(record, "beneficaryName"));
        data.add("responseCodeDetail", responseCode(record));
        data.add("transactionHistroyDTO", listed(record));
        data.add("promotionDto", record.has("promotion") ? record.get("promotion") : JsonNull.INSTANCE);
        data.addProperty("booWesternUnion", record.has("mtcnNumber"));
        data.add("additionalMessage", record.has("additionalMessage") ? record.get("additionalMessage") : new JsonArray());
        double limit = state.get("highValueLimit").getAsDouble();
        if (Double.parseDouble(text(record, "localTrnxAmount")) >= limit) {
            data.addProperty("highValueTrnxMessage", "Transfers of " + limit + " OMR or more are checked by our"
                    + " compliance team before they are paid.");
        }
        send(exchange, 200, success(data));
    }

    /** The receipt PDF of a remittance. */
    private void remittanceReceipt(HttpExchange exchange, JsonObject request) throws IOException {
        JsonObject record = find(exchange, "remittances", "documentNumber", text(request, "documentNumber"),
                "documentFinanceYear", text(request, "financeYear"));
        if (record != null) {
            sendPdf(exchange, receiptLines("Remittance receipt", record));
        }
    }

    private static List<String> receiptLines(String title, JsonObject record) {
        List<String> lines = new ArrayList<>();
        lines.add(title);
        lines.add("Document: " + text(record, "documentFinanceYear") + "/" + text(record, "documentNumber"));
        lines.add("Date: " + text(record, "documentDate"));
        lines.add("Beneficiary: " + text(record, "beneficaryName") + ", " + text(record, "bankName"));
        lines.add("Amount paid: " + text(record, "localTrnxAmount") + " OMR");
        lines.add("Amount received: " + text(record, "foreignTrnxAmount") + " " + text(record, "currencyQuoteName"));
        lines.add("Reference: " + text(record, "trnxIdNumber"));
        lines.add("Status: " + statusText(text(record, "category")));
        return lines;
    }

    /**
     * The status of a foreign-currency order ("fxOrders": the gateway's result, INITIATED until it
     * is paid), with its receipt number "finYear/number" and delivery.
     */
    private void fxOrderStatus(HttpExchange exchange, JsonObject request) throws IOException {
        JsonObject order = find(exchange, "fxOrders", "documentNumber", text(request, "documentNumber"));
        if (order == null) {
            return;
        }
        JsonObject data = new JsonObject();
        String receiptNo = text(order, "finYear") + "/" + text(order, "documentNumber");
        data.addProperty("receiptNo", receiptNo);
        data.addProperty("transactionReference", receiptNo);
        data.addProperty("netAmount", text(order, "localTrnxAmount"));
        data.add("responseCodeDetail", responseCode(order));
        data.add("promotionDto", JsonNull.INSTANCE);
        JsonObject delivery = new JsonObject();
        for (String key : new String[]{"deliveryDate", "deliveryTime", "currencyQuoteName", "localTrnxAmount"}) {
            delivery.addProperty(key, text(order, key));
        }
        JsonArray history = new JsonArray();
        history.add(delivery);
        data.add("fxOrderTrnxHistroyDTO", history);
        send(exchange, 200, success(data));
    }

    private void fxOrderReceipt(HttpExchange exchange, JsonObject request) throws IOException {
        JsonObject order = find(exchange, "fxOrders", "documentNumber", text(request, "receiptNumber"),
                "finYear", text(request, "finYear"));
        if (order != null) {
            sendPdf(exchange, Arrays.asList("Currency order receipt",
                    "Receipt: " + text(order, "finYear") + "/" + text(order, "documentNumber"),
                    "Bought: " + text(order, "foreignAmount"),
                    "Paid: " + text(order, "localTrnxAmount") + " OMR",
                    "Delivery: " + text(order, "deliveryDate").split(" ")[0] + ", " + text(order, "deliveryTime")));
        }
    }

    /** The documents of the remittance whose collection has the code, number and year asked for. */
    private void collectionDocuments(HttpExchange exchange, JsonObject request) throws IOException {
        JsonObject record = find(exchange, "remittances", "collectionDocumentCode", text(request, "code"),
                "collectionDocumentNo", text(request, "number"), "collectionDocumentFinYear", text(request, "finYear"));
        if (record != null) {
            JsonObject data = new JsonObject();
            data.add("documents", record.has("documents") ? record.get("documents") : new JsonArray());
            send(exchange, 200, success(data));
        }
    }

    /** A duplicate of one document of the session's remittances, as a PDF. */
    private void duplicateDocument(HttpExchange exchange, JsonObject request) throws IOException {
        List<JsonObject> records = records(exchange, "remittances");
        if (records == null) {
            return;
        }
        String number = text(request, "documentNumber");
        for (JsonObject record : records) {
            if (!record.has("documents")) {
                continue;
            }
            for (JsonElement document : record.getAsJsonArray("documents")) {
                if (number.equals(text(document.getAsJsonObject(), "documentNumber"))) {
                    List<String> lines = receiptLines(text(document.getAsJsonObject(), "title") + " (duplicate)", record);
                    lines.add(1, "Document number: " + number);
                    sendPdf(exchange, lines);
                    return;
                }
            }
        }
        send(exchange, 404, failure("No document " + number));
    }

    /**
     * A payment at a kiosk: the token must name an active kiosk and the amount be a number; the
     * payment is kept under "kioskPayments" with a new reference.
     */
    private void kioskPay(HttpExchange exchange, JsonObject request) throws IOException {
        if (customerId(exchange) == null) {
            send(exchange, 401, failure("Your session has expired. Please log in again."));
            return;
        }
        JsonObject kiosk = state.getAsJsonObject("kiosks").getAsJsonObject(text(request, "kioskToken"));
        if (kiosk == null) {
            send(exchange, 404, failure("This QR code does not belong to one of our kiosks."));
            return;
        }
        String name = text(kiosk, "name");
        if (!kiosk.get("active").getAsBoolean()) {
            send(exchange, 409, failure("The " + name + " is out of service. Please use another kiosk."));
            return;
        }
        double amount;
        try {
            amount = Double.parseDouble(text(request, "amount"));
        } catch (NumberFormatException e) {
            send(exchange, 400, failure("There is no amount to pay."));
            return;
        }
        JsonArray payments = state.getAsJsonArray("kioskPayments");
        String reference = "KP-" + (payments.size() + 1);
        JsonObject payment = new JsonObject();
        payment.addProperty("reference", reference);
        payment.addProperty("kiosk", name);
        payment.addProperty("customerId", customerId(exchange));
        payment.addProperty("amount", String.format(Locale.ROOT, "%.3f", amount));
        payments.add(payment);
        JsonObject data = payment.deepCopy();
        data.addProperty("message", "Pay " + text(payment, "amount") + " OMR at the " + name + ". Reference " + reference + ".");
        send(exchange, 200, success(data));
    }

    /** A one-page PDF with the lines of text. */
    private static byte[] pdf(List<String> lines) {
        StringBuilder text = new StringBuilder("BT /F1 12 Tf 50 790 Td 18 TL\n");
        for (String line : lines) {
            text.append('(').append(line.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")).append(") Tj T*\n");
        }
        text.append("ET");
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
                "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        int[] offsets = new int[objects.length];
        for (int i = 0; i < objects.length; i++) {
            offsets[i] = pdf.length();
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xref = pdf.length();
        pdf.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets) {
            pdf.append(String.format(Locale.ROOT, "%010d 00000 n \n", offset));
        }
        pdf.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(xref).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    private static void sendPdf(HttpExchange exchange, List<String> lines) throws IOException {
        send(exchange, 200, "application/pdf", pdf(lines));
    }

    private static JsonObject body(HttpExchange exchange) throws IOException {
        byte[] bytes = exchange.getRequestBody().readAllBytes();
        return bytes.length == 0 ? new JsonObject()
                : JsonParser.parseString(new String(bytes, StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private void image(HttpExchange exchange, String name) throws IOException {
        Path file = folder.resolve("images").resolve(name).normalize();
        if (!file.startsWith(folder.resolve("images")) || !Files.isRegularFile(file)) {
            send(exchange, 404, failure("No image " + name));
            return;
        }
        send(exchange, 200, "image/png", Files.readAllBytes(file));
    }

    static JsonObject success(JsonElement data) {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", "SUCCESS");
        reply.addProperty("message", "");
        reply.add("data", data);
        return reply;
    }

    static JsonObject failure(String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", "FAILURE");
        reply.addProperty("message", message);
        return reply;
    }

    /** A failure reply whose messageKey names the case for the app. */
    static JsonObject failure(String message, String key) {
        JsonObject reply = failure(message);
        reply.addProperty("messageKey", key);
        return reply;
    }

    private static void send(HttpExchange exchange, int code, JsonElement body) throws IOException {
        send(exchange, code, "application/json", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
