/*
 * A small working replacement of the app's backend server (the real one can't be reached), for
 * tests and local runs. Plain Java on the JDK's HTTP server, bound to loopback only.
 *
 * Protocol (agreed with Global): POST <base><callName> with the caller's raw params as the body;
 * the answer body is returned as is. Login (and sign-up) set the cookie NUMRSESSION; other calls
 * without a known session answer the "Session has been expired.!!" envelope. Bad logins answer
 * HTTP 401 "Unauthorized" (wrong password) or 404 "Not Found" (unknown user). Uploads:
 * POST <base>uploadImage|uploadProfilePicture|uploadXlsTemplate?userPID=..&fileName=.. with the
 * raw bytes; the text-reading (OCR) stand-in, which reads nothing: POST <base>readText the same way;
 * downloads: GET <base>files/<userPID>/<name>; the billing stand-in page (always
 * unpaid): GET <base>upgrade?userPID=..&planType=...; the currency converter replacement
 * (ReferenceRates): GET <base>convert?q=FROM_TO&compact=ultra answers {"FROM_TO": rate}, or
 * HTTP 400 for a pair its table lacks. <base> is http://127.0.0.1:<port>/expense-manager-mobile/.
 *
 * Start: java -cp <classes>:<android-all jar, for org.json> com.melleria.numr.backend.BackendServer
 * <port> [dataFolder] (-Dnumr.latestAppVersion=x.y.z: the app version the login answer gives as the
 * latest, default 1.0.0, the app's own). In tests: BackendServer.start(0) (0 = a free port), getBaseUrl(), stop().
 */
