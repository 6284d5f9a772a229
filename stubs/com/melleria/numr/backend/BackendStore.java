/*
 * Part of a small working replacement of the app's backend server (the real one can't be
 * reached), for tests and local runs. This file keeps the data: accounts, receipts, income,
 * trips, chat threads, uploaded files. Everything lives in memory while the server runs; when a
 * folder is given it is also written to <folder>/data.json (and uploads to <folder>/files/) after
 * every change and read back at start.
 */
package com.melleria.numr.backend;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class BackendStore {

    static final Charset UTF8 = Charset.forName("UTF-8");

    /** Icons of the seed categories: the same host the app already uses for its placeholder. */
    static final String ICON_BASE = "https://storage.example/adminCategoryIcon/";

    private final File folder;
    private final Map<String, byte[]> memoryFiles = new HashMap<String, byte[]>();
    private final SecureRandom random = new SecureRandom();
    private JSONObject data;
    private boolean dirty;

    BackendStore(File folder) throws IOException {
        this.folder = folder;
        if (folder != null) {
            if (!folder.isDirectory() && !folder.mkdirs()) {
                throw new IOException("cannot create data folder " + folder);
            }
            File f = new File(folder, "data.json");
            if (f.isFile()) {
                try {
                    data = new JSONObject(new String(readAll(new FileInputStream(f)), UTF8));
                } catch (JSONException e) {
                    throw new IOException("unreadable " + f + ": " + e.getMessage());
                }
            }
        }
        if (data == null) {
            data = new JSONObject();
        }
        for (String k : new String[] {"accounts", "receipts", "income", "trips", "threads",
                "devices"}) {
            if (data.optJSONObject(k) == null) {
                put(data, k, new JSONObject());
            }
        }
        if (data.optJSONArray("errorLogs") == null) {
            put(data, "errorLogs", new JSONArray());
        }
        if (!data.has("nextId")) {
            put(data, "nextId", 1001L);
        }
    }

    // ------------------------------------------------------------------ collections

    JSONObject accounts() {
        return data.optJSONObject("accounts");
    }

    JSONObject receipts() {
        return data.optJSONObject("receipts");
    }

    JSONObject income() {
        return data.optJSONObject("income");
    }

    JSONObject trips() {
        return data.optJSONObject("trips");
    }

    JSONObject threads() {
        return data.optJSONObject("threads");
    }

    JSONObject devices() {
        return data.optJSONObject("devices");
    }

    JSONArray errorLogs() {
        return data.optJSONArray("errorLogs");
    }

    /** A new id, unique across all record kinds. */
    String newId() {
        long id = data.optLong("nextId", 1001L);
        put(data, "nextId", id + 1);
        return String.valueOf(id);
    }

    JSONObject account(String pid) {
        return pid == null ? null : accounts().optJSONObject(pid);
    }

    JSONObject accountByEmail(String email) {
        if (email == null) {
            return null;
        }
        String e = email.trim().toLowerCase();
        for (JSONObject a : values(accounts())) {
            if (a.optString("userId").equals(e)) {
                return a;
            }
        }
        return null;
    }

    static List<JSONObject> values(JSONObject map) {
        List<JSONObject> out = new ArrayList<JSONObject>();
        Iterator<String> it = map.keys();
        while (it.hasNext()) {
            JSONObject o = map.optJSONObject(it.next());
            if (o != null) {
                out.add(o);
            }
        }
        return out;
    }

    // ------------------------------------------------------------------ passwords

    String newSalt() {
        byte[] b = new byte[12];
        random.nextBytes(b);
        return hexOf(b);
    }

    String newToken() {
        byte[] b = new byte[24];
        random.nextBytes(b);
        return hexOf(b);
    }

    static String hash(String salt, String password) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            md.update(salt.getBytes(UTF8));
            md.update((byte) 0);
            md.update(password.getBytes(UTF8));
            return hexOf(md.digest());
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hexOf(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x & 0xff));
        }
        return sb.toString();
    }

    // ------------------------------------------------------------------ files

    private File fileOf(String pid, String name) {
        return new File(new File(new File(folder, "files"), pid), name);
    }

    void putFile(String pid, String name, byte[] bytes) throws IOException {
        if (folder == null) {
            memoryFiles.put(pid + "/" + name, bytes);
            return;
        }
        File f = fileOf(pid, name);
        f.getParentFile().mkdirs();
        OutputStream out = new FileOutputStream(f);
        try {
            out.write(bytes);
        } finally {
            out.close();
        }
    }

    byte[] getFile(String pid, String name) throws IOException {
        if (folder == null) {
            return memoryFiles.get(pid + "/" + name);
        }
        File f = fileOf(pid, name);
        return f.isFile() ? readAll(new FileInputStream(f)) : null;
    }

    /** Bytes of all files uploaded for an account (its storage use). */
    long usedBytes(String pid) {
        long sum = 0;
        if (folder == null) {
            for (Map.Entry<String, byte[]> e : memoryFiles.entrySet()) {
                if (e.getKey().startsWith(pid + "/")) {
                    sum += e.getValue().length;
                }
            }
            return sum;
        }
        File[] list = new File(new File(folder, "files"), pid).listFiles();
        if (list != null) {
            for (File f : list) {
                sum += f.length();
            }
        }
        return sum;
    }

    static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    /** Marks the data as changed, so the next {@link #saveIfChanged} writes it. */
    void touch() {
        dirty = true;
    }

    /** Writes data.json when a folder was given and something changed. */
    void saveIfChanged() throws IOException {
        if (dirty) {
            save();
            dirty = false;
        }
    }

    /** Writes data.json when a folder was given (through a temporary file, then a rename). */
    void save() throws IOException {
        if (folder == null) {
            return;
        }
        File tmp = new File(folder, "data.json.tmp");
        OutputStream out = new FileOutputStream(tmp);
        try {
            out.write(data.toString().getBytes(UTF8));
        } finally {
            out.close();
        }
        File dest = new File(folder, "data.json");
        if (!tmp.renameTo(dest)) {
            dest.delete();
            if (!tmp.renameTo(dest)) {
                throw new IOException("cannot write " + dest);
            }
        }
    }

    // ------------------------------------------------------------------ seed data

    /** Expense categories every new account starts with: {main, sub, sub, ...}. */
    static final String[][] DEFAULT_CATEGORIES = {
        {"Food", "Groceries", "Restaurants", "Coffee"},
        {"Travel", "Airfare", "Hotel", "Taxi", "Car Rental"},
        {"Auto", "Fuel", "Parking", "Maintenance", "Tolls"},
        {"Office", "Supplies", "Postage", "Printing"},
        {"Utilities", "Phone", "Internet", "Electricity", "Water"},
        {"Entertainment", "Movies", "Events"},
        {"Medical", "Pharmacy", "Doctor"},
        {"Shopping", "Clothing", "Electronics"},
        {"Tips"},
        {"UnCategorized"},
    };

    static final String[][] DEFAULT_INCOME_CATEGORIES = {
        {"Salary", "Wages", "Bonus"},
        {"Business", "Sales", "Services"},
        {"Investments", "Interest", "Dividends", "Capital Gains"},
        {"Rental"},
        {"Gifts"},
        {"Other Income"},
    };

    /** Payment modes offered to everyone: name and id. */
    static final String[][] PAYMENT_MODES = {
        {"CreditCard", "1"}, {"DebitCard", "2"}, {"Cash", "3"}, {"Check", "4"},
        {"BankTransfer", "5"}, {"PayPal", "6"},
    };

    /** Account types offered to everyone: name and id. */
    static final String[][] ACCOUNT_TYPES = {
        {"Personal", "1"}, {"Business", "2"}, {"Travel", "3"},
    };

    /** Currency code, symbol, and the PDF symbol ("default" = the app's own). */
    static final String[][] CURRENCIES = {
        {"USD", "$", "default"}, {"EUR", "\u20ac", "default"}, {"GBP", "\u00a3", "default"},
        {"INR", "\u20b9", "Rs."}, {"JPY", "\u00a5", "default"}, {"CAD", "C$", "C$"},
        {"AUD", "A$", "A$"}, {"SGD", "S$", "S$"}, {"AED", "AED", "AED"},
    };

    static final String[] OCCUPATIONS = {
        "Accountant", "Business Owner", "Consultant", "Doctor", "Engineer", "Lawyer",
        "Real Estate Agent", "Sales", "Self-Employed", "Student", "Teacher", "Other",
    };

    /** Storage per plan, in MB (login field mSize). */
    static final String[][] PLAN_MB = {
        {"FREE", "50"}, {"BASIC", "200"}, {"PLUS", "1024"}, {"PRO", "5120"},
        {"BUSINESSFREE", "50"}, {"BUSINESSBASIC", "200"}, {"BUSINESSPLUS", "2048"},
        {"BUSINESSPRO", "10240"},
        {"ACCOUNTANTFREE", "50"}, {"ACCOUNTANTPLUS", "2048"}, {"ACCOUNTANTPRO", "10240"},
    };

    static long planBytes(String plan) {
        for (String[] p : PLAN_MB) {
            if (p[0].equals(plan)) {
                return Long.parseLong(p[1]) * 1024L * 1024L;
            }
        }
        return 50L * 1024L * 1024L;
    }

    /** How many main (or sub) categories an account may add on its plan; -1 = no limit. */
    static int categoryLimit(String plan) {
        if (plan.endsWith("PRO")) {
            return -1;
        }
        if (plan.endsWith("PLUS")) {
            return 30;
        }
        if (plan.endsWith("BASIC")) {
            return 10;
        }
        return 5;
    }

    static String iconFor(String name) {
        return ICON_BASE + name.replaceAll("[^A-Za-z0-9]", "") + ".png";
    }

    /** The seed list as [{id,name,iconURL,isDefault,subcategories:[...]}] with fixed ids. */
    static JSONArray seedCategories(String[][] table, int firstId) {
        JSONArray out = new JSONArray();
        int id = firstId;
        for (String[] row : table) {
            JSONObject main = category(String.valueOf(id++), row[0], "true");
            JSONArray subs = new JSONArray();
            for (int i = 1; i < row.length; i++) {
                subs.put(category(String.valueOf(id++), row[i], "true"));
            }
            put(main, "subcategories", subs);
            out.put(main);
        }
        return out;
    }

    static JSONObject category(String id, String name, String isDefault) {
        JSONObject c = new JSONObject();
        put(c, "id", id);
        put(c, "name", name);
        put(c, "iconURL", iconFor(name));
        put(c, "isDefault", isDefault);
        return c;
    }

    /** JSONObject.put without the checked exception (keys here are never null). */
    static JSONObject put(JSONObject o, String k, Object v) {
        try {
            o.put(k, v);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return o;
    }

    static JSONObject copy(JSONObject o) {
        try {
            return new JSONObject(o.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
