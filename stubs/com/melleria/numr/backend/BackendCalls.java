/*
 * Part of a small working replacement of the app's backend server (the real one can't be
 * reached), for tests and local runs. This file answers the calls: every answer is computed
 * from what was stored, in the shapes the app's callers parse (see /work/shared/SERVER-CALLS.md).
 * New accounts are on the FREE plan of their role; nothing here grants a paid plan.
 */
package com.melleria.numr.backend;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static com.melleria.numr.backend.BackendStore.put;

final class BackendCalls {

    /** An answer: HTTP code, body, and (after a login) the account to open a session for. */
    static final class Result {
        int code = 200;
        String body;
        String contentType = "application/json; charset=utf-8";
        String sessionFor;

        Result(String body) {
            this.body = body;
        }

        static Result text(int code, String body) {
            Result r = new Result(body);
            r.code = code;
            r.contentType = "text/plain; charset=utf-8";
            return r;
        }
    }

    static final String SESSION_EXPIRED =
            "{\"response\":{\"status\":\"0\",\"message\":\"Session has been expired.!!\"}}";

    /** Passwords the app sends for Google/Facebook accounts (it can't show us the token). */
    private static final Set<String> SOCIAL_PASSWORDS = new HashSet<String>();

    static {
        SOCIAL_PASSWORDS.add("NUMRECEIPT");
        SOCIAL_PASSWORDS.add("<SOCIAL_LOGIN_PASSWORD>");
    }

    private static final String MSG_DATE = "EEE MMM dd HH:mm:ss Z yyyy";
    private static final int FREE_TEAM_LIMIT = 3;

    private final BackendStore st;
    /** The latest app version the server knows, the login answer's "version" (the app offers an update when it is newer). */
    String latestAppVersion = System.getProperty("numr.latestAppVersion", "1.0.0");
    /** The base URL of the current request (for file URLs), e.g. http://127.0.0.1:8750/expense-manager-mobile/ */
    private String base;

    BackendCalls(BackendStore store) {
        this.st = store;
    }

    /** Calls that answer without a session. */
    static boolean open(String name) {
        return name.equals("login") || name.equals("createUser") || name.equals("forgotPassword")
                || name.equals("errorLog");
    }

    Result call(String name, Map<String, String> p, JSONObject me, String baseUrl)
            throws JSONException, IOException {
        this.base = baseUrl;
        if (name.equals("login")) {
            return login(p);
        }
        if (name.equals("createUser")) {
            return createUser(p);
        }
        if (name.equals("forgotPassword")) {
            return forgotPassword(p);
        }
        if (name.equals("errorLog")) {
            return errorLog(p, me);
        }
        if (me == null) {
            return new Result(SESSION_EXPIRED);
        }
        String s;
        if (name.equals("retailerLogos")) {
            s = retailerLogos(me);
        } else if (name.equals("inbox") || name.equals("employeeInbox")
                || name.equals("ownerInboxAll") || name.equals("ownerInboxEmployee")
                || name.equals("rejectedReceipts")) {
            s = inbox(name, p, me);
        } else if (name.equals("saveReceipt")) {
            s = saveReceipt(p, me);
        } else if (name.equals("reportRows")) {
            s = reportRows(p, me);
        } else if (name.equals("deviceInfo")) {
            s = deviceInfo(p, me);
        } else if (name.equals("deleteReceipt")) {
            s = deleteReceipts(p.get("receiptID"), me, false);
        } else if (name.equals("deleteReceipts")) {
            s = deleteReceipts(p.get("receiptIDs"), me, true);
        } else if (name.equals("saveDefaultSettings")) {
            s = saveDefaults(p, me);
        } else if (name.equals("searchReceipts")) {
            s = search(p, me);
        } else if (name.equals("receiptsInRange")) {
            s = receiptsInRange(p, me);
        } else if (name.equals("reportReceipts")) {
            s = reportReceipts(p, me);
        } else if (name.equals("saveTrip")) {
            s = saveTrip(p, me);
        } else if (name.equals("recentTrips")) {
            s = recentTrips(p, me);
        } else if (name.equals("deleteTrip")) {
            s = deleteTrip(p, me);
        } else if (name.equals("tripHistory")) {
            s = tripHistory(p, me);
        } else if (name.equals("addAccountType")) {
            s = addAccountType(p, me);
        } else if (name.equals("categories")) {
            s = categoriesAnswer(me, "categories", 26);
        } else if (name.equals("addCategory")) {
            s = addCategory(p, me);
        } else if (name.equals("dashboard")) {
            s = dashboard(p, me);
        } else if (name.equals("xlsTemplate")) {
            s = xlsTemplate(me);
        } else if (name.equals("incomeCategories")) {
            s = categoriesAnswer(me, "incomeCategories", 30);
        } else if (name.equals("saveIncome")) {
            s = saveIncome(p, me);
        } else if (name.equals("incomeList")) {
            s = incomeList(me);
        } else if (name.equals("deleteIncome")) {
            s = deleteIncome(p, me);
        } else if (name.equals("appRating")) {
            s = appRating(p, me);
        } else if (name.equals("retailerCategories")) {
            s = retailerCategories(me);
        } else if (name.equals("deleteEmployee")) {
            s = deleteEmployee(p, me);
        } else if (name.equals("sendForApproval")) {
            s = approval(p, me, "Pending");
        } else if (name.equals("approveReceipts")) {
            s = approval(p, me, "Approved");
        } else if (name.equals("rejectReceipts")) {
            s = approval(p, me, "Rejected");
        } else if (name.equals("deleteClient")) {
            s = deleteClient(p, me);
        } else if (name.equals("chatThreads")) {
            s = chatThreads(me);
        } else if (name.equals("sendChatMessage")) {
            s = sendChat(p, me);
        } else if (name.equals("chatMessages")) {
            s = chatMessages(p, me);
        } else if (name.equals("deleteChatThreads")) {
            s = deleteThreads(p, me);
        } else if (name.equals("clientList")) {
            s = clientList(me);
        } else if (name.equals("setClientStatus")) {
            s = setClientStatus(p, me);
        } else if (name.equals("quickCategories")) {
            s = quickCategories(me);
        } else if (name.equals("occupations")) {
            s = occupations();
        } else if (name.equals("saveProfile")) {
            s = saveProfile(p, me);
        } else if (name.equals("registerPushToken")) {
            s = pushToken(p, me);
        } else if (name.equals("referralCode")) {
            s = env("status", "1", "referCode", me.optString("referCode"));
        } else if (name.equals("addEmail")) {
            s = addEmail(p, me);
        } else if (name.equals("msgCount")) {
            s = env("status", "1", "msgCount", String.valueOf(unreadCount(me)));
        } else if (name.equals("clientProfile")) {
            s = clientProfile(me);
        } else if (name.equals("addEmployee")) {
            s = addTeamMember(p, me, true);
        } else if (name.equals("addClient")) {
            s = addTeamMember(p, me, false);
        } else {
            return Result.text(404, "Not Found");
        }
        return new Result(s);
    }

    // ================================================================== helpers