package com.melleria.numr.backend;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.json.JSONObject;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public final class BackendServer {

    /** Path under which the app's base URL points (string resource numreceipt_base_url). */
    public static final String CONTEXT = "/expense-manager-mobile/";
    public static final String COOKIE = "NUMRSESSION";

    /** The call names by call index, as Global.CALL_NAMES has them (null = unused index). */
    public static final String[] CALL_NAMES = new String[64];

    static {
        String[] pairs = {
            "0", "login", "1", "createUser", "2", "forgotPassword", "3", "retailerLogos",
            "5", "inbox", "7", "saveReceipt", "8", "reportRows", "9", "deviceInfo",
            "10", "deleteReceipt", "13", "saveDefaultSettings", "14", "searchReceipts",
            "15", "errorLog", "16", "receiptsInRange", "19", "saveTrip", "20", "recentTrips",
            "21", "deleteTrip", "22", "reportReceipts", "24", "addAccountType",
            "26", "categories", "27", "addCategory", "28", "dashboard", "29", "xlsTemplate",
            "30", "incomeCategories", "31", "saveIncome", "32", "incomeList",
            "33", "deleteIncome", "34", "appRating", "35", "retailerCategories",
            "38", "employeeInbox", "39", "ownerInboxAll", "41", "deleteEmployee",
            "42", "ownerInboxEmployee", "43", "sendForApproval", "44", "approveReceipts",
            "45", "rejectReceipts", "46", "rejectedReceipts", "47", "deleteReceipts",
            "48", "deleteClient", "49", "chatThreads", "50", "sendChatMessage",
            "51", "chatMessages", "52", "deleteChatThreads", "53", "clientList",
            "54", "setClientStatus", "57", "quickCategories", "58", "tripHistory",
            "59", "occupations", "60", "saveProfile", "62", "registerPushToken",
            "63", "referralCode",
        };
        for (int i = 0; i < pairs.length; i += 2) {
            CALL_NAMES[Integer.parseInt(pairs[i])] = pairs[i + 1];
        }
    }

    private final HttpServer http;
    private final ExecutorService pool;
    private final BackendStore store;
    private final BackendCalls calls;
    /** session token -> userPID (sessions end when the server stops) */
    private final Map<String, String> sessions = new ConcurrentHashMap<String, String>();

    private BackendServer(int port, File folder) throws IOException {
        store = new BackendStore(folder);
        calls = new BackendCalls(store);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 50);
        pool = Executors.newFixedThreadPool(8, new ThreadFactory() {
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "backend-server");
                t.setDaemon(true);
                return t;
            }
        });
        http.setExecutor(pool);
        http.createContext("/", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                try {
                    serve(ex);
                } catch (Exception e) {
                    e.printStackTrace();
                    send(ex, 500, "text/plain; charset=utf-8",
                            "Internal Server Error".getBytes(BackendStore.UTF8), null);
                } finally {
                    ex.close();
                }
            }
        });
        http.start();
    }

    /** Starts a server on loopback; port 0 picks a free port. Data is kept in memory only. */
    public static BackendServer start(int port) throws IOException {
        return new BackendServer(port, null);
    }

    /** Starts a server on loopback that also keeps its data in {@code folder} (null = memory only). */
    public static BackendServer start(int port, File folder) throws IOException {
        return new BackendServer(port, folder);
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** e.g. http://127.0.0.1:8750/expense-manager-mobile/ (ends in '/'). */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort() + CONTEXT;
    }

    /** The app version the login answer gives as the latest (default: the app's own, 1.0.0). */
    public void setLatestAppVersion(String version) {
        calls.latestAppVersion = version;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
        synchronized (store) {
            try {
                store.saveIfChanged();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8750;
        File folder = args.length > 1 ? new File(args[1]) : null;
        BackendServer s = start(port, folder);
        System.out.println("Backend replacement listening at " + s.getBaseUrl()
                + (folder != null ? " (data in " + folder.getAbsolutePath() + ")" : " (data in memory)"));
    }

    // ------------------------------------------------------------------ request handling

    private void serve(HttpExchange ex) throws Exception {
        String path = ex.getRequestURI().getPath();
        int at = path.indexOf(CONTEXT);
        if (at < 0) {
            send(ex, 404, "text/plain; charset=utf-8", "Not Found".getBytes(BackendStore.UTF8), null);
            return;
        }
        String name = path.substring(at + CONTEXT.length());
        String method = ex.getRequestMethod().toUpperCase(Locale.US);
        String base = baseUrl(ex);

        if (name.startsWith("files/")) {
            download(ex, name.substring("files/".length()), method);
            return;
        }
        String query = ex.getRequestURI().getRawQuery();
        if (name.equals("upgrade")) {
            // Billing stand-in (WebViewUpgrade opens Global.getBillingUrl here): the payment
            // service can't be reached, so it answers unpaid, takes nothing and changes no plan.
            String plan = String.valueOf(BackendText.parseParams(query).get("planType")).replaceAll("[^A-Z]", "");
            send(ex, 200, "text/html; charset=utf-8", ("<html><body><h3>" + plan + "</h3><p>Unpaid: billing can't"
                    + " be reached here, so nothing was bought and your plan stays as it is.</p></body></html>")
                    .getBytes(BackendStore.UTF8), null);
            return;
        }
        if (name.equals("convert")) {
            // Currency converter replacement (string resource currency_converter_url): the rate of
            // q=FROM_TO from the reference rates of one day; a pair the table lacks is an error.
            // Without compact=ultra the rate is results.FROM_TO.val (the scan form's query).
            Map<String, String> q = BackendText.parseParams(query);
            String pair = String.valueOf(q.get("q"));
            String rate = ReferenceRates.rate(pair);
            String answer = "ultra".equals(q.get("compact")) ? "{\"" + pair + "\":" + rate + "}"
                    : "{\"results\":{\"" + pair + "\":{\"id\":\"" + pair + "\",\"val\":" + rate + "}}}";
            send(ex, rate == null ? 400 : 200, "application/json; charset=utf-8", (rate == null
                    ? new JSONObject().put("status", 400).put("error", "No rate for " + pair).toString()
                    : answer).getBytes(BackendStore.UTF8), null);
            return;
        }
        byte[] body = BackendStore.readAll(ex.getRequestBody());
        JSONObject me;
        synchronized (store) {
            String token = sessionToken(ex.getRequestHeaders());
            me = token == null ? null : store.account(sessions.get(token));
        }
        if (name.equals("uploadImage") || name.equals("uploadProfilePicture")
                || name.equals("uploadXlsTemplate") || name.equals("readText")) {
            Map<String, String> q = BackendText.parseParams(query);
            BackendCalls.Result r;
            synchronized (store) {
                if (me == null) {
                    // Global may upload without the cookie: then a known userPID names the account
                    me = store.account(q.get("userPID"));
                }
                r = me == null ? new BackendCalls.Result(BackendCalls.SESSION_EXPIRED)
                        : calls.upload(name, q, body, me, base);
                store.saveIfChanged();
            }
            reply(ex, r);
            return;
        }
        if (name.matches("\\d+") && Integer.parseInt(name) < CALL_NAMES.length
                && CALL_NAMES[Integer.parseInt(name)] != null) {
            name = CALL_NAMES[Integer.parseInt(name)];
        }
        Map<String, String> p = BackendText.parseParams(query);
        p.putAll(BackendText.parseParams(new String(body, BackendStore.UTF8)));
        BackendCalls.Result r;
        synchronized (store) {
            r = calls.call(name, p, me, base);
            store.saveIfChanged();
        }
        String cookie = null;
        if (r.sessionFor != null) {
            String token = store.newToken();
            sessions.put(token, r.sessionFor);
            cookie = COOKIE + "=" + token + "; Path=/; HttpOnly";
        }
        send(ex, r.code, r.contentType, r.body.getBytes(BackendStore.UTF8), cookie);
    }

    private void download(HttpExchange ex, String rest, String method) throws IOException {
        int slash = rest.indexOf('/');
        byte[] bytes = null;
        String fileName = "";
        if (slash > 0 && (method.equals("GET") || method.equals("HEAD"))) {
            String pid = rest.substring(0, slash);
            fileName = rest.substring(slash + 1);
            if (fileName.length() > 0 && !fileName.contains("/") && !fileName.equals("..")
                    && !pid.contains("..")) {
                synchronized (store) {
                    bytes = store.getFile(pid, fileName);
                }
            }
        }
        if (bytes == null) {
            send(ex, 404, "text/plain; charset=utf-8", "Not Found".getBytes(BackendStore.UTF8), null);
            return;
        }
        send(ex, 200, contentType(fileName), method.equals("HEAD") ? null : bytes, null);
    }

    private static String contentType(String name) {
        String n = name.toLowerCase(Locale.US);
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) {
            return "image/jpeg";
        }
        if (n.endsWith(".png")) {
            return "image/png";
        }
        if (n.endsWith(".pdf")) {
            return "application/pdf";
        }
        if (n.endsWith(".csv")) {
            return "text/csv";
        }
        if (n.endsWith(".xls")) {
            return "application/vnd.ms-excel";
        }
        return "application/octet-stream";
    }

    private static String sessionToken(Headers h) {
        List<String> cookies = h.get("Cookie");
        if (cookies == null) {
            return null;
        }
        for (String line : cookies) {
            for (String part : line.split(";")) {
                String c = part.trim();
                if (c.startsWith(COOKIE + "=")) {
                    return c.substring(COOKIE.length() + 1).trim();
                }
                // a bare token (Global may keep only the value of the cookie)
                if (!c.contains("=") && c.matches("[0-9a-f]{48}")) {
                    return c;
                }
            }
        }
        return null;
    }

    /** The base URL as the client reached us (keeps the host it used), e.g. for file URLs. */
    private String baseUrl(HttpExchange ex) {
        String host = ex.getRequestHeaders().getFirst("Host");
        if (host == null || host.trim().length() == 0) {
            return getBaseUrl();
        }
        return "http://" + host.trim() + CONTEXT;
    }

    private static void reply(HttpExchange ex, BackendCalls.Result r) throws IOException {
        send(ex, r.code, r.contentType, r.body.getBytes(BackendStore.UTF8), null);
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body, String cookie)
            throws IOException {
        Headers h = ex.getResponseHeaders();
        h.set("Content-Type", type);
        if (cookie != null) {
            h.add("Set-Cookie", cookie);
        }
        if (body == null) {
            ex.sendResponseHeaders(code, -1);
            return;
        }
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }
}