    /** {"response":{k1:v1,...}} */
    static String env(Object... kv) {
        JSONObject r = new JSONObject();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            put(r, (String) kv[i], kv[i + 1]);
        }
        return put(new JSONObject(), "response", r).toString();
    }

    /** A stored record without its internal ("_") keys. */
    static JSONObject pub(JSONObject rec) {
        JSONObject o = new JSONObject();
        java.util.Iterator<String> it = rec.keys();
        while (it.hasNext()) {
            String k = it.next();
            if (!k.startsWith("_")) {
                put(o, k, rec.opt(k));
            }
        }
        return o;
    }

    static JSONArray flat(List<JSONObject> list) {
        JSONArray a = new JSONArray();
        for (JSONObject o : list) {
            a.put(pub(o));
        }
        return a;
    }

    static JSONArray nested(List<JSONObject> list) {
        return new JSONArray().put(flat(list));
    }

    private static final Comparator<JSONObject> NEWEST_FIRST = new Comparator<JSONObject>() {
        public int compare(JSONObject a, JSONObject b) {
            long ta = a.optLong("_t");
            long tb = b.optLong("_t");
            if (ta != tb) {
                return ta > tb ? -1 : 1;
            }
            long ia = a.optLong("_id");
            long ib = b.optLong("_id");
            return ia == ib ? 0 : (ia > ib ? -1 : 1);
        }
    };

    static List<JSONObject> owned(JSONObject map, Set<String> owners) {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (JSONObject o : BackendStore.values(map)) {
            if (owners.contains(o.optString("_owner"))) {
                out.add(o);
            }
        }
        Collections.sort(out, NEWEST_FIRST);
        return out;
    }

    /** The caller's last record of a table with this local id (a retried upload), or null. */
    static JSONObject byLocalId(JSONObject table, JSONObject me, String localid) {
        JSONObject found = null;
        for (JSONObject r : owned(table, only(pid(me)))) {
            if (localid.equals(r.optString("localid"))) {
                found = r;
            }
        }
        return found;
    }

    static Set<String> only(String pid) {
        Set<String> s = new HashSet<String>();
        s.add(pid);
        return s;
    }

    static String pid(JSONObject acc) {
        return acc.optString("userPID");
    }

    static List<JSONObject> page(List<JSONObject> list, Map<String, String> p) {
        int start = intOf(p.get("startindex"), 0);
        int end = intOf(p.get("endindex"), start + 59);
        if (start < 0) {
            start = 0;
        }
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (int i = start; i <= end && i < list.size(); i++) {
            out.add(list.get(i));
        }
        return out;
    }

    static int intOf(String s, int dflt) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return dflt;
        }
    }

    static JSONObject jsonParam(Map<String, String> p, String name) {
        String v = p.get(name);
        if (v == null) {
            return null;
        }
        try {
            return new JSONObject(v);
        } catch (JSONException e) {
            return null;
        }
    }

    /** An id list such as [1,2], ["1","2"] or a single id. */
    static List<String> idList(String v) {
        List<String> out = new ArrayList<String>();
        if (v == null) {
            return out;
        }
        String t = v.trim();
        if (t.startsWith("[")) {
            try {
                JSONArray a = new JSONArray(t);
                for (int i = 0; i < a.length(); i++) {
                    out.add(a.optString(i).trim());
                }
                return out;
            } catch (JSONException e) {
                t = t.replace("[", "").replace("]", "");
            }
        }
        for (String s : t.split(",")) {
            if (s.trim().length() > 0) {
                out.add(s.trim().replace("\"", ""));
            }
        }
        return out;
    }

    /** The account-type name of "<table>,<name>:<typeId>" or of a plain name. */
    static String accName(String accountType) {
        String a = accountType == null ? "" : accountType.trim();
        int comma = a.indexOf(',');
        if (comma >= 0) {
            a = a.substring(comma + 1);
        }
        int colon = a.lastIndexOf(':');
        if (colon > 0) {
            a = a.substring(0, colon);
        }
        return a.trim();
    }

    /** The inbox filter "[ALL]", "ALL" or "[Personal, Business]". */
    static boolean accountTypeMatches(String filter, JSONObject r) {
        if (filter == null) {
            return true;
        }
        String f = filter.trim();
        if (f.startsWith("[") && f.endsWith("]")) {
            f = f.substring(1, f.length() - 1);
        }
        if (f.length() == 0) {
            return true;
        }
        String name = r.optString("accounttype");
        for (String x : f.split(",")) {
            String t = x.trim();
            if (t.equalsIgnoreCase("ALL") || t.equalsIgnoreCase(name)) {
                return true;
            }
        }
        return false;
    }

    private List<JSONObject> accountsWhere(String key, String value) {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (JSONObject a : BackendStore.values(st.accounts())) {
            if (value.length() > 0 && a.optString(key).equals(value)) {
                out.add(a);
            }
        }
        return out;
    }

    private List<JSONObject> employeesOf(JSONObject owner) {
        return accountsWhere("ownerId", pid(owner));
    }

    private List<JSONObject> clientsOf(JSONObject accountant) {
        return accountsWhere("accountantId", pid(accountant));
    }

    /** Own account plus, for a business owner, its employees. */
    private Set<String> teamPids(JSONObject me) {
        Set<String> s = only(pid(me));
        if (me.optString("roleName").equals("BUSINESSOWNER")) {
            for (JSONObject e : employeesOf(me)) {
                s.add(pid(e));
            }
        }
        return s;
    }

    /** True when {@code me} may change the record owned by {@code ownerPid}. */
    private boolean mayEdit(JSONObject me, String ownerPid) {
        if (pid(me).equals(ownerPid)) {
            return true;
        }
        JSONObject owner = st.account(ownerPid);
        return owner != null && owner.optString("ownerId").equals(pid(me));
    }

    private String fileUrl(String pid, String name) {
        return base + "files/" + pid + "/" + BackendText.encodePathSegment(name);
    }

    static String fullName(JSONObject a) {
        return (a.optString("firstName") + " " + a.optString("lastName")).trim();
    }

    static String pictureOf(JSONObject a) {
        String u = a.optString("profilePicURL");
        if (u.length() > 0) {
            return u;
        }
        return a.optString("gender").equalsIgnoreCase("Female")
                ? "https://storage.example/avatar/female_avatar.png"
                : "https://storage.example/avatar/male_avatar.png";
    }

    static String roleOf(String rolename) {
        String r = rolename == null ? "" : rolename.toLowerCase(Locale.US);
        if (r.contains("accountant")) {
            return "ACCOUNTANT";
        }
        if (r.contains("employee")) {
            return "EMPLOYEE";
        }
        if (r.contains("business") || r.contains("owner")) {
            return "BUSINESSOWNER";
        }
        return "USER";
    }

    static String freePlanOf(String role) {
        if (role.equals("ACCOUNTANT")) {
            return "ACCOUNTANTFREE";
        }
        if (role.equals("BUSINESSOWNER") || role.equals("EMPLOYEE")) {
            return "BUSINESSFREE";
        }
        return "FREE";
    }

    static boolean validEmail(String e) {
        return e != null && e.matches("[^@\\s&=]+@[^@\\s&=]+\\.[^@\\s&=]+");
    }

    // ================================================================== accounts

    private JSONObject newAccount(String email, String password, String role, Map<String, String> p) {
        String pid = st.newId();
        JSONObject a = new JSONObject();
        put(a, "userPID", pid);
        put(a, "userId", email);
        String salt = st.newSalt();
        put(a, "salt", salt);
        put(a, "passwordHash", BackendStore.hash(salt, password));
        put(a, "social", SOCIAL_PASSWORDS.contains(password) || p.containsKey("socialMedium"));
        put(a, "roleName", role);
        put(a, "planType", freePlanOf(role));
        put(a, "created", System.currentTimeMillis());
        put(a, "timezone", p.containsKey("defaultTimeZone") ? p.get("defaultTimeZone") : "GMT");
        put(a, "gender", p.containsKey("sex") ? p.get("sex") : "");
        put(a, "age", p.containsKey("age") ? p.get("age") : "0");
        for (String k : new String[] {"firstName", "lastName", "occupation", "workPhone",
                "mobilenumber", "businessName", "profilePicURL", "businessLogoURL", "referredBy",
                "ownerId", "accountantId"}) {
            put(a, k, "");
        }
        put(a, "firstName", p.containsKey("firstName") ? p.get("firstName").trim() : "");
        put(a, "currency", "USD");
        put(a, "costPerMile", "0.58");
        put(a, "distanceUnit", "Miles");
        put(a, "dateFormat", "dd-MMM-yyyy hh:mm:ss a");
        put(a, "salesTax", "0");
        put(a, "defaultPaymentMode", "CreditCard");
        put(a, "defaultAccountType", role.equals("USER") ? "Personal" : "Business");
        put(a, "autoBackup", "None");
        put(a, "ocr", "true");
        put(a, "placesapi", "false");
        put(a, "clientStatus", "active");
        put(a, "rated", false);
        put(a, "ratingDeclinedAt", 0);
        put(a, "trial", email.startsWith("nosignup_"));
        // eight characters, the length that the sign-up screen takes: NR and the id in base 36
        String n = Long.toString(Long.parseLong(pid), 36).toUpperCase(Locale.US);
        put(a, "referCode", "NR" + "000000".substring(Math.min(6, n.length())) + n);
        put(a, "categories", BackendStore.seedCategories(BackendStore.DEFAULT_CATEGORIES, 1));
        put(a, "incomeCategories",
                BackendStore.seedCategories(BackendStore.DEFAULT_INCOME_CATEGORIES, 201));
        put(a, "userAccountTypes", new JSONArray());
        put(a, "pushTokens", new JSONObject());
        put(st.accounts(), pid, a);
        st.touch();
        return a;
    }

    private boolean passwordOk(JSONObject a, String password) {
        if (password == null) {
            return false;
        }
        if (BackendStore.hash(a.optString("salt"), password).equals(a.optString("passwordHash"))) {
            return true;
        }
        // an account made through Google/Facebook signs in with either social password
        return a.optBoolean("social") && SOCIAL_PASSWORDS.contains(password);
    }

    private Result createUser(Map<String, String> p) {
        String email = p.containsKey("userId") ? p.get("userId").trim().toLowerCase(Locale.US) : "";
        String password = p.containsKey("password") ? p.get("password") : "";
        if (!validEmail(email)) {
            return new Result(env("loginstatus", "0", "message", "Please enter a valid email id."));
        }
        if (password.length() == 0) {
            return new Result(env("loginstatus", "0", "message", "Please enter a password."));
        }
        if (st.accountByEmail(email) != null) {
            return new Result(env("loginstatus", "0", "message",
                    "User already exists with this email id. Please login."));
        }
        String role = roleOf(p.get("rolename"));
        JSONObject owner = null;
        if (role.equals("EMPLOYEE")) {
            owner = st.accountByEmail(p.get("ownerId"));
            if (owner == null || !owner.optString("roleName").equals("BUSINESSOWNER")) {
                return new Result(env("loginstatus", "0", "message",
                        "Business owner not found. An employee must be added by a business owner."));
            }
            if (teamFull(owner, true)) {
                return new Result(env("loginstatus", "0", "message",
                        "The business owner's plan allows no more employees."));
            }
        }
        JSONObject accountant = null;
        if (p.containsKey("accountantId") && p.get("accountantId").trim().length() > 0) {
            accountant = st.accountByEmail(p.get("accountantId"));
            if (accountant == null || !accountant.optString("roleName").equals("ACCOUNTANT")) {
                return new Result(env("loginstatus", "0", "message", "Accountant not found."));
            }
            if (teamFull(accountant, false)) {
                return new Result(env("loginstatus", "0", "message",
                        "The accountant's plan allows no more clients."));
            }
        }
        JSONObject a = newAccount(email, password, role, p);
        if (owner != null) {
            put(a, "ownerId", pid(owner));
            put(a, "planType", owner.optString("planType"));
        }
        if (accountant != null) {
            put(a, "accountantId", pid(accountant));
        }
        Result r = new Result(env("loginstatus", "1", "message", "User created successfully.",
                "userid", email));
        r.sessionFor = pid(a);
        return r;
    }

    private boolean teamFull(JSONObject lead, boolean employees) {
        if (!lead.optString("planType").contains("FREE")) {
            return false;
        }
        return (employees ? employeesOf(lead) : clientsOf(lead)).size() >= FREE_TEAM_LIMIT;
    }

    private Result login(Map<String, String> p) {
        JSONObject a = st.accountByEmail(p.get("userId"));
        if (a == null) {
            return Result.text(404, "Not Found");
        }
        if (p.containsKey("socialMedium")) {
            // the sign-in service vouched for the e-mail: the account now also takes the social password
            put(a, "social", true);
        } else if (!passwordOk(a, p.get("password"))) {
            return Result.text(401, "Unauthorized");
        }
        if (p.containsKey("defaultTimeZone") && p.get("defaultTimeZone").length() > 0) {
            put(a, "timezone", p.get("defaultTimeZone"));
        }
        put(a, "lastLogin", System.currentTimeMillis());
        st.touch();
        Result r = new Result(loginAnswer(a));
        r.sessionFor = pid(a);
        return r;
    }

    String loginAnswer(JSONObject a) {
        String plan = a.optString("planType");
        JSONObject r = new JSONObject();
        put(r, "loginstatus", "1");
        put(r, "message", "Login successful.");
        put(r, "userPID", pid(a));
        put(r, "userId", a.optString("userId"));
        put(r, "paymentModeOptions", paymentModes());
        put(r, "currency", a.optString("currency"));
        put(r, "costPerMile", a.optString("costPerMile"));
        boolean exceeds = st.usedBytes(pid(a)) >= BackendStore.planBytes(plan);
        put(r, "exceedsLimit", String.valueOf(exceeds));
        JSONObject cur = new JSONObject();
        JSONObject pdf = new JSONObject();
        for (String[] c : BackendStore.CURRENCIES) {
            put(cur, c[0], c[1]);
            put(pdf, c[0], c[2]);
        }
        put(r, "allcurrency", cur);
        put(r, "allpdfcurrrency", pdf);
        JSONObject size = new JSONObject();
        for (String[] s : BackendStore.PLAN_MB) {
            put(size, s[0], s[1]);
        }
        put(r, "mSize", size);
        put(r, "planType", plan);
        put(r, "roleName", a.optString("roleName"));
        put(r, "accountType", a.optString("defaultAccountType"));
        put(r, "accountTypes", accountTypes(a));
        for (String k : new String[] {"firstName", "lastName", "occupation", "workPhone",
                "businessName", "gender", "mobilenumber", "distanceUnit", "dateFormat",
                "businessLogoURL", "ocr", "placesapi", "defaultPaymentMode"}) {
            put(r, k, a.optString(k));
        }
        // only a picture the user uploaded (a file here); none keeps the app's own avatar
        put(r, "profilePicURL", a.optString("profilePicURL"));
        put(r, "unlimitedCategory", "no");
        String terms = "1.0|1.0|" + BackendText.format(a.optLong("created"), "MM/dd/yyyy",
                BackendText.GMT);
        put(r, "termsversion", terms);
        put(r, "defaultterms", terms);
        put(r, "trialUser", "");
        put(r, "version", latestAppVersion);
        put(r, "defaultSalesTax", a.optString("salesTax"));
        put(r, "defaultandroidautobackUp", a.optString("autoBackup"));
        put(r, "isUtilizedEmpTrail", "No");
        put(r, "noNotification", "false");
        put(r, "PaymentRecurrence", "Never");
        JSONObject tpl = a.optJSONObject("xlsTemplate");
        put(r, "userXlsTemplateName", tpl == null ? "NO" : tpl.optString("templateName"));
        put(r, "googlePlaySubscription", "false");
        put(r, "appRating", a.optBoolean("rated") ? "Rated" : "FALSE");
        if (a.optString("roleName").equals("BUSINESSOWNER")) {
            JSONArray emps = new JSONArray();
            for (JSONObject e : employeesOf(a)) {
                emps.put(e.optString("userId"));
            }
            put(r, "employees", emps);
        }
        if (a.optString("roleName").equals("ACCOUNTANT")) {
            JSONArray cl = new JSONArray();
            for (JSONObject c : clientsOf(a)) {
                cl.put(c.optString("userId"));
            }
            put(r, "clients", cl);
        }
        JSONObject accountant = st.account(a.optString("accountantId"));
        if (accountant != null) {
            put(r, "accountantId", pid(accountant));
            put(r, "accountantMailID", accountant.optString("userId"));
        }
        JSONObject owner = st.account(a.optString("ownerId"));
        if (owner != null) {
            put(r, "ownerId", owner.optString("userId"));
        }
        return put(new JSONObject(), "response", r).toString();
    }

    /** {"adminPaymentMode":{"CreditCard":"1###CreditCard",...},"userPaymentMode":{}} */
    static JSONObject paymentModes() {
        JSONObject admin = new JSONObject();
        for (String[] m : BackendStore.PAYMENT_MODES) {
            put(admin, m[0], m[1] + "###" + m[0]);
        }
        JSONObject o = new JSONObject();
        put(o, "adminPaymentMode", admin);
        put(o, "userPaymentMode", new JSONObject());
        return o;
    }

    /** {"adminAccountType":{"Personal":"1###adminaccounttype",...},"userAccountType":{..}} */
    static JSONObject accountTypes(JSONObject a) {
        JSONObject admin = new JSONObject();
        for (String[] t : BackendStore.ACCOUNT_TYPES) {
            put(admin, t[0], t[1] + "###adminaccounttype");
        }
        JSONObject user = new JSONObject();
        JSONArray mine = a.optJSONArray("userAccountTypes");
        for (int i = 0; mine != null && i < mine.length(); i++) {
            JSONObject t = mine.optJSONObject(i);
            put(user, t.optString("name"), t.optString("id") + "###useraccounttype");
        }
        JSONObject o = new JSONObject();
        put(o, "adminAccountType", admin);
        put(o, "userAccountType", user);
        return o;
    }

    private Result forgotPassword(Map<String, String> p) {
        JSONObject a = st.accountByEmail(p.get("userId"));
        if (a == null) {
            return new Result(env("recoverymailstatus", "0", "message",
                    "This email id is not registered."));
        }
        put(a, "passwordResetRequested", System.currentTimeMillis());
        st.touch();
        return new Result(env("recoverymailstatus", "1", "message",
                "Password recovery instructions have been sent to " + a.optString("userId") + "."));
    }

    private Result errorLog(Map<String, String> p, JSONObject me) {
        JSONObject e = new JSONObject();
        put(e, "time", System.currentTimeMillis());
        put(e, "userPID", me != null ? pid(me) : String.valueOf(p.get("userPID")));
        put(e, "deviceDetails", String.valueOf(p.get("deviceDetails")));
        put(e, "errorLog", String.valueOf(p.get("errorLog")));
        JSONArray logs = st.errorLogs();
        logs.put(e);
        while (logs.length() > 500) {
            logs.remove(0);
        }
        st.touch();
        return new Result(env("status", "1", "message", "Error log saved."));
    }

    private String deviceInfo(Map<String, String> p, JSONObject me) {
        JSONArray list = st.devices().optJSONArray(pid(me));
        if (list == null) {
            list = new JSONArray();
            put(st.devices(), pid(me), list);
        }
        list.put(String.valueOf(p.get("deviceDetails")));
        while (list.length() > 10) {
            list.remove(0);
        }
        st.touch();
        return env("Device Information", "Device information saved.");
    }

    private String pushToken(Map<String, String> p, JSONObject me) {
        JSONObject tokens = me.optJSONObject("pushTokens");
        String device = p.containsKey("uniqueDeviceID") ? p.get("uniqueDeviceID") : "default";
        put(tokens, device, String.valueOf(p.get("fcmDeviceID")));
        st.touch();
        return env("status", "1", "message", "Device token registered.");
    }

    private String appRating(Map<String, String> p, JSONObject me) {
        if ("TRUE".equalsIgnoreCase(p.get("Rated"))) {
            put(me, "rated", true);
        } else {
            put(me, "ratingDeclinedAt", owned(st.income(), only(pid(me))).size());
        }
        st.touch();
        return env("appRatingUpdate", "1", "message", "Rating status updated.");
    }

    private String saveDefaults(Map<String, String> p, JSONObject me) {
        JSONObject d = jsonParam(p, "defaultValues");
        if (d == null) {
            return env("status", "0", "message", "Invalid default settings.");
        }
        String[][] map = {
            {"defaultCurrency", "currency"}, {"defaultAccountType", "defaultAccountType"},
            {"defaultPaymentMode", "defaultPaymentMode"}, {"autoBackup", "autoBackup"},
            {"businesslogoURL", "businessLogoURL"}, {"ocr", "ocr"}, {"placesapi", "placesapi"},
        };
        for (String[] m : map) {
            if (d.has(m[0])) {
                put(me, m[1], m[1].equals("defaultAccountType") ? accName(d.optString(m[0]))
                        : d.optString(m[0]));
            }
        }
        st.touch();
        return env("status", "1", "message", "Default settings saved.");
    }

    private String addAccountType(Map<String, String> p, JSONObject me) {
        String name = p.containsKey("accounttype") ? p.get("accounttype").trim() : "";
        if (name.length() == 0) {
            return env("status", "0", "message", "Please enter an account type.");
        }
        JSONArray mine = me.optJSONArray("userAccountTypes");
        boolean exists = false;
        for (String[] t : BackendStore.ACCOUNT_TYPES) {
            exists |= t[0].equalsIgnoreCase(name);
        }
        for (int i = 0; i < mine.length(); i++) {
            exists |= mine.optJSONObject(i).optString("name").equalsIgnoreCase(name);
        }
        if (exists) {
            return env("status", "0", "message", "Account type already exists.");
        }
        JSONObject t = new JSONObject();
        put(t, "id", st.newId());
        put(t, "name", name);
        mine.put(t);
        if ("YES".equalsIgnoreCase(p.get("defaultaccounttype"))) {
            put(me, "defaultAccountType", name);
        }
        st.touch();
        return env("status", "1", "message", "Account type inserted successfully.",
                "accountTypeId", t.optString("id"), "accountTypes", accountTypes(me));
    }

    private String addEmail(Map<String, String> p, JSONObject me) {
        String email = p.containsKey("userId") ? p.get("userId").trim().toLowerCase(Locale.US) : "";
        String password = p.containsKey("password") ? p.get("password") : "";
        if (!validEmail(email) || password.length() == 0) {
            return env("status", "0", "message", "Please enter a valid email id and password.");
        }
        JSONObject other = st.accountByEmail(email);
        if (other != null && other != me) {
            return env("status", "0", "message",
                    "User already exists with this email id. Please login.");
        }
        put(me, "userId", email);
        String salt = st.newSalt();
        put(me, "salt", salt);
        put(me, "passwordHash", BackendStore.hash(salt, password));
        put(me, "trial", false);
        st.touch();
        return env("status", "1", "message", "Email added successfully.");
    }

    private String saveProfile(Map<String, String> p, JSONObject me) {
        JSONObject v = jsonParam(p, "profileValues");
        if (v == null) {
            return put(new JSONObject(), "response", put(put(new JSONObject(),
                    "profileValueStatus", 0), "message", "Invalid profile data.")).toString();
        }
        String[][] map = {
            {"profilefirstname", "firstName"}, {"profilelastname", "lastName"},
            {"profileCurrency", "currency"}, {"profileOccuption", "occupation"},
            {"profilephone", "workPhone"}, {"profilephone", "mobilenumber"}, {"profileURl", "profilePicURL"},
            {"distanceUnit", "distanceUnit"},
        };
        for (String[] m : map) {
            if (v.has(m[0])) {
                put(me, m[1], v.optString(m[0]).trim());
            }
        }
        String plan = me.optString("planType");
        // sales tax is a paid feature; FREE and BASIC plans keep theirs
        if (v.has("salestax") && !plan.contains("FREE") && !plan.contains("BASIC")) {
            put(me, "salesTax", v.optString("salestax"));
        }
        JSONObject res = new JSONObject();
        put(res, "profileValueStatus", 1);
        put(res, "message", "Profile saved.");
        if (v.has("referedBy") && v.optString("referedBy").trim().length() > 0) {
            String code = v.optString("referedBy").trim();
            JSONObject ref = null;
            for (JSONObject a : BackendStore.values(st.accounts())) {
                if (a.optString("referCode").equalsIgnoreCase(code)) {
                    ref = a;
                }
            }
            if (ref == null || ref == me) {
                put(res, "refercoderesponse", "Invalid referral code.");
            } else if (me.optString("referredBy").length() > 0) {
                put(res, "refercoderesponse", "A referral code has already been applied.");
            } else {
                put(me, "referredBy", pid(ref));
                put(res, "refercoderesponse", "Referral code applied successfully.");
            }
        }
        st.touch();
        return put(new JSONObject(), "response", res).toString();
    }

    private String occupations() {
        List<String> list = new ArrayList<String>();
        for (String o : BackendStore.OCCUPATIONS) {
            list.add(o);
        }
        for (JSONObject a : BackendStore.values(st.accounts())) {
            String o = a.optString("occupation").trim();
            if (o.length() > 0 && !list.contains(o)) {
                list.add(o);
            }
        }
        JSONArray inner = new JSONArray();
        for (String o : list) {
            inner.put(o);
        }
        JSONObject r = new JSONObject();
        put(r, "occuptionstatus", 1);
        put(r, "occuptionlist", new JSONArray().put(inner));
        return put(new JSONObject(), "response", r).toString();
    }

    // ================================================================== receipts

    /** Item keys as the list callers read them: id, name, category, categoryID, categoryURL, price. */
    private JSONArray normalizeItems(JSONArray in) {
        JSONArray out = new JSONArray();
        for (int i = 0; in != null && i < in.length(); i++) {
            JSONObject it = in.optJSONObject(i);
            if (it == null) {
                continue;
            }
            JSONObject o = new JSONObject();
            String id = it.optString("id").trim();
            put(o, "id", id.length() == 0 || id.equals("null") ? st.newId() : id);
            put(o, "name", it.optString("name"));
            put(o, "category", first(it, "category", "Category"));
            put(o, "categoryID", first(it, "categoryID", "CategoryId", "CategoryID", "categoryId"));
            put(o, "categoryURL", first(it, "categoryURL", "CategoryURL"));
            put(o, "price", it.optString("price"));
            out.put(o);
        }
        return out;
    }

    static String first(JSONObject o, String... keys) {
        for (String k : keys) {
            if (o.has(k) && !o.isNull(k)) {
                return o.optString(k);
            }
        }
        return "";
    }

    private String saveReceipt(Map<String, String> p, JSONObject me) {
        JSONObject in = jsonParam(p, "receipt");
        if (in == null) {
            return env("savereceiptstatus", "0", "message", "Invalid receipt data.");
        }
        String id = first(in, "receiptid", "receiptId", "id").trim();
        JSONObject old = id.length() > 0 ? st.receipts().optJSONObject(id) : null;
        if (old != null && !mayEdit(me, old.optString("_owner"))) {
            return env("savereceiptstatus", "0", "message", "This receipt belongs to another user.");
        }
        String localid = in.optString("localid").trim();
        if (old == null && localid.length() > 0) {
            // a retried upload of a receipt saved before: update it instead of adding a copy
            old = byLocalId(st.receipts(), me, localid);
        }
        JSONObject r = BackendStore.copy(in);
        String owner = old != null ? old.optString("_owner") : pid(me);
        String rid = old != null ? old.optString("receiptid") : st.newId();
        JSONObject ownerAcc = st.account(owner);
        put(r, "receiptid", rid);
        put(r, "id", rid);
        put(r, "_id", Long.parseLong(rid));
        put(r, "_owner", owner);
        put(r, "userPID", owner);
        put(r, "userid", ownerAcc.optString("userId"));
        put(r, "userId", ownerAcc.optString("userId"));
        JSONArray items = normalizeItems(in.optJSONArray("receiptitems"));
        put(r, "receiptitems", items);
        put(r, "category", items.toString());
        put(r, "accounttype", accName(in.optString("accountType")));
        put(r, "paymentmode", in.optString("paymentMode"));
        put(r, "expenseRecurring", in.optString("recurring"));
        put(r, "isBankTransaction", false);
        put(r, "upload_status", "finish");
        put(r, "thumbURL", in.optString("receiptUrl"));
        if (r.optString("receiptStatus").trim().length() == 0
                || r.optString("receiptStatus").equals("Create")) {
            put(r, "receiptStatus", ownerAcc.optString("roleName").equals("EMPLOYEE")
                    ? "Review" : "Approved");
        }
        long t = BackendText.parseRecordDate(in.optString("receiptDate"), BackendText.RECEIPT_DATE);
        if (t < 0) {
            t = System.currentTimeMillis();
            put(r, "receiptDate", BackendText.format(t, BackendText.RECEIPT_DATE, BackendText.GMT));
        }
        put(r, "_t", t);
        put(r, "_saved", System.currentTimeMillis());
        put(st.receipts(), rid, r);
        st.touch();
        return env("savereceiptstatus", "1", "message",
                old != null ? "Receipt updated successfully." : "Receipt saved successfully.",
                "receiptid", rid);
    }

    private String inbox(String name, Map<String, String> p, JSONObject me) {
        List<JSONObject> list;
        String role = me.optString("roleName");
        if (name.equals("ownerInboxAll")) {
            Set<String> emps = new HashSet<String>();
            if (role.equals("BUSINESSOWNER")) {
                for (JSONObject e : employeesOf(me)) {
                    emps.add(pid(e));
                }
            }
            list = owned(st.receipts(), emps);
        } else if (name.equals("ownerInboxEmployee")) {
            JSONObject e = st.accountByEmail(p.get("userId"));
            Set<String> one = new HashSet<String>();
            if (e != null && (e.optString("ownerId").equals(pid(me)) || pid(e).equals(pid(me)))) {
                one.add(pid(e));
            }
            list = owned(st.receipts(), one);
        } else if (name.equals("rejectedReceipts")) {
            list = new ArrayList<JSONObject>();
            for (JSONObject r : owned(st.receipts(), teamPids(me))) {
                if (r.optString("receiptStatus").startsWith("Rejected")) {
                    list.add(r);
                }
            }
        } else {
            list = owned(st.receipts(), only(pid(me)));
        }
        List<JSONObject> filtered = new ArrayList<JSONObject>();
        for (JSONObject r : list) {
            if (accountTypeMatches(p.get("accounttype"), r)) {
                filtered.add(r);
            }
        }
        return nested(page(filtered, p)).toString();
    }

    private String search(Map<String, String> p, JSONObject me) {
        String key = p.containsKey("searchKey") ? p.get("searchKey").trim().toLowerCase(Locale.US) : "";
        List<JSONObject> hits = new ArrayList<JSONObject>();
        for (JSONObject r : owned(st.receipts(), only(pid(me)))) {
            if (!accountTypeMatches(p.get("accounttype"), r)) {
                continue;
            }
            StringBuilder text = new StringBuilder();
            text.append(r.optString("retailer")).append('\n').append(r.optString("notes"))
                    .append('\n').append(r.optString("total")).append('\n')
                    .append(BackendText.money2(BackendText.money(r.optString("total"))))
                    .append('\n').append(r.optString("currency")).append('\n')
                    .append(r.optString("paymentMode")).append('\n')
                    .append(r.optString("accounttype"));
            JSONArray items = r.optJSONArray("receiptitems");
            for (int i = 0; items != null && i < items.length(); i++) {
                JSONObject it = items.optJSONObject(i);
                text.append('\n').append(it.optString("category")).append('\n')
                        .append(it.optString("name"));
            }
            if (key.length() == 0 || text.toString().toLowerCase(Locale.US).contains(key)) {
                hits.add(r);
            }
        }
        return nested(page(hits, p)).toString();
    }

    private String deleteReceipts(String ids, JSONObject me, boolean several) {
        int deleted = 0;
        List<String> list = idList(ids);
        for (String id : list) {
            JSONObject r = st.receipts().optJSONObject(id);
            if (r != null && mayEdit(me, r.optString("_owner"))) {
                st.receipts().remove(id);
                deleted++;
            }
        }
        if (deleted > 0) {
            st.touch();
        }
        boolean ok = deleted > 0 && deleted == list.size();
        return env("deletereceiptstatus", ok ? "1" : "0", "message", ok
                ? (several ? deleted + " receipt(s) deleted successfully." : "Receipt deleted successfully.")
                : (deleted > 0 ? deleted + " of " + list.size() + " receipt(s) deleted."
                        : "Receipt not found."));
    }

    private String approval(Map<String, String> p, JSONObject me, String status) {
        boolean owner = me.optString("roleName").equals("BUSINESSOWNER");
        if (!status.equals("Pending") && !owner) {
            return env("status", "0", "message", "Only a business owner can approve or reject receipts.");
        }
        int changed = 0;
        for (String id : idList(p.get("idlist"))) {
            JSONObject r = st.receipts().optJSONObject(id);
            if (r == null) {
                continue;
            }
            String o = r.optString("_owner");
            boolean allowed = status.equals("Pending") ? o.equals(pid(me))
                    : (!o.equals(pid(me)) && mayEdit(me, o));
            if (allowed) {
                put(r, "receiptStatus", status);
                changed++;
            }
        }
        if (changed > 0) {
            st.touch();
        }
        String done = status.equals("Pending") ? "sent for approval"
                : status.equals("Approved") ? "approved" : "rejected";
        return env("status", changed > 0 ? "1" : "0", "message",
                changed > 0 ? changed + " receipt(s) " + done + "." : "No receipt could be " + done + ".");
    }

    /** Receipts of {@code owners} dated within [start, end]. */
    private List<JSONObject> receiptsBetween(Set<String> owners, long start, long end) {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (JSONObject r : owned(st.receipts(), owners)) {
            long t = r.optLong("_t");
            if ((start < 0 || t >= start) && (end < 0 || t <= end)) {
                out.add(r);
            }
        }
        return out;
    }

    private String receiptsInRange(Map<String, String> p, JSONObject me) {
        JSONObject q = jsonParam(p, "reportsMapJson");
        if (q == null) {
            return env("status", "0", "message", "Invalid request.");
        }
        TimeZone tz = BackendText.zone(q.optString("timezone"));
        return nested(receiptsBetween(only(pid(me)),
                BackendText.parseDayStart(q.optString("dateStart"), tz),
                BackendText.parseDayEnd(q.optString("dateEnd"), tz))).toString();
    }

    private String reportReceipts(Map<String, String> p, JSONObject me) {
        TimeZone tz = BackendText.zone(p.get("timezone"));
        return nested(receiptsBetween(teamPids(me),
                BackendText.parseDayStart(p.get("dateStart"), tz),
                BackendText.parseDayEnd(p.get("dateEnd"), tz))).toString();
    }

    private String reportRows(Map<String, String> p, JSONObject me) {
        JSONObject q = jsonParam(p, "reportjson");
        if (q == null) {
            return env("status", "0", "message", "Invalid request.");
        }
        TimeZone tz = BackendText.zone(q.optString("timezone"));
        JSONArray rows = new JSONArray();
        for (JSONObject r : receiptsBetween(teamPids(me),
                BackendText.parseDayStart(q.optString("dateStart"), tz),
                BackendText.parseDayEnd(q.optString("dateEnd"), tz))) {
            String date = BackendText.format(r.optLong("_t"), "dd/MM/yyyy HH:mm:ss", tz);
            JSONArray items = r.optJSONArray("receiptitems");
            double itemSum = 0;
            for (int i = 0; items != null && i < items.length(); i++) {
                itemSum += BackendText.money(items.optJSONObject(i).optString("price"));
            }
            if (items == null || items.length() == 0 || itemSum == 0) {
                rows.put(row(r, date, "UnCategorized", BackendText.money(r.optString("total"))));
            } else {
                for (int i = 0; i < items.length(); i++) {
                    JSONObject it = items.optJSONObject(i);
                    String cat = it.optString("category").trim();
                    rows.put(row(r, date, cat.length() == 0 ? "UnCategorized" : cat,
                            BackendText.money(it.optString("price"))));
                }
            }
        }
        return rows.toString();
    }

    private static JSONObject row(JSONObject r, String date, String category, double amount) {
        JSONObject o = new JSONObject();
        put(o, "Date", date);
        put(o, "AccountType", r.optString("accounttype"));
        put(o, "Currency", r.optString("currency"));
        put(o, "Category", category);
        put(o, "Toatl", BackendText.money2(amount));
        put(o, "Retailer", r.optString("retailer"));
        put(o, "ReceiptId", r.optString("receiptid"));
        put(o, "userId", r.optString("userid"));
        return o;
    }

    private String dashboard(Map<String, String> p, JSONObject me) {
        JSONObject q = jsonParam(p, "reportjson");
        if (q == null) {
            return env("status", "0", "message", "Invalid request.");
        }
        TimeZone tz = BackendText.zone(q.optString("timezone"));
        long end = BackendText.parseDayEnd(q.optString("dateEnd"), tz);
        if (end < 0) {
            end = System.currentTimeMillis();
        }
        long sixStart = BackendText.parseDayStart(q.optString("sixmonthdateStart"), tz);
        long oneStart = BackendText.parseDayStart(q.optString("onemonthdateStart"), tz);
        String currency = q.optString("selectedCurrency").trim();

        // month totals, oldest month first, keys "MMM-yyyy"
        Map<String, Double> months = new LinkedHashMap<String, Double>();
        Calendar c = Calendar.getInstance(tz, Locale.US);
        c.setTimeInMillis(sixStart >= 0 ? sixStart : end);
        c.set(Calendar.DAY_OF_MONTH, 1);
        for (int guard = 0; c.getTimeInMillis() <= end && guard < 60; guard++) {
            months.put(BackendText.format(c.getTimeInMillis(), "MMM-yyyy", tz), 0.0);
            c.add(Calendar.MONTH, 1);
        }
        List<JSONObject> own = owned(st.receipts(), only(pid(me)));
        for (JSONObject r : own) {
            long t = r.optLong("_t");
            if (t > end || (sixStart >= 0 && t < sixStart)) {
                continue;
            }
            if (currency.length() > 0 && !currency.equals(r.optString("currency").trim())) {
                continue;
            }
            String key = BackendText.format(t, "MMM-yyyy", tz);
            Double sum = months.get(key);
            if (sum != null) {
                months.put(key, sum + BackendText.money(r.optString("total")));
            }
        }
        JSONObject six = new JSONObject();
        for (Map.Entry<String, Double> e : months.entrySet()) {
            put(six, e.getKey(), BackendText.money2(e.getValue()));
        }
        List<JSONObject> oneIncome = new ArrayList<JSONObject>();
        for (JSONObject i : owned(st.income(), only(pid(me)))) {
            long t = i.optLong("_t");
            if (t <= end && (oneStart < 0 || t >= oneStart)) {
                oneIncome.add(i);
            }
        }
        JSONObject r = new JSONObject();
        put(r, "status", "1");
        put(r, "sixmonthreport", new JSONArray().put(six));
        put(r, "onemonthreceipt", nested(receiptsBetween(only(pid(me)), oneStart, end)));
        put(r, "onemonthincome", flat(oneIncome));
        return put(new JSONObject(), "response", r).toString();
    }

    private String xlsTemplate(JSONObject me) {
        JSONObject t = me.optJSONObject("xlsTemplate");
        if (t == null) {
            return env("status", "0", "message",
                    "You do not have an XLS template uploaded.");
        }
        JSONObject x = new JSONObject();
        put(x, "columnMapping", t.optString("columnMapping"));
        put(x, "rowMapping", t.optString("rowMapping"));
        put(x, "templateName", t.optString("templateName"));
        put(x, "fileURL", fileUrl(pid(me), t.optString("fileName")));
        put(x, "fileType", t.optString("fileType"));
        return env("status", "1", "message", "Template found.", "xlsTemplate", x.toString());
    }

    // ================================================================== categories, retailers

    /** The call-26/30 answer (also the newCategoryList of call 27). */
    String categoriesAnswer(JSONObject me, String key, int call) {
        JSONArray cats = me.optJSONArray(key);
        JSONArray table = new JSONArray();
        int userMain = 0;
        int userSub = 0;
        for (int i = 0; i < cats.length(); i++) {
            JSONObject m = cats.optJSONObject(i);
            JSONArray row = new JSONArray();
            row.put(m.optString("name") + "=" + m.optString("iconURL") + "~" + m.optString("id"));
            if (!m.optString("isDefault").equals("true")) {
                userMain++;
            }
            JSONArray subs = m.optJSONArray("subcategories");
            for (int j = 0; subs != null && j < subs.length(); j++) {
                JSONObject s = subs.optJSONObject(j);
                row.put(s.optString("name") + "=" + s.optString("iconURL") + "~" + s.optString("id"));
                if (!s.optString("isDefault").equals("true")) {
                    userSub++;
                }
            }
            table.put(row);
        }
        JSONObject r = new JSONObject();
        put(r, "status", "1");
        put(r, "message", call == 30 ? "Income category list" : "Category list");
        put(r, "categories", cats);
        put(r, "categoryList", table);
        put(r, "userMainCategoryCount", String.valueOf(userMain));
        put(r, "userSubCategoryCount", String.valueOf(userSub));
        return put(new JSONObject(), "response", r).toString();
    }

    private String addCategory(Map<String, String> p, JSONObject me) {
        String text = p.containsKey("category") ? p.get("category").trim() : "";
        String mainName = text;
        String subName = null;
        int sep = text.indexOf("::");
        if (sep >= 0) {
            mainName = text.substring(0, sep).trim();
            subName = text.substring(sep + 2).trim();
        }
        if (mainName.length() == 0 || (subName != null && subName.length() == 0)) {
            return env("savecategorystatus", "0", "message", "Please enter a category name.");
        }
        if (me.optString("roleName").equals("EMPLOYEE")) {
            return env("savecategorystatus", "0", "message", "Adding categories is not allowed for employees.");
        }
        JSONArray cats = me.optJSONArray("categories");
        JSONObject main = null;
        int userMain = 0;
        int userSub = 0;
        for (int i = 0; i < cats.length(); i++) {
            JSONObject m = cats.optJSONObject(i);
            if (m.optString("name").equalsIgnoreCase(mainName)) {
                main = m;
            }
            if (!m.optString("isDefault").equals("true")) {
                userMain++;
            }
            JSONArray subs = m.optJSONArray("subcategories");
            for (int j = 0; j < subs.length(); j++) {
                if (!subs.optJSONObject(j).optString("isDefault").equals("true")) {
                    userSub++;
                }
            }
        }
        int limit = BackendStore.categoryLimit(me.optString("planType"));
        String newId;
        if (subName == null) {
            if (main != null) {
                return env("savecategorystatus", "0", "message", "Category already exists.");
            }
            if (limit >= 0 && userMain >= limit) {
                return env("savecategorystatus", "0", "message",
                        "Your plan allows " + limit + " categories of your own. Please upgrade to add more.");
            }
            main = BackendStore.category(st.newId(), mainName, "false");
            put(main, "subcategories", new JSONArray());
            cats.put(main);
            newId = main.optString("id");
        } else {
            if (limit >= 0 && userSub >= limit) {
                return env("savecategorystatus", "0", "message",
                        "Your plan allows " + limit + " subcategories of your own. Please upgrade to add more.");
            }
            if (main == null) {
                if (limit >= 0 && userMain >= limit) {
                    return env("savecategorystatus", "0", "message",
                            "Your plan allows " + limit + " categories of your own. Please upgrade to add more.");
                }
                main = BackendStore.category(st.newId(), mainName, "false");
                put(main, "subcategories", new JSONArray());
                cats.put(main);
            }
            JSONArray subs = main.optJSONArray("subcategories");
            for (int j = 0; j < subs.length(); j++) {
                if (subs.optJSONObject(j).optString("name").equalsIgnoreCase(subName)) {
                    return env("savecategorystatus", "0", "message", "Subcategory already exists.");
                }
            }
            JSONObject sub = BackendStore.category(st.newId(), subName, "false");
            subs.put(sub);
            newId = sub.optString("id");
        }
        st.touch();
        return env("savecategorystatus", "1", "message", "Category added successfully.",
                "categoryID", newId, "newCategoryList", categoriesAnswer(me, "categories", 26));
    }

    private String quickCategories(JSONObject me) {
        final Map<String, int[]> count = new LinkedHashMap<String, int[]>();
        Map<String, JSONObject> sample = new LinkedHashMap<String, JSONObject>();
        for (JSONObject r : owned(st.receipts(), only(pid(me)))) {
            JSONArray items = r.optJSONArray("receiptitems");
            for (int i = 0; items != null && i < items.length(); i++) {
                JSONObject it = items.optJSONObject(i);
                String c = it.optString("category").trim();
                if (c.length() == 0 || c.equalsIgnoreCase("UnCategorized")) {
                    continue;
                }
                if (!count.containsKey(c)) {
                    count.put(c, new int[1]);
                    sample.put(c, it);
                }
                count.get(c)[0]++;
            }
        }
        List<String> names = new ArrayList<String>(count.keySet());
        // most used first; ties keep the most recent first (the receipts come newest first)
        Collections.sort(names, new Comparator<String>() {
            public int compare(String a, String b) {
                return count.get(b)[0] - count.get(a)[0];
            }
        });
        JSONArray out = new JSONArray();
        for (int i = 0; i < names.size() && i < 8; i++) {
            JSONObject it = sample.get(names.get(i));
            JSONObject o = new JSONObject();
            put(o, "value", names.get(i));
            put(o, "iconURL", it.optString("categoryURL"));
            put(o, "id", it.optString("categoryID"));
            out.put(o);
        }
        return out.toString();
    }

    private String retailerLogos(JSONObject me) {
        JSONObject map = new JSONObject();
        JSONArray list = new JSONArray();
        for (JSONObject r : owned(st.receipts(), only(pid(me)))) {
            String name = r.optString("retailer").trim();
            if (name.length() > 0 && !map.has(name)) {
                put(map, name, "");
                JSONObject o = new JSONObject();
                put(o, "retailerName", name);
                put(o, "logoURL", "");
                list.put(o);
            }
        }
        return env("status", "1", "message", "Retailer list", "retailers", map, "retailerList", list);
    }

    private String retailerCategories(JSONObject me) {
        JSONObject map = new JSONObject();
        for (JSONObject r : owned(st.receipts(), only(pid(me)))) {
            String name = r.optString("retailer").trim();
            JSONArray items = r.optJSONArray("receiptitems");
            if (name.length() == 0 || map.has(name) || items == null || items.length() == 0) {
                continue;
            }
            JSONObject it = items.optJSONObject(0);
            if (it.optString("category").trim().length() == 0) {
                continue;
            }
            JSONObject o = new JSONObject();
            put(o, "value", it.optString("category"));
            put(o, "id", it.optString("categoryID"));
            put(o, "iconURL", it.optString("categoryURL"));
            put(map, name, o);
        }
        return env("status", "1", "message", "Retailer categories", "retailerCategory", map);
    }

    // ================================================================== income

    private String saveIncome(Map<String, String> p, JSONObject me) {
        JSONObject in = jsonParam(p, "incomedetails");
        if (in == null) {
            return env("saveincomestatus", "2", "message", "Invalid income data.");
        }
        String id = in.optString("id").trim();
        JSONObject old = id.length() > 0 ? st.income().optJSONObject(id) : null;
        if (old != null && !mayEdit(me, old.optString("_owner"))) {
            return env("saveincomestatus", "2", "message", "This income belongs to another user.");
        }
        JSONObject r = BackendStore.copy(in);
        String iid = old != null ? old.optString("id") : st.newId();
        put(r, "id", iid);
        put(r, "_id", Long.parseLong(iid));
        put(r, "_owner", old != null ? old.optString("_owner") : pid(me));
        put(r, "userPID", r.optString("_owner"));
        put(r, "accounttype", accName(in.optString("accounttype")));
        put(r, "upload_status", "finish");
        long t = BackendText.parseRecordDate(in.optString("incomedate"), BackendText.INCOME_DATE);
        if (t < 0) {
            t = System.currentTimeMillis();
            put(r, "incomedate", BackendText.format(t, BackendText.INCOME_DATE, BackendText.GMT));
        }
        put(r, "_t", t);
        put(st.income(), iid, r);
        st.touch();
        int n = owned(st.income(), only(pid(me))).size();
        boolean ask = !me.optBoolean("rated") && n >= 5 && n - me.optInt("ratingDeclinedAt") >= 5;
        return env("saveincomestatus", "1", "message",
                old != null ? "Income updated successfully." : "Income saved successfully.",
                "incomeid", iid, "appRating", ask ? "TRUE" : "FALSE",
                "numberOfIncome", String.valueOf(n));
    }

    private String incomeList(JSONObject me) {
        return flat(owned(st.income(), only(pid(me)))).toString();
    }

    private String deleteIncome(Map<String, String> p, JSONObject me) {
        String id = String.valueOf(p.get("incomeID")).trim();
        JSONObject r = st.income().optJSONObject(id);
        if (r == null || !mayEdit(me, r.optString("_owner"))) {
            return env("deleteincomestatus", "0", "message", "Income not found.");
        }
        st.income().remove(id);
        st.touch();
        return env("deleteincomestatus", "1", "message", "Income deleted successfully.");
    }

    // ================================================================== trips

    private String saveTrip(Map<String, String> p, JSONObject me) {
        JSONObject in = jsonParam(p, "JSONmiles");
        if (in == null) {
            return env("savemilesstatus", "0", "message", "Invalid trip data.");
        }
        String id = in.optString("id").trim();
        JSONObject old = id.length() > 0 ? st.trips().optJSONObject(id) : null;
        if (old != null && !mayEdit(me, old.optString("_owner"))) {
            return env("savemilesstatus", "0", "message", "This trip belongs to another user.");
        }
        String localid = in.optString("localid").trim();
        if (old == null && localid.length() > 0) {
            old = byLocalId(st.trips(), me, localid);
        }
        JSONObject r = BackendStore.copy(in);
        String tid = old != null ? old.optString("id") : st.newId();
        put(r, "id", tid);
        put(r, "_id", Long.parseLong(tid));
        put(r, "_owner", old != null ? old.optString("_owner") : pid(me));
        put(r, "userPID", r.optString("_owner"));
        long t = BackendText.parseRecordDate(in.optString("tripDate"), BackendText.TRIP_DATE);
        if (t < 0) {
            t = System.currentTimeMillis();
            put(r, "tripDate", BackendText.format(t, BackendText.TRIP_DATE, BackendText.GMT));
        }
        put(r, "_t", t);
        put(st.trips(), tid, r);
        st.touch();
        return env("savemilesstatus", "1", "message",
                old != null ? "Trip updated successfully." : "Trip saved successfully.", "id", tid);
    }

    private String recentTrips(Map<String, String> p, JSONObject me) {
        return nested(page(owned(st.trips(), only(pid(me))), p)).toString();
    }

    private String deleteTrip(Map<String, String> p, JSONObject me) {
        String id = String.valueOf(p.get("id")).trim();
        JSONObject r = st.trips().optJSONObject(id);
        if (r == null || !mayEdit(me, r.optString("_owner"))) {
            return env("deletemilesstatus", "0", "message", "Trip not found.");
        }
        st.trips().remove(id);
        st.touch();
        return env("deletemilesstatus", "1", "message", "Trip deleted successfully.");
    }

    private String tripHistory(Map<String, String> p, JSONObject me) {
        TimeZone tz = BackendText.zone(p.get("timezone"));
        long start = BackendText.parseDayStart(p.get("dateStart"), tz);
        long end = BackendText.parseDayEnd(p.get("dateEnd"), tz);
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (JSONObject t : owned(st.trips(), only(pid(me)))) {
            long x = t.optLong("_t");
            if ((start < 0 || x >= start) && (end < 0 || x <= end)) {
                out.add(t);
            }
        }
        return nested(out).toString();
    }

    // ================================================================== employees, clients

    private String deleteEmployee(Map<String, String> p, JSONObject me) {
        JSONObject e = st.accountByEmail(p.get("empId"));
        if (e == null || !e.optString("ownerId").equals(pid(me))) {
            return env("EmployeeDelete", "0", "message", "Employee not found.");
        }
        put(e, "ownerId", "");
        put(e, "roleName", "USER");
        put(e, "planType", "FREE");
        st.touch();
        return env("EmployeeDelete", "1", "message", "Employee removed successfully.");
    }

    private String deleteClient(Map<String, String> p, JSONObject me) {
        JSONObject c = st.accountByEmail(p.get("empId"));
        if (c == null) {
            c = st.account(p.get("empId"));
        }
        if (c == null || !c.optString("accountantId").equals(pid(me))) {
            return env("EmployeeDelete", "0", "message", "Client not found.");
        }
        put(c, "accountantId", "");
        put(c, "clientStatus", "active");
        st.touch();
        return env("EmployeeDelete", "1", "message", "Client removed successfully.");
    }

    private String clientList(JSONObject me) {
        JSONArray list = new JSONArray();
        for (JSONObject c : clientsOf(me)) {
            list.put(put(new JSONObject(), c.optString("userId"), c.optString("clientStatus")));
        }
        JSONObject o = new JSONObject();
        put(o, "clients", list);
        put(o, "response", put(new JSONObject(), "clientListstatus", "1"));
        return o.toString();
    }

    private String setClientStatus(Map<String, String> p, JSONObject me) {
        JSONObject c = st.accountByEmail(p.get("userId"));
        String status = String.valueOf(p.get("clientStatus")).trim().toLowerCase(Locale.US);
        if (c == null || !c.optString("accountantId").equals(pid(me))) {
            return env("clientStatus", "0", "message", "Client not found.");
        }
        if (!status.equals("active") && !status.equals("inactive")) {
            return env("clientStatus", "0", "message", "Unknown client status.");
        }
        put(c, "clientStatus", status);
        st.touch();
        return env("clientStatus", "1", "message", "Client is now " + status + ".");
    }

    private String clientProfile(JSONObject me) {
        JSONArray list = new JSONArray();
        for (JSONObject c : clientsOf(me)) {
            JSONObject o = new JSONObject();
            put(o, "userId", c.optString("userId"));
            put(o, "userPID", pid(c));
            put(o, "firstName", c.optString("firstName"));
            put(o, "lastName", c.optString("lastName"));
            put(o, "clientStatus", c.optString("clientStatus"));
            list.put(o);
        }
        return env("status", "1", "clients", list);
    }

    /** addEmployee (business owner) / addClient (accountant): links an existing account. */
    private String addTeamMember(Map<String, String> p, JSONObject me, boolean employee) {
        String role = me.optString("roleName");
        if (!role.equals(employee ? "BUSINESSOWNER" : "ACCOUNTANT")) {
            return env("status", "0", "message", employee
                    ? "Only a business owner can add employees." : "Only an accountant can add clients.");
        }
        String email = String.valueOf(employee ? p.get("empId") : p.get("clientId"))
                .trim().toLowerCase(Locale.US);
        if (!validEmail(email)) {
            return env("status", "0", "message", "Please enter a valid email id.");
        }
        if (teamFull(me, employee)) {
            return env("status", "0", "message", "Your plan allows " + FREE_TEAM_LIMIT
                    + (employee ? " employees" : " clients") + ". Please upgrade to add more.");
        }
        JSONObject a = st.accountByEmail(email);
        if (a == null) {
            return env("status", "0", "message",
                    "No account uses this e-mail. Please ask them to sign up first.");
        } else if (employee ? (!a.optString("roleName").equals("USER") || a.optString("ownerId").length() > 0)
                : a.optString("accountantId").length() > 0) {
            return env("status", "0", "message", "This user is already linked to another account.");
        }
        if (employee) {
            put(a, "roleName", "EMPLOYEE");
            put(a, "ownerId", pid(me));
            put(a, "planType", me.optString("planType"));
        } else {
            put(a, "accountantId", pid(me));
            put(a, "clientStatus", "active");
        }
        st.touch();
        return env("status", "1", "message", employee ? "Employee added successfully." : "Client added successfully.");
    }

    // ================================================================== chat

    private String otherParty(JSONObject thread, String userId) {
        return thread.optString("a").equals(userId) ? thread.optString("b") : thread.optString("a");
    }

    private boolean inThread(JSONObject thread, String userId) {
        return thread.optString("a").equals(userId) || thread.optString("b").equals(userId);
    }

    /** "inactive" when the thread is between an accountant and a client they deactivated. */
    private String activeState(JSONObject thread) {
        JSONObject a = st.accountByEmail(thread.optString("a"));
        JSONObject b = st.accountByEmail(thread.optString("b"));
        if (a != null && b != null) {
            if (a.optString("accountantId").equals(pid(b))) {
                return a.optString("clientStatus");
            }
            if (b.optString("accountantId").equals(pid(a))) {
                return b.optString("clientStatus");
            }
        }
        return "active";
    }

    private JSONObject chatItem(JSONObject thread, JSONObject m, String viewer) {
        JSONObject o = new JSONObject();
        JSONObject from = st.accountByEmail(m.optString("SenderUserId"));
        JSONObject to = st.accountByEmail(m.optString("ReceiverUserId"));
        put(o, "ThreadId", thread.optString("ThreadId"));
        put(o, "MessageId", m.optString("id"));
        put(o, "SenderUserId", m.optString("SenderUserId"));
        put(o, "SenderName", from == null ? "" : fullName(from));
        put(o, "SenderProfilePictureUrl", from == null ? "" : pictureOf(from));
        put(o, "ReceiverUserId", m.optString("ReceiverUserId"));
        put(o, "ReceiverName", to == null ? "" : fullName(to));
        put(o, "ReceiverProfilePictureUrl", to == null ? "" : pictureOf(to));
        put(o, "Subject", thread.optString("Subject"));
        put(o, "Message", m.optString("Message"));
        put(o, "MsgDate", BackendText.format(m.optLong("t"), MSG_DATE, BackendText.GMT));
        put(o, "isReaded", !m.optString("ReceiverUserId").equals(viewer) || m.optBoolean("read"));
        put(o, "isActive", activeState(thread));
        return o;
    }

    private List<JSONObject> threadsOf(String userId) {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (JSONObject t : BackendStore.values(st.threads())) {
            if (inThread(t, userId) && !deletedFor(t, userId)) {
                out.add(t);
            }
        }
        Collections.sort(out, new Comparator<JSONObject>() {
            public int compare(JSONObject a, JSONObject b) {
                long ta = lastTime(a);
                long tb = lastTime(b);
                return ta == tb ? 0 : (ta > tb ? -1 : 1);
            }
        });
        return out;
    }

    private static long lastTime(JSONObject t) {
        JSONArray ms = t.optJSONArray("messages");
        return ms.length() == 0 ? 0 : ms.optJSONObject(ms.length() - 1).optLong("t");
    }

    private static boolean deletedFor(JSONObject t, String userId) {
        JSONArray d = t.optJSONArray("deletedBy");
        for (int i = 0; d != null && i < d.length(); i++) {
            if (d.optString(i).equals(userId)) {
                return true;
            }
        }
        return false;
    }

    private String chatThreads(JSONObject me) {
        String uid = me.optString("userId");
        JSONArray out = new JSONArray();
        for (JSONObject t : threadsOf(uid)) {
            JSONArray ms = t.optJSONArray("messages");
            if (ms.length() == 0) {
                continue;
            }
            JSONObject item = chatItem(t, ms.optJSONObject(ms.length() - 1), uid);
            boolean allRead = true;
            for (int i = 0; i < ms.length(); i++) {
                JSONObject m = ms.optJSONObject(i);
                if (m.optString("ReceiverUserId").equals(uid) && !m.optBoolean("read")) {
                    allRead = false;
                }
            }
            put(item, "isReaded", allRead);
            out.put(item);
        }
        return out.toString();
    }

    private String chatMessages(Map<String, String> p, JSONObject me) {
        String uid = me.optString("userId");
        JSONObject t = st.threads().optJSONObject(String.valueOf(p.get("ThreadId")).trim());
        JSONArray out = new JSONArray();
        if (t == null || !inThread(t, uid)) {
            return out.toString();
        }
        JSONArray ms = t.optJSONArray("messages");
        boolean changed = false;
        for (int i = 0; i < ms.length(); i++) {
            JSONObject m = ms.optJSONObject(i);
            out.put(chatItem(t, m, uid));
            if (m.optString("ReceiverUserId").equals(uid) && !m.optBoolean("read")) {
                put(m, "read", true);
                changed = true;
            }
        }
        if (changed) {
            st.touch();
        }
        return out.toString();
    }

    private String sendChat(Map<String, String> p, JSONObject me) {
        JSONObject in = jsonParam(p, "chatDetails");
        if (in == null) {
            return env("status", "0", "message", "Invalid message.");
        }
        String uid = me.optString("userId");
        String text = BackendText.decode(in.optString("Message"), true);
        if (text.trim().length() == 0) {
            return env("status", "0", "message", "Please enter a message.");
        }
        JSONObject thread;
        String threadId = in.isNull("ThreadId") ? "" : in.optString("ThreadId").trim();
        if (threadId.length() > 0) {
            thread = st.threads().optJSONObject(threadId);
            if (thread == null || !inThread(thread, uid)) {
                return env("status", "0", "message", "Conversation not found.");
            }
        } else {
            String to = in.optString("ReceiverUserId").trim().toLowerCase(Locale.US);
            JSONObject receiver = st.accountByEmail(to);
            if (receiver == null || receiver == me) {
                return env("status", "0", "message", "Receiver not found.");
            }
            thread = new JSONObject();
            threadId = st.newId();
            put(thread, "ThreadId", threadId);
            put(thread, "Subject", BackendText.decode(in.optString("Subject"), true));
            put(thread, "a", uid);
            put(thread, "b", receiver.optString("userId"));
            put(thread, "messages", new JSONArray());
            put(thread, "deletedBy", new JSONArray());
            put(st.threads(), threadId, thread);
        }
        if ("inactive".equals(activeState(thread))) {
            return env("status", "0", "message", "This client is inactive.");
        }
        JSONObject m = new JSONObject();
        put(m, "id", st.newId());
        put(m, "SenderUserId", uid);
        put(m, "ReceiverUserId", otherParty(thread, uid));
        put(m, "Message", text);
        put(m, "t", System.currentTimeMillis());
        put(m, "read", false);
        thread.optJSONArray("messages").put(m);
        put(thread, "deletedBy", new JSONArray());
        st.touch();
        return env("status", "1", "message", "Message sent.", "ThreadId", threadId);
    }

    private String deleteThreads(Map<String, String> p, JSONObject me) {
        String uid = me.optString("userId");
        int n = 0;
        for (String id : idList(p.get("ThreadId"))) {
            JSONObject t = st.threads().optJSONObject(id);
            if (t == null || !inThread(t, uid)) {
                continue;
            }
            if (!deletedFor(t, uid)) {
                t.optJSONArray("deletedBy").put(uid);
            }
            if (deletedFor(t, otherParty(t, uid))) {
                st.threads().remove(id);
            }
            n++;
        }
        if (n > 0) {
            st.touch();
        }
        return env("status", n > 0 ? "1" : "0", "message", n + " conversation(s) deleted.");
    }

    int unreadCount(JSONObject me) {
        String uid = me.optString("userId");
        int n = 0;
        for (JSONObject t : threadsOf(uid)) {
            JSONArray ms = t.optJSONArray("messages");
            for (int i = 0; i < ms.length(); i++) {
                JSONObject m = ms.optJSONObject(i);
                if (m.optString("ReceiverUserId").equals(uid) && !m.optBoolean("read")) {
                    n++;
                }
            }
        }
        return n;
    }

    // ================================================================== uploads

    /**
     * uploadImage / uploadProfilePicture / uploadXlsTemplate: stores the bytes as
     * files/<pid>/<name> and answers its URL. readText: the text-reading stand-in.
     */
    Result upload(String kind, Map<String, String> q, byte[] bytes, JSONObject me, String baseUrl)
            throws IOException {
        this.base = baseUrl;
        if (kind.equals("readText")) {
            // Stand-in for reading the text of a receipt image (OCR), which can't be had: nothing
            // is read, so the fields are empty and the user types them.
            return new Result(env("scanstatus", "1", "message", "No text was read from the image.",
                    "Retailer", "", "Total", ""));
        }
        String name = q.containsKey("fileName") ? q.get("fileName") : "";
        name = name.replace('\\', '/');
        name = name.substring(name.lastIndexOf('/') + 1).trim();
        if (name.length() == 0 || name.equals(".") || name.equals("..")) {
            name = st.newId() + (kind.equals("uploadXlsTemplate") ? ".csv" : ".jpg");
        }
        if (bytes.length == 0) {
            return new Result(env("status", "0", "message", "The file is empty."));
        }
        String plan = me.optString("planType");
        byte[] old = st.getFile(pid(me), name);
        long after = st.usedBytes(pid(me)) - (old == null ? 0 : old.length) + bytes.length;
        if (after > BackendStore.planBytes(plan)) {
            return new Result(env("status", "0", "message",
                    "You have reached the maximum image upload limit of your plan. Please upgrade."));
        }
        st.putFile(pid(me), name, bytes);
        String url = fileUrl(pid(me), name);
        if (kind.equals("uploadProfilePicture")) {
            put(me, "profilePicURL", url);
        } else if (kind.equals("uploadXlsTemplate")) {
            String type = name.contains(".") ? name.substring(name.lastIndexOf('.') + 1)
                    .toLowerCase(Locale.US) : "csv";
            JSONObject t = new JSONObject();
            put(t, "fileName", name);
            put(t, "fileType", type);
            // the template's file name, which the app cuts at its first dot for the report's name
            put(t, "templateName", q.containsKey("templateName") ? q.get("templateName") : name);
            put(t, "columnMapping", q.containsKey("columnMapping") ? q.get("columnMapping") : "");
            put(t, "rowMapping", q.containsKey("rowMapping") ? q.get("rowMapping") : "1");
            put(me, "xlsTemplate", t);
        }
        st.touch();
        return new Result(env("status", "1", "message", "File uploaded successfully.",
                "fileURL", url, "profileURL", url));
    }
}
