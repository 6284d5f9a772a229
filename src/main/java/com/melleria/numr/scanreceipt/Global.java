/*
 * Holds app-wide static state and helpers for server calls, file caches, images and offline
 * receipt saves. A call index maps to an endpoint in CALL_NAMES and is form-posted by callServer,
 * callNamed and postNow with the NUMRSESSION cookie. An answer saying the session expired triggers
 * one re-login and retry, and some good answers are cached as cache/callindex<N>. Receipt saves
 * (call 7) go through saveReceipt, which uploads a local image first, or queues the receipt in
 * cache/PendingReceiptCache for startUploadPendingReceipt to send later. A successful login
 * switches APP_FOLDER, so later paths resolve under NumReceipt/<userPID>.
 */
package com.melleria.numr.scanreceipt;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.text.InputType;
import android.util.Log;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.api.client.http.FileContent;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.FileList;
import com.melleria.numr.dropbox.DBRoulette;
import com.melleria.numr.dropbox.UploadPicture;
import com.melleria.numr.income.IncomeItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Currency;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.regex.Pattern;

/**
 * App-wide state and helpers: the server calls (endpoint names in {@link #CALL_NAMES}, session
 * cookie in MainActivity.sCookie), the file caches under {@link #APP_FOLDER}, images, currencies,
 * categories, account types and payment modes, the offline receipt queue, and the plan dialogs.
 * Static members are used everywhere; a few instance methods are called through
 * {@link #getInstance()} or {@link #globalObj}.
 */
public class Global {

    private static final String TAG = "Global";
    /**
     * Used for every request body, file read and file write, so cached answers come back as the
     * same text that was written.
     */
    private static final Charset UTF8 = Charset.forName("UTF-8");
    /**
     * Content type of every indexed and named call; the upload endpoints post raw bytes as
     * application/octet-stream instead.
     */
    private static final String FORM = "application/x-www-form-urlencoded; charset=UTF-8";
    /**
     * isExpired matches this text anywhere in an answer body, so any answer containing it counts
     * as an expired session whatever its HTTP code.
     */
    private static final String SESSION_EXPIRED = "Session has been expired.!!";
    /**
     * Only a Set-Cookie pair with this name is kept; other cookies the server sends are ignored.
     */
    private static final String SESSION_COOKIE = "NUMRSESSION";
    /** Receipt dates as the server and the callers exchange them (GMT). */
    private static final String RECEIPT_DATE = "dd-MMM-yyyy kk:mm:ss";
    /**
     * Income dates use a 12-hour clock with an AM/PM marker and a numeric month; getIncomeItem
     * falls back to the receipt formats when this one fails.
     */
    private static final String INCOME_DATE = "dd MM yyyy hh:mm:ss a";

    // ------------------------------------------------------------------ server setup

    /** Endpoint name of each call index under the base URL; null for unused indexes. */
    public static final String[] CALL_NAMES = new String[64];

    static {
        // Index and name alternate, so the array length must stay even; an index above 63 would
        // overflow CALL_NAMES and make class loading fail.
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
                "63", "referralCode"};
        // Each step reads one pair: pairs[i] is parsed as the index and pairs[i + 1] is stored
        // there, so index 7 maps to saveReceipt.
        for (int i = 0; i < pairs.length; i += 2) {
            CALL_NAMES[Integer.parseInt(pairs[i])] = pairs[i + 1];
        }
    }

    /** Call indexes whose good answers makeServerCallJsonResponse also keeps in cache/callindex<N>. */
    private static final Set<Integer> CACHED_CALLS = new HashSet<Integer>(
            Arrays.asList(3, 8, 16, 22, 26, 28, 30, 35, 57));

    /** When not null, used instead of the string resource numreceipt_base_url. */
    public static String serverBaseUrl;
    /** When not null, used instead of the string resource currency_converter_url. */
    public static String currencyConverterUrl;

    // ------------------------------------------------------------------ shared state

    public static Global globalObj = new Global();
    /**
     * Set by setContext; until then settings() returns null and baseUrl works only with
     * serverBaseUrl.
     */
    public static Context mContext;
    public static ConnectionDetector dc;
    public static String debugstment = "";

    /** Folder of the signed-in user under external storage ("NumReceipt/<userPID>"). */
    public static String APP_FOLDER = "NumReceipt";
    /**
     * Read once when the class loads; every path under APP_FOLDER is built on it.
     */
    public static String extStorageDirectory = Environment.getExternalStorageDirectory().toString();

    /**
     * The three content-changed flags are raised after a queue run has sent receipts; they are
     * volatile because the queue worker sets them from its own thread.
     */
    public static volatile boolean isGalleryContentChanged;
    public static volatile boolean isInboxContentChanged;
    public static volatile boolean isReportContentChanged;
    public static volatile boolean isInCategoryCall;
    public static volatile boolean isInRetailerCall;
    /** Set once the category list (call 26) has been fetched in the background. */
    public static volatile boolean isloadedallservercall;
    /** Set when a re-login after "Session has been expired" failed. */
    public static volatile boolean isSessionExpired;
    /** True while the queued receipts are being uploaded. */
    public static volatile boolean isThreadInprogress;
    /** True while enableLocationService waits for a first position. */
    public static volatile boolean isGPSInprogress;
    public static volatile boolean isAppendProgress;
    public static volatile boolean existingImage;

    /** Image key (URL or name) to local file path; a null path means "being loaded". */
    public static Map<String, String> mBitmapHolder =
            Collections.synchronizedMap(new HashMap<String, String>());
    /** Retailer name to logo URL ("" when none); names compare without case. */
    public static Map<String, String> RetailerLogoHolder = Collections.synchronizedMap(
            new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER));
    /** Category name (and "Main::Sub") to icon URL. */
    public static Map<String, String> allCatURL =
            Collections.synchronizedMap(new HashMap<String, String>());
    /** Retailer name to its last category {value, id, iconURL}. */
    public static JSONObject retailerWithCategory = new JSONObject();
    public static ArrayList<InboxItem> mReceiptList = new ArrayList<InboxItem>();

    /** One row per main category: [0] the main, [1..] its subcategories, each "Name=IconURL~ID". */
    public static String[][] mCategoryItem;
    /**
     * Same row layout as mCategoryItem, filled from the income category answer (call 30).
     */
    public static String[][] mIncomeCategoryItem;
    /** Categories (main) and subcategories the user added, for the plan limits. */
    public static int maincategorycheck;
    public static int subcategorycheck;

    /**
     * Account type names in answer order, first occurrence kept; setAccountTypes replaces the
     * whole list.
     */
    public static ArrayList<String> accTypes;
    /**
     * Payment mode names in answer order; setPayMode replaces them together with payModeTypeID.
     */
    public static ArrayList<String> payModeTypes;
    /** Payment mode name to its id. */
    public static Map<String, String> payModeTypeID;
    /**
     * Account type name to its table and to its id; setAccountTypes swaps in new maps only after a
     * whole answer has parsed.
     */
    private static Map<String, String> accTableNames = new HashMap<String, String>();
    private static Map<String, String> accTypeIds = new HashMap<String, String>();

    /** Currency codes, sorted (callers binary-search them). */
    public static String[] mCurrencyNames;
    /** Currency codes offered in the currency pickers, sorted. */
    public static String[] currencycodes;
    /**
     * Upper-cased currency code to symbol; the map is also the lock that loadCurrencies and
     * getCurrencySymbol share.
     */
    private static final Map<String, String> currencySymbols = new TreeMap<String, String>();
    /**
     * Fingerprint (path and two modification times) of the data the table was last built from;
     * null until the first load.
     */
    private static String currencySource;

    /**
     * Path of a scanned image: sendReceipt deletes it after a successful save, and queueReceipt
     * hands it on as deleteLocalFile. Volatile because the queue worker clears it.
     */
    private static volatile String locationDeleteFile;
    /**
     * Finish time of the last queue run; a new run starts only 15 s after it.
     */
    private static volatile long lastQueueRun;
    /**
     * Serialises writeFile, so two threads writing the same name never share one .tmp file.
     */
    private static final Object FILE_LOCK = new Object();
    /**
     * Makes concurrent expiry retries log in one at a time.
     */
    private static final Object LOGIN_LOCK = new Object();
    /**
     * Guards the queue's start flag and the Drive path list.
     */
    private static final Object QUEUE_LOCK = new Object();

    /**
     * The captured receipt image and, for a long receipt, its second part; they stay on the shared
     * instance until doWhileClose drops them.
     */
    private Bitmap mBitmap;
    private Bitmap mBitmapEndPart;
    /**
     * Set only when enableLocationService has registered updates. doWhileClose uses them to
     * unregister, and a non-null listener blocks a second registration.
     */
    private LocationManager mLocationManager;
    private MyLocationListener mLocationListener;

    /**
     * globalObj is created when the class loads, so this builds a new one only if the field was
     * set to null; the check is not synchronized.
     */
    public static Global getInstance() {
        if (globalObj == null) {
            globalObj = new Global();
        }
        return globalObj;
    }

    /**
     * The ConnectionDetector is made once, from the first non-null context; later contexts replace
     * mContext only.
     */
    public void setContext(Context context) {
        mContext = context;
        if (dc == null && context != null) {
            dc = new ConnectionDetector(context);
        }
    }

    // ------------------------------------------------------------------ numbers and currencies

    /**
     * Reads an amount typed or stored in any of the app's forms ("12.50", "12,50", "1,234.56",
     * "$ 12", "12,"); anything unreadable is 0.
     */
    public static double getDouble(String value) {
        // Null, like any text with no digits, reads as 0 rather than throwing.
        if (value == null) {
            return 0;
        }
        // Drops everything but digits, both separators and the minus sign: "$ 12" becomes "12" and
        // "1 234,50 EUR" becomes "1234,50".
        String s = value.replaceAll("[^0-9,.\\-]", "");
        // Trailing separators are removed one at a time, so "12," and "12.," both become "12".
        while (s.endsWith(",") || s.endsWith(".")) {
            s = s.substring(0, s.length() - 1);
        }
        if (s.length() == 0) {
            return 0;
        }
        // From here the position of each separator decides: "1.234,56" has the comma last, so the
        // dots go and the comma becomes the point, giving 1234.56; "1,234.56" drops the comma
        // instead.
        int comma = s.lastIndexOf(',');
        int dot = s.lastIndexOf('.');
        if (comma >= 0 && dot >= 0) {
            // the later separator is the decimal one
            if (comma > dot) {
                s = s.replace(".", "").replace(',', '.');
            } else {
                s = s.replace(",", "");
            }
        } else if (comma >= 0) {
            // With commas only, a single comma is the decimal point ("12,50" gives 12.5, and
            // "1,234" gives 1.234); two or more are grouping ("1,234,567" gives 1234567).
            s = s.indexOf(',') == comma ? s.replace(',', '.') : s.replace(",", "");
        } else if (dot >= 0 && s.indexOf('.') != dot) {
            // Several dots are grouping as well ("1.234.567" gives 1234567), while a single dot
            // stays the decimal point.
            s = s.replace(".", "");
        }
        try {
            // Anything still malformed, such as "--5" or "5-3", lands in the catch and reads as 0.
            return Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Two decimals with a dot and no grouping ("1234.50"), so Double.valueOf reads it back. */
    public static String formatDouble(double value) {
        // NaN and infinities are written as "0.00" rather than as words.
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            value = 0;
        }
        // Locale.US fixes the dot as the separator whatever the device locale, so 1234.5 prints as
        // "1234.50", never "1234,50".
        return String.format(Locale.US, "%.2f", value);
    }

    public static String formatDouble(float value) {
        // Going through Float.toString keeps the float's short decimal form: 0.1f widened directly
        // is 0.10000000149011612, while the string route gives exactly 0.1.
        return formatDouble(Double.parseDouble(Float.toString(value)));
    }

    public static String formatDouble(Double value) {
        // A null Double counts as 0 and prints "0.00".
        return formatDouble(value == null ? 0d : value.doubleValue());
    }

    public static String formatDouble(String value) {
        // The text is first read leniently by getDouble, so "1.234,5" prints as "1234.50" and
        // unreadable text as "0.00".
        return formatDouble(getDouble(value));
    }

    /**
     * Symbol of a currency code, from the currency list of the login answer (file "Currency"),
     * else the platform's; the code itself when neither knows it. Also fills mCurrencyNames and
     * currencycodes.
     */
    public static String getCurrencySymbol(String code) {
        // Loaded before the null check, so the picker arrays are filled even by a call without a
        // code.
        loadCurrencies();
        if (code == null) {
            return "";
        }
        // Lookups use trimmed upper case, so " usd" finds the entry for "USD".
        String c = code.trim().toUpperCase(Locale.US);
        String symbol;
        // Read under the table's own lock, so a reload in loadCurrencies never shows a half-filled
        // map.
        synchronized (currencySymbols) {
            symbol = currencySymbols.get(c);
        }
        // An empty symbol in the list counts as unknown and falls through to the platform's
        // symbol.
        if (symbol != null && symbol.length() > 0) {
            return symbol;
        }
        try {
            // Currency.getInstance throws for codes it does not know; the catch then returns the
            // trimmed input as given, so an unknown "abc" comes back as "abc".
            return Currency.getInstance(c).getSymbol(Locale.US);
        } catch (Exception e) {
            return code.trim();
        }
    }

    /** (Re)loads the currency table when its source changed. */
    private static void loadCurrencies() {
        // Both files are fingerprinted by path and modification time. lastModified is 0 for a
        // missing file, so creating or changing either file changes the fingerprint and forces a
        // reload.
        File file = new File(folderOf(""), "Currency.txt");
        File loginCache = new File(folderOf("cache"), "callindex0.txt");
        String source = file.getAbsolutePath() + ":" + file.lastModified() + ":" + loginCache.lastModified();
        synchronized (currencySymbols) {
            // Skipped when nothing has changed since the last build, so a normal call costs only
            // two file-metadata reads.
            if (source.equals(currencySource) && mCurrencyNames != null) {
                return;
            }
            // Built into a fresh map first, so a source that fails leaves nothing half-merged.
            Map<String, String> table = new TreeMap<String, String>();
            // First source: Currency.txt in the current app folder.
            readCurrencyTable(readFile("", "Currency"), table);
            if (table.isEmpty()) {
                // Second source: the allcurrency object of the cached login answer; a missing or
                // unreadable cache makes the JSON parse fail, and the catch treats that as no
                // login.
                try {
                    JSONObject login = new JSONObject(readFile("cache", "callindex0"))
                            .optJSONObject("response");
                    if (login != null && login.has("allcurrency")) {
                        readCurrencyTable(login.get("allcurrency").toString(), table);
                    }
                } catch (JSONException e) {
                    // no cached login
                }
            }
            if (table.isEmpty()) {
                // Last resort: every currency the platform knows, with its US-locale symbol.
                for (Currency cur : Currency.getAvailableCurrencies()) {
                    table.put(cur.getCurrencyCode(), cur.getSymbol(Locale.US));
                }
            }
            // The live map and both arrays are replaced under the lock; currencycodes is a
            // separate copy, so changing one array leaves the other intact.
            currencySymbols.clear();
            currencySymbols.putAll(table);
            String[] codes = table.keySet().toArray(new String[table.size()]);
            Arrays.sort(codes);
            mCurrencyNames = codes;
            currencycodes = codes.clone();
            // Recorded last, so an exception above leaves the old fingerprint and the next call
            // tries again.
            currencySource = source;
        }
    }

    private static void readCurrencyTable(String text, Map<String, String> table) {
        // Blank text adds nothing, which lets loadCurrencies move on to its next source.
        if (text == null || text.trim().length() == 0) {
            return;
        }
        try {
            JSONObject o = new JSONObject(text);
            Iterator<String> keys = o.keys();
            while (keys.hasNext()) {
                String k = keys.next();
                // Keys are upper-cased, so "eur" and "EUR" land on the same entry.
                table.put(k.trim().toUpperCase(Locale.US), o.optString(k, k));
            }
        } catch (JSONException e) {
            Log.e(TAG, "unreadable currency list", e);
        }
    }

    /** Draws CurrencyImages/<code>.jpg (the symbol on a badge) for codes that have none yet. */
    public static void saveCurrencyImages(List<String> codes) {
        if (codes == null) {
            return;
        }
        // Images go to CurrencyImages under the current user folder.
        File dir = folderOf("CurrencyImages");
        dir.mkdirs();
        for (String code : codes) {
            if (code == null || code.trim().length() == 0) {
                continue;
            }
            // Named by the lower-case code, so "USD" gives usd.jpg. An existing file is never
            // redrawn, so a changed symbol needs the file deleted first.
            File f = new File(dir, code.trim().toLowerCase(Locale.US) + ".jpg");
            if (f.exists()) {
                continue;
            }
            // A 96-pixel round badge in the colour derived from the code's hash, showing the
            // symbol from getCurrencySymbol (the code itself when no symbol is known).
            Bitmap b = drawTile(getCurrencySymbol(code), colorOf(code), 96, true);
            writeBitmap(b, f, Bitmap.CompressFormat.JPEG);
        }
    }

    // ------------------------------------------------------------------ files

    private static File appDir() {
        // APP_FOLDER is read on each call, so paths follow the folder switch that afterLogin
        // makes.
        return new File(extStorageDirectory + "/" + APP_FOLDER);
    }

    private static File folderOf(String folder) {
        // An empty or null folder means the app folder itself; nested names such as
        // "cache/PendingReceiptCache" work because File accepts separators in the child name.
        return folder == null || folder.length() == 0 ? appDir() : new File(appDir(), folder);
    }

    /** Text of APP_FOLDER/<folder>/<name>.txt, or "" when it is missing or unreadable. */
    public static String readFile(String folder, String name) {
        // The ".txt" suffix is added here, so callers pass bare names.
        File f = new File(folderOf(folder), name + ".txt");
        // A missing file, or a folder with that name, reads as an empty string, just like an empty
        // file.
        if (!f.isFile()) {
            return "";
        }
        try {
            // Decoded as UTF-8 to match writeFile; readAll closes the stream.
            return new String(readAll(new FileInputStream(f)), UTF8);
        } catch (IOException e) {
            Log.e(TAG, "cannot read " + f, e);
            return "";
        }
    }

    /** Writes APP_FOLDER/<folder>/<name>.txt (through a temporary file, so readers never see half). */
    public static void writeFile(String text, String folder, String name) {
        // A null text or name writes nothing; an empty text does write an empty file.
        if (text == null || name == null) {
            return;
        }
        File dir = folderOf(folder);
        dir.mkdirs();
        File dest = new File(dir, name + ".txt");
        synchronized (FILE_LOCK) {
            // The temporary name is fixed per target, which is why writers are serialised by
            // FILE_LOCK.
            File tmp = new File(dir, name + ".txt.tmp");
            try {
                writeBytes(tmp, text.getBytes(UTF8));
                // Rename can fail where the target already exists. The old file is then removed
                // and the rename tried again, and as a last step the text is written in place
                // without the all-or-nothing swap.
                if (!tmp.renameTo(dest)) {
                    dest.delete();
                    if (!tmp.renameTo(dest)) {
                        writeBytes(dest, text.getBytes(UTF8));
                        tmp.delete();
                    }
                }
            } catch (IOException e) {
                // Write errors are logged and swallowed, so callers get no signal that the cache
                // was not updated.
                Log.e(TAG, "cannot write " + dest, e);
            }
        }
    }

    /** Saves the receipt templates of the manual-entry screen (APP_FOLDER/AutoFillJson.txt). */
    public static void writeAutoFillJson(String json) {
        writeFile(json, "", "AutoFillJson");
    }

    /**
     * Local path of a downloaded image or file: the key itself when it is a local file, else
     * APP_FOLDER/<folder>/<name> as saveImage and the download code name it; null if absent.
     */
    public static String chkFileAvailability(String url, String folder) {
        // Blank keys never match a file.
        if (url == null || url.trim().length() == 0) {
            return null;
        }
        // A non-http key naming an existing absolute file is returned as it is; relative or
        // missing paths fall through to the name lookup.
        if (!url.startsWith("http")) {
            File own = new File(url);
            if (own.isAbsolute() && own.isFile()) {
                return own.getAbsolutePath();
            }
        }
        File f = new File(folderOf(folder), localName(url));
        return f.isFile() ? f.getAbsolutePath() : null;
    }

    /**
     * The file name used for an image key: the last path segment without its extension, only
     * letters, digits, '-' and '_', lower case, then "." and the extension ("jpg" if none).
     */
    private static String localName(String key) {
        // The query string is cut off first, so it never reaches the name or the extension.
        String s = key.split("\\?")[0];
        String ext = "jpg";
        int dot = s.lastIndexOf('.');
        // A trailing dot leaves the default "jpg".
        if (dot != -1 && dot < s.length() - 1) {
            ext = s.substring(dot + 1);
        }
        if (ext.contains("/") || ext.contains("\\")) {
            ext = "jpg";
        }
        String name = s;
        int slash = name.lastIndexOf('/');
        if (slash != -1) {
            name = name.substring(slash + 1);
        }
        // The extension text is removed from the name, and the filter below then drops the dot:
        // "Photo 1.JPG" becomes "Photo 1." and then "photo1", while the extension keeps its case,
        // giving "photo1.JPG".
        int ndot = name.lastIndexOf('.');
        if (ndot != -1) {
            name = name.replace(name.substring(ndot + 1), "");
        }
        name = name.replaceAll("[^a-zA-Z0-9-_]", "").toLowerCase(Locale.US);
        // A name with no allowed characters falls back to "file" plus the key's hash, so distinct
        // keys still get distinct names in most cases.
        if (name.length() == 0) {
            name = "file" + Math.abs(key.hashCode());
        }
        return name + "." + ext;
    }

    /**
     * Saves a bitmap under APP_FOLDER/<folder> with the name derived from key and returns its
     * path (null without a bitmap). A placeholder (isPlaceholder) goes to <folder>/temp, where
     * chkFileAvailability does not look, so the real image is fetched again later.
     */
    public static String saveImage(Bitmap bitmap, String key, String folder, boolean isPlaceholder) {
        if (bitmap == null || key == null) {
            return null;
        }
        File dir = isPlaceholder ? new File(folderOf(folder), "temp") : folderOf(folder);
        dir.mkdirs();
        String name = localName(key);
        File f = new File(dir, name);
        // The format follows the derived extension: png and webp use their own encoders, and
        // anything else is written as JPEG even if it is named otherwise.
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.US);
        Bitmap.CompressFormat format = ext.equals("png") ? Bitmap.CompressFormat.PNG
                : ext.equals("webp") ? Bitmap.CompressFormat.WEBP : Bitmap.CompressFormat.JPEG;
        return writeBitmap(bitmap, f, format) ? f.getAbsolutePath() : null;
    }

    /**
     * Saves a scanned receipt image as APP_FOLDER/pendingreceipts/receipt_<time>_<index>.jpg (the
     * folder of images not uploaded yet) and returns its path; null without a bitmap.
     */
    public static String saveReceiptImage(Bitmap bitmap, int index, String status) {
        if (bitmap == null) {
            return null;
        }
        File dir = folderOf("pendingreceipts");
        dir.mkdirs();
        // The millisecond stamp plus the index gives different names to the parts of one scan and
        // to scans made in the same second.
        String stamp = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
        File f = new File(dir, "receipt_" + stamp + "_" + index + ".jpg");
        return writeBitmap(bitmap, f, Bitmap.CompressFormat.JPEG) ? f.getAbsolutePath() : null;
    }

    /** The scanned image that may be deleted once the receipt carrying it is uploaded. */
    public static void setlocationDeletFileName(String path) {
        locationDeleteFile = path;
    }

    private static boolean writeBitmap(Bitmap bitmap, File f, Bitmap.CompressFormat format) {
        if (bitmap == null) {
            return false;
        }
        // written beside it, then renamed: a page reading the file meanwhile sees a whole image
        File part = new File(f.getPath() + "." + Thread.currentThread().getId() + ".part");
        OutputStream out = null;
        try {
            out = new FileOutputStream(part);
            bitmap.compress(format, format == Bitmap.CompressFormat.PNG ? 100 : 90, out);
        } catch (IOException e) {
            Log.e(TAG, "cannot save " + f, e);
            return false;
        } finally {
            closeQuietly(out);
        }
        // The rename result is the answer; when the rename fails, the .part file stays behind.
        return part.renameTo(f);
    }

    /** Deletes a file or a folder with everything in it. */
    public static void deleteDirectory(File path) {
        if (path == null || !path.exists()) {
            return;
        }
        // listFiles returns null for a plain file, so files skip the loop and are deleted
        // directly. Folders are emptied depth-first, because a non-empty folder cannot be deleted.
        File[] children = path.listFiles();
        if (children != null) {
            for (File c : children) {
                deleteDirectory(c);
            }
        }
        path.delete();
    }

    /** Drops the downloaded receipt thumbnails (and placeholders) so they are fetched again. */
    public static void deleteFiles() {
        // Removes the contents but keeps the Thumnail folder itself; placeholders in its temp
        // subfolder go too.
        File[] files = folderOf("Thumnail").listFiles();
        if (files != null) {
            for (File f : files) {
                deleteDirectory(f);
            }
        }
    }

    /**
     * The file behind a receipt URL: the path itself when it is local, else a download into
     * APP_FOLDER/Receipts (reused when already there); null when it cannot be fetched.
     */
    public static File getFileFromUrl(String url) {
        if (url == null || url.trim().length() == 0) {
            return null;
        }
        File own = new File(url);
        // Unlike chkFileAvailability, this also accepts a relative local path.
        if (!url.startsWith("http") && own.isFile()) {
            return own;
        }
        // A copy already in Receipts, saved under the URL's localName, is reused without a
        // request.
        String existing = chkFileAvailability(url, "Receipts");
        if (existing != null) {
            return new File(existing);
        }
        try {
            // download returns null on an HTTP status of 400 or more, which is reported as no
            // file.
            byte[] bytes = download(url);
            if (bytes == null) {
                return null;
            }
            File dir = folderOf("Receipts");
            dir.mkdirs();
            File f = new File(dir, localName(url));
            // Written straight to its final name, not through a temporary file.
            writeBytes(f, bytes);
            return f;
        } catch (IOException e) {
            Log.e(TAG, "cannot fetch " + url, e);
            return null;
        }
    }

    // ------------------------------------------------------------------ bitmaps

    public Bitmap getBitmap() {
        return mBitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
    }

    public Bitmap getBitmapendpart() {
        return mBitmapEndPart;
    }

    public void setBitmapendpart(Bitmap bitmap) {
        mBitmapEndPart = bitmap;
    }

    /**
     * A bitmap from a URL (or a local path); null when the server has none or it is not an image.
     */
    public static Bitmap getBitMapFromUrl(String url) throws MalformedURLException {
        if (url == null || url.trim().length() == 0) {
            throw new MalformedURLException("empty URL");
        }
        // A local path is decoded from disk; a non-http key that is not a file is then tried as a
        // URL and fails there.
        if (!url.startsWith("http")) {
            File own = new File(url);
            if (own.isFile()) {
                return decodeSampled(null, own.getAbsolutePath());
            }
        }
        // Built only to validate: a malformed address throws MalformedURLException here, before
        // any download, so the caller sees the exception rather than a null.
        new URL(encodeLastSegment(url));
        try {
            byte[] bytes = download(url);
            // Bytes that are not an image decode to null.
            return bytes == null ? null : decodeSampled(bytes, null);
        } catch (MalformedURLException e) {
            throw e;
        } catch (IOException e) {
            Log.e(TAG, "cannot load image " + url + ": " + e);
            return null;
        }
    }

    /** Decodes bytes or a file, scaled down so neither side exceeds 2048 pixels. */
    private static Bitmap decodeSampled(byte[] bytes, String path) {
        // The first pass reads only the size and allocates no pixels.
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        if (bytes != null) {
            BitmapFactory.decodeByteArray(bytes, 0, bytes.length, bounds);
        } else {
            BitmapFactory.decodeFile(path, bounds);
        }
        int sample = 1;
        // The sample doubles until both sides fit: a 5000 x 3000 image needs 2 (2500 is still too
        // wide), then 4, so it decodes at 1250 x 750.
        while (bounds.outWidth / sample > 2048 || bounds.outHeight / sample > 2048) {
            sample *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        try {
            return bytes != null ? BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options)
                    : BitmapFactory.decodeFile(path, options);
        } catch (OutOfMemoryError e) {
            Log.e(TAG, "image too large", e);
            return null;
        }
    }

    /** The profile picture at url, or its saved copy (folder "Profile") when offline. */
    public static Bitmap getProfilePic(String url) {
        // A MalformedURLException (blank or bad URL) and a null download both fall through to the
        // saved copy.
        try {
            Bitmap b = getBitMapFromUrl(url);
            if (b != null) {
                return b;
            }
        } catch (MalformedURLException e) {
            Log.e(TAG, "bad profile picture URL " + url);
        }
        // The saved copy is looked up under the URL's localName in Profile; null when it was never
        // saved.
        String saved = chkFileAvailability(url, "Profile");
        return saved != null ? BitmapFactory.decodeFile(saved) : null;
    }

    /** Downloads the business logo of the login answer into "Receipts", where the screens read it. */
    public void getAccountantLogo() {
        String url = MainActivity.businessLogoURL;
        // At most one download per logo: a non-http address or an already saved copy ends the
        // method.
        if (url == null || !url.startsWith("http") || chkFileAvailability(url, "Receipts") != null) {
            return;
        }
        try {
            // A failed download gives a null bitmap, which saveImage ignores.
            saveImage(getBitMapFromUrl(url), url, "Receipts", false);
        } catch (MalformedURLException e) {
            Log.e(TAG, "bad business logo URL " + url);
        }
    }

    /** The two parts of a long receipt one below the other, on white. */
    public Bitmap combineImages(Bitmap first, Bitmap second) {
        // With one part missing, the other is returned as it is, without a copy.
        if (first == null) {
            return second;
        }
        if (second == null) {
            return first;
        }
        try {
            // The canvas is as wide as the wider part and as tall as both together; a narrower
            // part leaves white to its right.
            int width = Math.max(first.getWidth(), second.getWidth());
            Bitmap out = Bitmap.createBitmap(width, first.getHeight() + second.getHeight(),
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(out);
            canvas.drawColor(Color.WHITE);
            canvas.drawBitmap(first, 0f, 0f, null);
            canvas.drawBitmap(second, 0f, (float) first.getHeight(), null);
            return out;
        } catch (OutOfMemoryError e) {
            Log.e(TAG, "cannot combine the receipt parts", e);
            return first;
        }
    }

    /** Round icon with a letter, for categories without an icon. */
    public static Bitmap drawMultipleCategory(String letter) {
        if (letter == null || letter.trim().length() == 0) {
            return null;
        }
        // The letter and the colour come from different things: the first character of the trimmed
        // text, and the hash of the whole trimmed text. "Food" and "Fuel" therefore share an F but
        // get different colours.
        return drawTile(letter.trim().substring(0, 1).toUpperCase(), colorOf(letter.trim()), 96, true);
    }

    /** Square logo with the retailer's initial on the colour the lists use for that name. */
    public static Bitmap drawRetailerThumb(String retailer) {
        if (retailer == null || retailer.trim().length() == 0) {
            return null;
        }
        String initial = retailer.trim().substring(0, 1).toUpperCase();
        // The colour is opaque black combined with the low 24 bits of the name's hashCode, the
        // formula colorOf uses; the tile is square and 120 pixels wide.
        return drawTile(initial, 0xFF000000 | (0xFFFFFF & retailer.hashCode()), 120, false);
    }

    /**
     * Forces full alpha and keeps the low 24 bits of hashCode as RGB. String.hashCode is fixed by
     * the language, so the same text gets the same colour on every run.
     */
    private static int colorOf(String text) {
        return 0xFF000000 | (0xFFFFFF & text.hashCode());
    }

    private static Bitmap drawTile(String text, int color, int size, boolean round) {
        Bitmap b = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(b);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Round tiles paint a coloured circle on white; square tiles fill the whole area with the
        // colour.
        if (round) {
            canvas.drawColor(Color.WHITE);
            paint.setColor(color);
            canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        } else {
            canvas.drawColor(color);
        }
        paint.setColor(Color.WHITE);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        paint.setTextAlign(Paint.Align.CENTER);
        // Text longer than two characters is drawn at 30% of the tile, shorter text at 50%: on a
        // 96-pixel tile "$" is 48 px and "CHF" 28.8 px.
        paint.setTextSize(size * (text.length() > 2 ? 0.3f : 0.5f));
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        // drawText places the baseline, so half the text height is added to the centre to centre
        // the glyphs vertically.
        canvas.drawText(text, size / 2f, size / 2f + bounds.height() / 2f, paint);
        return b;
    }

    /**
     * Logo key of a retailer: its logo URL when known, else the name itself (drawn as an initial
     * by the lists), or "No Logo Blue" without a name.
     */
    public static String getRetailerLogo(String retailer) {
        if (retailer == null || retailer.trim().length() == 0) {
            return "No Logo Blue";
        }
        // RetailerLogoHolder compares names without case, so "corner shop" finds an entry stored
        // as "Corner Shop".
        String url = RetailerLogoHolder.get(retailer.trim());
        // An empty or non-http URL counts as no logo.
        if (url != null && url.trim().startsWith("http")) {
            return url.trim();
        }
        return retailer.trim();
    }

    // ------------------------------------------------------------------ server calls

    /** One HTTP exchange: the body, and the status code (0 when the server was not reached). */
    private static final class Answer {
        final String body;
        final int code;

        Answer(String body, int code) {
            this.body = body;
            this.code = code;
        }

        /**
         * Any HTTP status, even 500, counts as reached; code 0 comes only from a network failure
         * in postNow, an interrupted worker or an unknown call index.
         */
        boolean reached() {
            return code > 0;
        }
    }

    /**
     * POSTs params as they are to the endpoint of callIndex and returns the answer text
     * ("Unauthorized" / "Not Found" on 401 / 404; a {"response":{"status":"0","message"}} text
     * when the server is not reached). A receipt (call 7) with a local image is uploaded first,
     * and saved in the offline queue (savereceiptstatus "3") when there is no connection.
     */
    public static String makeServerCallJsonResponse(int callIndex, String params) {
        Answer a = exchange(callIndex, params);
        // Only indexes in CACHED_CALLS are cached here. The login (0) is left out because
        // afterLogin caches it itself, and only after a successful login.
        if (callIndex != 0 && CACHED_CALLS.contains(callIndex) && isUsable(a)) {
            writeFile(a.body, "cache", "callindex" + callIndex);
        }
        return a.body;
    }

    /** A call made by its endpoint name (addEmployee, addClient), as the indexed calls are made. */
    public static String makeServerCallJsonResponse(String name, String params) {
        // Named calls get the retry after an expiry answer, but no caching and no receipt routing.
        return callNamed(name, params, true).body;
    }

    /** makeServerCallJsonResponse, keeping a good answer in cache/callindex<N>. */
    public String makeServerCall(int callIndex, String params) {
        Answer a = exchange(callIndex, params);
        // Unlike the static variant, every usable answer is cached, whatever the index.
        if (callIndex != 0 && isUsable(a)) {
            writeFile(a.body, "cache", "callindex" + callIndex);
            // A cached category list (call 26) raises isloadedallservercall.
            if (callIndex == 26) {
                isloadedallservercall = true;
            }
        }
        return a.body;
    }

    private static Answer exchange(int callIndex, String params) {
        // A receipt save whose body starts with "receipt=" and parses as JSON goes to saveReceipt;
        // other call 7 bodies are posted unchanged. sendReceipt later posts through callServer,
        // not through here, so there is no loop.
        if (callIndex == 7) {
            JSONObject receipt = receiptOf(params);
            if (receipt != null) {
                return saveReceipt(receipt);
            }
        }
        Answer a = callServer(callIndex, params);
        // Every login answer is passed to afterLogin, which switches folders only when it reports
        // success.
        if (callIndex == 0) {
            afterLogin(a);
        }
        return a;
    }

    private static Answer callServer(int callIndex, String params) {
        // An index outside 0..63, or one without a name, gets a status-0 answer with code 0 and no
        // request is made.
        String name = callIndex >= 0 && callIndex < CALL_NAMES.length ? CALL_NAMES[callIndex] : null;
        if (name == null) {
            return new Answer(failure("Unknown server call " + callIndex), 0);
        }
        // Indexes 0, 1, 2 and 15 are posted once even if the answer reads as expired; any other
        // index may trigger one re-login and retry.
        boolean retry = callIndex != 0 && callIndex != 1 && callIndex != 2 && callIndex != 15;
        return callNamed(name, params, retry);
    }

    /** POSTs to an endpoint; on "Session has been expired" logs in again and retries once. */
    private static Answer callNamed(String name, String params, boolean retryOnExpiry) {
        // Encoded once and reused for the retry, which therefore sends identical bytes.
        byte[] body = (params == null ? "" : params).getBytes(UTF8);
        Answer a = post(name, body, FORM);
        // After a failed re-login, the first (expired) answer is returned and isSessionExpired is
        // raised; a later successful login clears the flag.
        if (retryOnExpiry && isExpired(a.body)) {
            if (relogin()) {
                a = post(name, body, FORM);
            } else {
                isSessionExpired = true;
            }
        }
        return a;
    }

    private static boolean isExpired(String body) {
        return body != null && body.contains(SESSION_EXPIRED);
    }

    /** A good answer worth caching: JSON, not an error envelope, not a session expiry. */
    private static boolean isUsable(Answer a) {
        // Anything outside 2xx, or mentioning the session expiry, is never cached.
        if (a == null || a.code < 200 || a.code >= 300 || a.body == null || isExpired(a.body)) {
            return false;
        }
        try {
            Object v = new JSONTokener(a.body).nextValue();
            // A bare array is accepted as it is.
            if (v instanceof JSONArray) {
                return true;
            }
            if (!(v instanceof JSONObject)) {
                return false;
            }
            JSONObject resp = ((JSONObject) v).optJSONObject("response");
            // An object is good unless it carries a response.status other than "1":
            // {"response":{"status":"0"}} is rejected, while a response without a status, or an
            // object without a response, is kept.
            return resp == null || !resp.has("status") || "1".equals(resp.optString("status").trim());
        } catch (JSONException e) {
            return false;
        }
    }

    /** The currency converter's address: currencyConverterUrl, else the string resource. */
    public static String converterUrl() {
        return currencyConverterUrl != null ? currencyConverterUrl
                : mContext.getString(R.string.currency_converter_url);
    }

    static String baseUrl() throws IOException {
        String base = serverBaseUrl;
        // The override wins; the resource is read only when there is a context.
        if (base == null && mContext != null) {
            base = mContext.getString(R.string.numreceipt_base_url);
        }
        if (base == null || base.trim().length() == 0) {
            throw new IOException("The server address is not set");
        }
        base = base.trim();
        return base.endsWith("/") ? base : base + "/";
    }

    /** POST that never runs on the main thread (it waits for a worker there). */
    private static Answer post(final String path, final byte[] body, final String contentType) {
        // The platform refuses network access on the main thread, so there the request runs on a
        // worker and this thread waits for it with join; the caller stays blocked either way.
        if (Looper.myLooper() != null && Looper.myLooper() == Looper.getMainLooper()) {
            final Answer[] out = new Answer[1];
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    out[0] = postNow(path, body, contentType);
                }
            }, "Global-http");
            t.start();
            try {
                t.join();
            } catch (InterruptedException e) {
                // The interrupt flag is restored so the caller can still see it, and a missing
                // result becomes an "Interrupted" failure with code 0.
                Thread.currentThread().interrupt();
            }
            return out[0] != null ? out[0] : new Answer(failure("Interrupted"), 0);
        }
        return postNow(path, body, contentType);
    }

    private static Answer postNow(String path, byte[] body, String contentType) {
        HttpURLConnection c = null;
        try {
            // path is the endpoint name, with a query string for uploads. baseUrl throws
            // IOException when no address is set, which ends in the catch as a no-connection
            // answer.
            URL url = new URL(baseUrl() + path);
            c = (HttpURLConnection) url.openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setUseCaches(false);
            // 30 s to connect and 60 s to read; a timeout becomes the "did not answer in time"
            // failure below.
            c.setConnectTimeout(30000);
            c.setReadTimeout(60000);
            c.setRequestProperty("Content-Type", contentType);
            // The cookie is the single pair kept by keepSessionCookie, such as "NUMRSESSION=abc".
            String cookie = MainActivity.sCookie;
            if (cookie != null && cookie.length() > 0) {
                c.setRequestProperty("Cookie", cookie);
            }
            // Fixed-length streaming sends a Content-Length header, and the connection does not
            // buffer the whole body again.
            c.setFixedLengthStreamingMode(body.length);
            OutputStream os = c.getOutputStream();
            try {
                os.write(body);
            } finally {
                os.close();
            }
            int code = c.getResponseCode();
            // The cookie is read before the status checks, so even a 401 answer can refresh it.
            keepSessionCookie(c);
            // 401 and 404 bodies are replaced by the plain words "Unauthorized" and "Not Found",
            // not JSON; isUsable rejects them by their code.
            if (code == HttpURLConnection.HTTP_UNAUTHORIZED) {
                return new Answer("Unauthorized", code);
            }
            if (code == HttpURLConnection.HTTP_NOT_FOUND) {
                return new Answer("Not Found", code);
            }
            // Error statuses are read from the error stream, which may be null; an empty error
            // body is replaced by a status-0 message that names the code.
            InputStream in = code >= 400 ? c.getErrorStream() : c.getInputStream();
            String text = in == null ? "" : new String(readAll(in), UTF8);
            if (code >= 400 && text.trim().length() == 0) {
                text = failure("Server error " + code);
            }
            return new Answer(text, code);
        } catch (IOException e) {
            Log.e(TAG, "server call " + path + " failed: " + e);
            // Code 0 marks a network failure, so reached() is false and a receipt save queues the
            // receipt instead.
            return new Answer(failure(e instanceof java.net.SocketTimeoutException
                    ? "The server did not answer in time. Please try again."
                    : "No connection to the server. Please check your internet connection."), 0);
        } finally {
            if (c != null) {
                c.disconnect();
            }
        }
    }

    /** Keeps "NUMRSESSION=<token>" of a Set-Cookie header in MainActivity.sCookie. */
    private static void keepSessionCookie(HttpURLConnection c) {
        Map<String, List<String>> headers = c.getHeaderFields();
        if (headers == null) {
            return;
        }
        for (Map.Entry<String, List<String>> e : headers.entrySet()) {
            // Header names are matched without case; the null key holds the status line.
            if (e.getKey() == null || !e.getKey().equalsIgnoreCase("Set-Cookie") || e.getValue() == null) {
                continue;
            }
            for (String value : e.getValue()) {
                // Attributes after the first ";" are dropped, so "NUMRSESSION=abc; Path=/;
                // HttpOnly" keeps "NUMRSESSION=abc". An empty value such as "NUMRSESSION=" is
                // ignored, and the old session stays.
                String pair = value.split(";")[0].trim();
                if (pair.startsWith(SESSION_COOKIE + "=") && pair.length() > SESSION_COOKIE.length() + 1) {
                    MainActivity.sCookie = pair;
                }
            }
        }
    }

    /** A successful login (call 0) selects the user's folder and is cached as callindex0. */
    private static boolean afterLogin(Answer a) {
        // Unreached answers (code 0) are never parsed.
        if (!a.reached()) {
            return false;
        }
        try {
            JSONObject resp = new JSONObject(a.body).getJSONObject("response");
            // Success needs loginstatus "1" and a userPID; anything else, including non-JSON,
            // returns false without touching APP_FOLDER.
            if (!"1".equals(resp.optString("loginstatus").trim()) || !resp.has("userPID")) {
                return false;
            }
            String pid = resp.getString("userPID").trim();
            // From here every folderOf path lives under NumReceipt/<userPID>, for example
            // NumReceipt/42/cache.
            APP_FOLDER = "NumReceipt" + "/" + pid;
            // An existing sUserPID is kept; only an empty one is filled.
            if (MainActivity.sUserPID == null || MainActivity.sUserPID.length() == 0) {
                MainActivity.sUserPID = pid;
            }
            // Written after the folder switch, so the login answer lands in the user's own cache,
            // where loadCurrencies and readAccountData look for it.
            writeFile(a.body, "cache", "callindex0");
            isSessionExpired = false;
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    /** Logs in again with the saved user name and password (call 0). */
    private static boolean relogin() {
        // Threads that hit an expiry together wait here, and each logs in again in turn.
        synchronized (LOGIN_LOCK) {
            return reloginNow();
        }
    }

    private static boolean reloginNow() {
        String user = "";
        String pass = "";
        SharedPreferences s = settings();
        if (s != null) {
            // The saved preferences win; the in-memory sUsername and sPassword are used only when
            // either saved value is empty.
            user = s.getString("username", "");
            pass = s.getString("password", "");
        }
        if (user.length() == 0 || pass.length() == 0) {
            user = MainActivity.sUsername;
            pass = MainActivity.sPassword;
        }
        if (user == null || user.length() == 0 || pass == null || pass.length() == 0) {
            return false;
        }
        // The user name is lower-cased and every value URL-encoded, including the device's time
        // zone id, whose '/' becomes %2F.
        String params = "userId=" + encode(user.toLowerCase(Locale.US)) + "&password=" + encode(pass)
                + "&defaultTimeZone=" + encode(TimeZone.getDefault().getID());
        // Posted directly rather than through callNamed, so a login answer that reads as expired
        // cannot start another re-login.
        return afterLogin(post(CALL_NAMES[0], params.getBytes(UTF8), FORM));
    }

    /**
     * Logs in again (call 0) and refreshes the account types and payment modes from the answer.
     */
    public static void doLoginCall() {
        // After a successful login both tables are rebuilt even when they are already filled.
        if (relogin()) {
            readAccountData(true);
        }
    }

    /** Fills accTypes and the payment modes from the cached login answer when they are missing. */
    public static void updateValues() {
        readAccountData(false);
    }

    private static void readAccountData(boolean always) {
        // Reads the cached login of the current folder; when always is false, a table that is
        // already filled is left alone, so this only fills gaps.
        try {
            JSONObject resp = new JSONObject(readFile("cache", "callindex0")).getJSONObject("response");
            if ((always || accTypes == null) && resp.has("accountTypes")) {
                setAccountTypes(resp.get("accountTypes").toString());
            }
            if ((always || payModeTypeID == null) && resp.has("paymentModeOptions")) {
                setPayMode(resp.get("paymentModeOptions").toString());
            }
        } catch (JSONException e) {
            Log.e(TAG, "no cached login answer: " + e.getMessage());
        }
    }

    /**
     * Every failure built locally has this shape, with status "0" and the message.
     */
    private static String failure(String message) {
        return statusAnswer("status", "0", message);
    }

    /** {"response":{key:status,"message":message}} */
    private static String statusAnswer(String key, String status, String message) {
        // Built with JSONObject so the message is escaped; the fallback text in the catch carries
        // no message.
        JSONObject resp = new JSONObject();
        try {
            resp.put(key, status);
            resp.put("message", message);
            return new JSONObject().put("response", resp).toString();
        } catch (JSONException e) {
            return "{\"response\":{\"" + key + "\":\"" + status + "\"}}";
        }
    }

    private static String messageOf(String body, String otherwise) {
        try {
            // An empty message falls back to otherwise.
            String m = new JSONObject(body).getJSONObject("response").optString("message", "");
            return m.length() > 0 ? m : otherwise;
        } catch (Exception e) {
            // For a non-JSON body, short text (under 200 characters) such as "Unauthorized" is
            // returned as it is; longer text, such as an HTML error page, is replaced by
            // otherwise.
            return body != null && body.length() > 0 && body.length() < 200 ? body : otherwise;
        }
    }

    private static String statusOf(String body, String key) {
        try {
            // Trimmed, and "" for anything that is not {"response":{...}}, so comparing it with
            // "1" just gives false.
            return new JSONObject(body).getJSONObject("response").optString(key, "").trim();
        } catch (Exception e) {
            return "";
        }
    }

    private static boolean isOnline() {
        if (dc == null && mContext != null) {
            dc = new ConnectionDetector(mContext);
        }
        // Without a detector (no context yet) the answer is true: sends are tried, and saveReceipt
        // queues one that fails.
        return dc == null || dc.isConnectingToInternet();
    }

    private static String userPID() {
        // The in-memory id first, then the saved "userpid" preference, else an empty string.
        String pid = MainActivity.sUserPID;
        if ((pid == null || pid.length() == 0) && settings() != null) {
            pid = settings().getString("userpid", "");
        }
        return pid == null ? "" : pid;
    }

    private static SharedPreferences settings() {
        // The "Settings" preference file; null before a context is set, and each caller in this
        // class checks for that.
        return mContext == null ? null : mContext.getSharedPreferences("Settings", Context.MODE_PRIVATE);
    }

    // ------------------------------------------------------------------ uploads and the receipt queue

    /**
     * Uploads a file's bytes to uploadImage / uploadProfilePicture; the answer carries fileURL.
     */
    private static Answer uploadFile(String endpoint, File file) {
        byte[] bytes;
        try {
            // The whole file is read into memory before posting.
            bytes = readAll(new FileInputStream(file));
        } catch (IOException e) {
            // A read failure uses code 500, so reached() is true and sendReceipt turns it into
            // savereceiptstatus "0" rather than queueing the receipt.
            return new Answer(failure("The file " + file.getName() + " could not be read."), 500);
        }
        // The server file name is the current time in milliseconds, "_", and the local name
        // stripped to letters, digits, '.', '_' and '-': "my receipt.jpg" becomes
        // "<millis>_myreceipt.jpg".
        String fileName = System.currentTimeMillis() + "_" + file.getName().replaceAll("[^A-Za-z0-9._-]", "");
        // userPID and fileName travel in the query string; the body is only the raw file bytes.
        String path = endpoint + "?userPID=" + encode(userPID()) + "&fileName=" + encode(fileName);
        Answer a = post(path, bytes, "application/octet-stream");
        // The same single retry after an expiry answer as in callNamed, but a failed re-login does
        // not set isSessionExpired.
        if (isExpired(a.body) && relogin()) {
            a = post(path, bytes, "application/octet-stream");
        }
        return a;
    }

    private static String fileUrlOf(String body) {
        try {
            JSONObject resp = new JSONObject(body).getJSONObject("response");
            String url = resp.optString("fileURL", "");
            // A URL counts only with status "1"; otherwise the result is null, which callers
            // report as a failed upload.
            return "1".equals(resp.optString("status").trim()) && url.length() > 0 ? url : null;
        } catch (Exception e) {
            return null;
        }
    }

    private static File localFile(String path) {
        // http addresses and blank paths are never local files.
        if (path == null || path.length() == 0 || path.startsWith("http")) {
            return null;
        }
        File f = new File(path);
        return f.isFile() ? f : null;
    }

    /** The JSON of a "receipt={...}" body; null for any other body. */
    private static JSONObject receiptOf(String params) {
        if (params == null || !params.startsWith("receipt=")) {
            return null;
        }
        try {
            // The rest of the body must be raw JSON; a URL-encoded receipt fails to parse here and
            // exchange posts it unchanged.
            return new JSONObject(params.substring("receipt=".length()));
        } catch (JSONException e) {
            return null;
        }
    }

    /** Saves a receipt now, or queues it (status "3") when the server cannot be reached. */
    private static Answer saveReceipt(JSONObject receipt) {
        // Offline, the receipt is queued without any request.
        if (!isOnline()) {
            return queueReceipt(receipt);
        }
        Answer a = sendReceipt(receipt);
        // Only an unreached server (code 0) queues the receipt; a refusal from a reached server is
        // returned to the caller as it is.
        return a.reached() ? a : queueReceipt(receipt);
    }

    /** Uploads a local receipt image, then posts the receipt (call 7). */
    private static Answer sendReceipt(JSONObject receipt) {
        JSONObject r;
        try {
            // Works on a copy, so removing the device-only keys and swapping in the uploaded URL
            // never changes the caller's object.
            r = new JSONObject(receipt.toString());
        } catch (JSONException e) {
            return new Answer(failure(e.getMessage()), 500);
        }
        // Read before the key is removed; it marks images that queueReceipt copied, or that were
        // the pending delete file.
        boolean deleteLocal = "true".equals(r.optString("deleteLocalFile"));
        // upload_status, thumbURL and deleteLocalFile only matter on the device and are not sent.
        r.remove("upload_status");
        r.remove("thumbURL");
        r.remove("deleteLocalFile");
        // Only a receiptUrl naming an existing local file triggers an upload; an http URL is sent
        // unchanged.
        File local = localFile(r.optString("receiptUrl", ""));
        if (local != null) {
            Answer up = uploadFile("uploadImage", local);
            // An unreached upload returns its code-0 answer, so saveReceipt and uploadQueue treat
            // the whole save as offline.
            if (!up.reached()) {
                return up;
            }
            String fileUrl = fileUrlOf(up.body);
            // A reached upload without a fileURL becomes savereceiptstatus "0" with the server's
            // message, which keeps the receipt out of the queue.
            if (fileUrl == null) {
                return new Answer(statusAnswer("savereceiptstatus", "0",
                        messageOf(up.body, "The receipt image could not be uploaded.")), up.code);
            }
            try {
                r.put("receiptUrl", fileUrl);
            } catch (JSONException e) {
                return new Answer(failure(e.getMessage()), 500);
            }
        }
        Answer a = callServer(7, "receipt=" + r.toString());
        // The local image is removed only after the receipt itself saved with savereceiptstatus
        // "1", and only when it was marked for deletion or is the current pending delete file.
        if (local != null && "1".equals(statusOf(a.body, "savereceiptstatus"))
                && (deleteLocal || local.getAbsolutePath().equals(locationDeleteFile))) {
            local.delete();
            if (local.getAbsolutePath().equals(locationDeleteFile)) {
                locationDeleteFile = null;
            }
        }
        return a;
    }

    private static File queueDir() {
        return folderOf("cache/PendingReceiptCache");
    }

    /**
     * Keeps a receipt in cache/PendingReceiptCache/<id>.txt (its local image copied to
     * pendingreceipts) for startUploadPendingReceipt; answers savereceiptstatus "3".
     */
    private static Answer queueReceipt(JSONObject receipt) {
        try {
            // An edited receipt is keyed by its server id, so queueing it again overwrites its
            // earlier queued copy. A new receipt keeps its localid or gets "L" plus the current
            // milliseconds, which is also stored as testid.
            String id = receipt.optString("receiptid", "").trim();
            String key = id;
            if (key.length() == 0) {
                key = receipt.optString("localid", "").trim();
                if (key.length() == 0) {
                    key = "L" + System.currentTimeMillis();
                }
                receipt.put("localid", key);
                receipt.put("testid", key);
            }
            File local = localFile(receipt.optString("receiptUrl", ""));
            if (local != null) {
                // The queued receipt takes over the pending delete file, so sendReceipt deletes it
                // after the later upload.
                if (local.getAbsolutePath().equals(locationDeleteFile)) {
                    receipt.put("deleteLocalFile", "true");
                    locationDeleteFile = null;
                }
                File pending = folderOf("pendingreceipts");
                // An image outside pendingreceipts is copied there as <key>.<ext>, and that copy
                // is deleted after a successful upload; an image already in pendingreceipts is
                // used in place.
                if (!local.getAbsoluteFile().getParentFile().equals(pending.getAbsoluteFile())) {
                    pending.mkdirs();
                    String name = local.getName();
                    // A name without an extension, or whose only dot is its first character, gets
                    // ".jpg".
                    String ext = name.lastIndexOf('.') > 0 ? name.substring(name.lastIndexOf('.')) : ".jpg";
                    File copy = new File(pending, key + ext);
                    writeBytes(copy, readAll(new FileInputStream(local)));
                    receipt.put("receiptUrl", copy.getAbsolutePath());
                    receipt.put("deleteLocalFile", "true");
                }
            }
            // uploadQueue sends every queued receipt whose status does not start with "tryagain",
            // so this one is sent on the next run.
            receipt.put("upload_status", "loading");
            writeFile(receipt.toString(), "cache/PendingReceiptCache", key);
            // Code 200 marks the answer as reached, so callers get a normal answer carrying
            // savereceiptstatus "3".
            return new Answer(statusAnswer("savereceiptstatus", "3",
                    "Receipt saved on the device. It will be uploaded when the internet connection is back."), 200);
        } catch (Exception e) {
            Log.e(TAG, "cannot queue the receipt", e);
            return new Answer(statusAnswer("savereceiptstatus", "0",
                    "The receipt could not be saved: " + e.getMessage()), 500);
        }
    }

    /** Queued receipts, oldest first. */
    private static List<File> queuedFiles() {
        List<File> out = new ArrayList<File>();
        // Only .txt files count, so the .txt.tmp files of an unfinished writeFile are skipped.
        File[] files = queueDir().listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isFile() && f.getName().endsWith(".txt")) {
                    out.add(f);
                }
            }
        }
        // Sorted by modification time; rewriting a file, as a refusal does, moves it to the end.
        Collections.sort(out, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.valueOf(a.lastModified()).compareTo(b.lastModified());
            }
        });
        return out;
    }

    /**
     * Appends the queued receipts (upload_status "loading" or "tryagain:...") to the list and
     * returns it.
     */
    public JSONArray addReceiptToUpload(JSONArray receipts) {
        // The given array is appended to in place and returned; null starts a new array.
        JSONArray out = receipts != null ? receipts : new JSONArray();
        Set<String> present = new HashSet<String>();
        // Collects the localids already listed, so a queued receipt is not shown twice.
        for (int i = 0; i < out.length(); i++) {
            JSONObject o = out.optJSONObject(i);
            if (o != null && o.optString("localid", "").length() > 0) {
                present.add(o.optString("localid"));
            }
        }
        for (File f : queuedFiles()) {
            try {
                JSONObject r = new JSONObject(new String(readAll(new FileInputStream(f)), UTF8));
                // a queued edit comes after the server's copy, so the list shows the edit
                if (r.optString("localid", "").length() == 0 || !present.contains(r.optString("localid"))) {
                    // Queued receipts without a localid, which are edits of server receipts keyed
                    // by receiptid, are always appended.
                    out.put(r);
                }
            } catch (Exception e) {
                Log.e(TAG, "unreadable queued receipt " + f, e);
            }
        }
        return out;
    }

    /**
     * Uploads the queued receipts in the background (one run at a time); a receipt the server
     * refuses is marked "tryagain:<message>" for the inbox.
     */
    public static void startUploadPendingReceipt() {
        synchronized (QUEUE_LOCK) {
            // The check and the flag set happen under one lock, so two callers cannot both start a
            // run; a call within 15 s of the last run's end returns at once.
            if (isThreadInprogress || System.currentTimeMillis() - lastQueueRun < 15000) {
                return;
            }
            isThreadInprogress = true;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                int sent = 0;
                try {
                    sent = uploadQueue();
                } finally {
                    // Set in finally, so a run that throws still frees the flag and starts the 15
                    // s pause.
                    lastQueueRun = System.currentTimeMillis();
                    isThreadInprogress = false;
                }
                // Screens are flagged only when at least one receipt was sent; refusals alone
                // change nothing.
                if (sent > 0) {
                    isInboxContentChanged = true;
                    isReportContentChanged = true;
                    isGalleryContentChanged = true;
                    // The inbox refresh runs on this worker thread, while the calendar reload is
                    // posted to the main thread.
                    if (Inbox.refresh != null) {
                        Inbox.refresh.refreshInboxContent();
                    }
                    if (Calender.refreshCalenderView != null) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                Calender.refreshCalenderView.loadCurrentReceipt();
                            }
                        });
                    }
                }
            }
        }, "Global-pending").start();
    }

    private static int uploadQueue() {
        int sent = 0;
        for (File f : queuedFiles()) {
            // Stops at the first sign of being offline; the remaining files stay for a later run,
            // in the same order.
            if (!isOnline()) {
                break;
            }
            JSONObject r;
            try {
                r = new JSONObject(new String(readAll(new FileInputStream(f)), UTF8));
            } catch (Exception e) {
                // An unreadable file is skipped and stays in the folder.
                continue;
            }
            // Refused receipts ("tryagain:...") are not retried here; they stay queued.
            if (r.optString("upload_status").startsWith("tryagain")) {
                continue;
            }
            try {
                // A receipt saved while the position was still being found gets the current
                // position, if its own latitude reads as 0 and a position is now known.
                if ("true".equals(r.optString("isgpsprogress"))
                        && getDouble(r.optString("latitude")) == 0 && MyLocationListener.latitude != 0) {
                    r.put("latitude", "" + MyLocationListener.latitude);
                    r.put("longitude", "" + MyLocationListener.longitude);
                }
            } catch (JSONException e) {
                // keep the saved position
            }
            Answer a = sendReceipt(r);
            // An unreached server ends the run, leaving this file and the later ones queued.
            if (!a.reached()) {
                break;
            }
            if ("1".equals(statusOf(a.body, "savereceiptstatus"))) {
                // The file of a saved receipt is deleted and counted.
                f.delete();
                sent++;
            } else if (f.exists()) {
                try {
                    // Otherwise the server's message is kept as "tryagain:<message>" and the file
                    // rewritten under its own name; the 4 characters of ".txt" are cut because
                    // writeFile adds them back.
                    r.put("upload_status", "tryagain:" + messageOf(a.body, "Upload failed"));
                    String name = f.getName();
                    writeFile(r.toString(), "cache/PendingReceiptCache", name.substring(0, name.length() - 4));
                } catch (JSONException e) {
                    Log.e(TAG, "cannot mark " + f, e);
                }
            }
        }
        return sent;
    }

    /** A receipt for an image uploaded on its own (scan without read data). */
    private static JSONObject scanReceipt(String json, String filepath, String status) {
        JSONObject r;
        try {
            // json may be blank or unreadable; either way the receipt starts empty.
            r = json != null && json.trim().length() > 0 ? new JSONObject(json) : new JSONObject();
        } catch (JSONException e) {
            r = new JSONObject();
        }
        try {
            // The status field is moved into receiptStatus; without one, the EMPLOYEE role gets
            // "Review" and any other role "Approved".
            String statusValue = r.optString("status", "");
            r.remove("status");
            SharedPreferences s = settings();
            String role = s == null ? "" : s.getString("RoleName", "");
            // putIfAbsent fills only fields that json left out or set to null, so values the
            // caller gives are kept.
            putIfAbsent(r, "receiptid", "");
            putIfAbsent(r, "userPID", userPID());
            putIfAbsent(r, "receiptStatus", statusValue.length() > 0 ? statusValue
                    : ("EMPLOYEE".equals(role) ? "Review" : "Approved"));
            String account = s == null ? "Personal" : s.getString("Default Business or Travel Account", "Personal");
            String accountValue = account;
            // The account goes out as "<table>,<name>:<id>" when both maps know it, for example
            // "userAccountType,Personal:5"; otherwise the plain name is sent.
            if (accTableNames.containsKey(account) && accTypeIds.containsKey(account)) {
                accountValue = getAccTableName(account) + "," + account + ":" + getAccTypeId(account);
            }
            putIfAbsent(r, "accountType", accountValue);
            putIfAbsent(r, "currency", s == null ? "USD" : s.getString("Default Currency", "USD"));
            putIfAbsent(r, "notes", "Uploaded from Mobile");
            // receiptUrl is always the given path, overriding any in json, so sendReceipt uploads
            // that file.
            r.put("receiptUrl", filepath == null ? "" : filepath);
            // Position defaults to MyLocationListener's current values, which are 0 before a fix;
            // isgpsprogress lets uploadQueue fill them in later.
            putIfAbsent(r, "latitude", "" + MyLocationListener.latitude);
            putIfAbsent(r, "longitude", "" + MyLocationListener.longitude);
            putIfAbsent(r, "isgpsprogress", isGPSInprogress ? "true" : "false");
            // The current time in GMT, in the shared receipt format.
            SimpleDateFormat sdf = new SimpleDateFormat(RECEIPT_DATE, Locale.US);
            sdf.setTimeZone(TimeZone.getTimeZone("GMT0"));
            putIfAbsent(r, "receiptDate", sdf.format(new Date()));
            String mode = s == null ? "CreditCard" : s.getString("Default Payment Method", "CreditCard");
            putIfAbsent(r, "paymentMode", mode);
            // The payment mode id comes from the parsed modes, else from
            // MainActivity.payment_mode.
            String modeId = payModeTypeID != null ? payModeTypeID.get(mode) : null;
            putIfAbsent(r, "paymentModeID", modeId != null ? modeId : MainActivity.payment_mode);
            putIfAbsent(r, "tax", "0.00");
            putIfAbsent(r, "total", "0.00");
            putIfAbsent(r, "recurring", "None");
            putIfAbsent(r, "retailer", "");
            // Without items, the receipt gets one UnCategorized item priced 0.00.
            if (!r.has("receiptitems")) {
                r.put("receiptitems", new JSONArray().put(uncategorizedItem()));
            }
        } catch (JSONException e) {
            Log.e(TAG, "cannot build the receipt", e);
        }
        return r;
    }

    private static JSONObject uncategorizedItem() throws JSONException {
        String id = "";
        String url = "";
        String[][] items = mCategoryItem;
        if (items != null) {
            for (String[] row : items) {
                // Looks for a main category named UnCategorized in any case; with several matches
                // the last one wins.
                if (row.length > 0 && row[0].split("=")[0].trim().equalsIgnoreCase("UnCategorized")) {
                    String rest = row[0].substring(row[0].indexOf('=') + 1);
                    url = rest.substring(0, Math.max(0, rest.lastIndexOf('~')));
                    id = rest.substring(rest.lastIndexOf('~') + 1);
                }
            }
        }
        // Without loaded categories, the item is sent with an empty CategoryId and categoryURL.
        JSONObject item = new JSONObject();
        item.put("id", "1");
        item.put("name", "UnCategorized");
        item.put("Category", "UnCategorized");
        item.put("CategoryId", id);
        item.put("categoryURL", url);
        item.put("price", "0.00");
        return item;
    }

    private static void putIfAbsent(JSONObject o, String key, String value) throws JSONException {
        // A key present with a JSON null value is overwritten as if it were missing.
        if (!o.has(key) || o.isNull(key)) {
            o.put(key, value);
        }
    }

    /**
     * Saves a scanned image as a receipt of its own (json may add receipt fields); answers like
     * call 7, with savereceiptstatus "3" when it was queued offline.
     */
    public static String makeServerCallImageUpload(String json, String filepath, String status) {
        // The receipt is built even when offline, so a queued scan already carries its defaults
        // and the current position.
        return saveReceipt(scanReceipt(json, filepath, status)).body;
    }

    /**
     * Uploads a scanned image with the fields of json ({receiptid, userPID, latitude, longitude,
     * status}); the status becomes the receipt status. Answers like call 7.
     */
    public static String uploadImage(String json, String filepath, String status) {
        return saveReceipt(scanReceipt(json, filepath, status)).body;
    }

    /**
     * Uploads a scanned image for the server to read its text (readText); answers
     * {"response":{"scanstatus","message","Retailer","Total"}}.
     */
    public static String readReceiptText(String filepath) {
        File f = localFile(filepath);
        // A path that is not an existing local file fails without a request; otherwise the
        // server's answer text is returned unchanged.
        return f == null ? failure("The image could not be read.") : uploadFile("readText", f).body;
    }

    /**
     * Uploads a new profile picture; answers {"response":{"status","message","profileURL"}}
     * (no profileURL when it failed).
     */
    public static String uploadprofilepicture(String localPath, String oldURL) {
        File f = localFile(localPath);
        if (f == null) {
            return failure("The picture could not be read.");
        }
        // Only the fileURL of a status-1 answer counts; the result is rebuilt as status, message
        // and profileURL.
        Answer a = uploadFile("uploadProfilePicture", f);
        String url = fileUrlOf(a.body);
        if (url == null) {
            return failure(messageOf(a.body, "The picture could not be uploaded."));
        }
        JSONObject resp = new JSONObject();
        try {
            resp.put("status", "1");
            resp.put("message", messageOf(a.body, "Profile picture updated."));
            resp.put("profileURL", url);
            return new JSONObject().put("response", resp).toString();
        } catch (JSONException e) {
            return failure(e.getMessage());
        }
    }

    /** Hands a receipt file to the Dropbox uploader of the project (UploadPicture). */
    public static void uploadImagetoDropbox(String path) throws IOException {
        if (path == null || path.trim().length() == 0) {
            return;
        }
        // Captured now, so a later change of mContext does not affect the upload posted below.
        final Context context = mContext;
        if (context == null) {
            throw new IOException("No context for the Dropbox upload");
        }
        final ArrayList<String> list = new ArrayList<String>();
        list.add(path);
        // The uploader is built and started on the main thread; its errors are only logged and
        // never reach the caller.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    new UploadPicture(context, DBRoulette.mApi, DBRoulette.PHOTO_DIR, list, "dropbox")
                            .startUpload(true);
                } catch (Exception e) {
                    Log.e(TAG, "Dropbox upload failed", e);
                }
            }
        });
    }

    /**
     * Uploads a receipt file into the "NumReceipt" folder of the connected Google Drive
     * (DriveActivity.service); without a Drive connection it is queued in DriveActivity.filepathList.
     */
    public static void saveFileToDrive(String path) throws IOException {
        if (path == null || path.trim().length() == 0) {
            return;
        }
        Drive service = DriveActivity.service;
        // Without a Drive service the path is remembered once in DriveActivity.filepathList, and
        // nothing is uploaded now.
        if (service == null) {
            synchronized (QUEUE_LOCK) {
                if (DriveActivity.filepathList == null) {
                    DriveActivity.filepathList = new ArrayList<String>();
                }
                if (!DriveActivity.filepathList.contains(path)) {
                    DriveActivity.filepathList.add(path);
                }
            }
            return;
        }
        File local = localFile(path);
        // A URL is fetched through getFileFromUrl, which reuses a copy already in Receipts.
        if (local == null) {
            local = getFileFromUrl(path);
        }
        if (local == null) {
            throw new IOException("The receipt file could not be fetched: " + path);
        }
        com.google.api.services.drive.model.File meta = new com.google.api.services.drive.model.File();
        meta.setName(local.getName());
        meta.setParents(Collections.singletonList(driveFolderId(service)));
        // Names ending in "pdf", in any case, go up as PDF; everything else goes up as JPEG.
        String mime = local.getName().toLowerCase(Locale.US).endsWith("pdf") ? "application/pdf" : "image/jpeg";
        meta.setMimeType(mime);
        // execute() runs the request on the calling thread and throws IOException on failure,
        // which passes to the caller.
        service.files().create(meta, new FileContent(mime, local)).setFields("id,parents").execute();
    }

    /** Id of the Drive folder "NumReceipt" (pref "GoogleDrive"), found or created. */
    private static String driveFolderId(Drive service) throws IOException {
        SharedPreferences s = settings();
        // A stored folder id is returned without a request.
        String id = s == null ? "" : s.getString("GoogleDrive", "");
        if (id.length() > 0) {
            return id;
        }
        // Otherwise it searches for a folder named NumReceipt that is not in the trash, and the
        // first match is used.
        FileList list = service.files().list()
                .setQ("mimeType='application/vnd.google-apps.folder' and name='NumReceipt' and trashed=false")
                .setSpaces("drive").setFields("files(id, name)").execute();
        if (list.getFiles() != null && !list.getFiles().isEmpty()) {
            id = list.getFiles().get(0).getId();
        } else {
            com.google.api.services.drive.model.File folder = new com.google.api.services.drive.model.File();
            folder.setName("NumReceipt");
            folder.setMimeType("application/vnd.google-apps.folder");
            // Created when none exists; setFields("id") limits the answer to the id.
            id = service.files().create(folder).setFields("id").execute().getId();
        }
        if (s != null) {
            // Stored so later uploads skip the search.
            s.edit().putString("GoogleDrive", id).commit();
        }
        return id;
    }

    /** Unread chat messages (msgCount) into the "Settings" preference "msgCount". */
    public static void getMsgCount() {
        // The id is read on the caller's thread; the request and the preference write happen on a
        // worker.
        final String pid = userPID();
        new Thread(new Runnable() {
            @Override
            public void run() {
                Answer a = callNamed("msgCount", "userPID=" + pid, true);
                try {
                    JSONObject resp = new JSONObject(a.body).getJSONObject("response");
                    SharedPreferences s = settings();
                    if ("1".equals(resp.optString("status").trim()) && s != null) {
                        // Stored as text, "0" when the answer has no msgCount; a failed answer
                        // leaves the old count.
                        s.edit().putString("msgCount", resp.optString("msgCount", "0")).commit();
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "no message count: " + a.body);
                }
            }
        }, "Global-msgCount").start();
    }

    /** Names of the accountant's clients (clientProfile) into AccountantChat.clientProfile. */
    public static void getClientProfile() {
        final String pid = userPID();
        new Thread(new Runnable() {
            @Override
            public void run() {
                Answer a = callNamed("clientProfile", "userPID=" + pid, true);
                try {
                    JSONObject resp = new JSONObject(a.body).getJSONObject("response");
                    JSONArray clients = resp.optJSONArray("clients");
                    if (!"1".equals(resp.optString("status").trim()) || clients == null) {
                        return;
                    }
                    // Built fully before it is assigned, so readers of
                    // AccountantChat.clientProfile get either the old map or the complete new one.
                    HashMap<String, String> names = new HashMap<String, String>();
                    for (int i = 0; i < clients.length(); i++) {
                        JSONObject c = clients.optJSONObject(i);
                        if (c == null || c.optString("userId").length() == 0) {
                            continue;
                        }
                        String name = (c.optString("firstName", "") + " " + c.optString("lastName", "")).trim();
                        // Keyed by userId; the value is "first last", trimmed, or the userId when
                        // both names are empty.
                        names.put(c.optString("userId"), name.length() > 0 ? name : c.optString("userId"));
                    }
                    AccountantChat.clientProfile = names;
                } catch (JSONException e) {
                    Log.e(TAG, "no client profiles: " + a.body);
                }
            }
        }, "Global-clients").start();
    }

    // ------------------------------------------------------------------ JSON to items

    /**
     * A receipt of a list answer, a queued receipt or a posted receipt (the same keys). The items
     * (receiptitems) are kept in category with both key spellings (category/Category,
     * categoryID/CategoryId).
     */
    public static InboxItem getInboxItem(JSONObject json) throws JSONException, ParseException {
        InboxItem item = new InboxItem();
        // Each field takes the first non-empty value of several key spellings, so list answers and
        // queued receipts both fit.
        item.id = first(json, "", "receiptid", "receiptID", "receiptId", "id");
        // localid is kept only for receipts without a server id; otherwise it stays unset.
        if (item.id.length() == 0) {
            String local = first(json, "", "localid", "testid");
            item.localid = local.length() > 0 ? local : null;
        }
        // A missing date becomes the current time; an unreadable one throws ParseException.
        item.date = receiptDate(first(json, "", "receiptDate", "date"));
        item.receiptUrl = first(json, "", "receiptUrl", "receiptURL");
        // A missing thumbnail falls back to the receipt URL itself.
        item.thumbURL = first(json, item.receiptUrl, "thumbURL", "thumbUrl");
        item.total = first(json, "0.00", "total");
        item.tax = first(json, "0.00", "tax");
        item.currency = first(json, "", "currency");
        item.notes = first(json, "", "notes");
        item.retailer = first(json, "", "retailer");
        // A posted "<table>,<name>:<id>" account is kept by its name only.
        item.accounttype = accountName(first(json, "", "accountType", "accounttype"));
        item.paymentmode = first(json, "", "paymentMode", "paymentmode");
        item.receiptStatus = first(json, "", "receiptStatus", "status");
        item.expenseRecurring = first(json, "", "recurring", "expenseRecurring");
        item.isBankTransaction = json.optBoolean("isBankTransaction", false);
        item.latitude = first(json, "0.0", "latitude");
        item.longitude = first(json, "0.0", "longitude");
        item.userid = first(json, "", "userId", "userid", "userID");
        // Receipts from the server carry no upload_status and count as "finish".
        item.upload_status = first(json, "finish", "upload_status");
        item.category = receiptItems(json);
        return item;
    }

    /** First non-empty value of the keys (JSON null counts as empty), else otherwise. */
    private static String first(JSONObject json, String otherwise, String... keys) {
        for (String k : keys) {
            if (json.has(k) && !json.isNull(k)) {
                // Values are read as text, so a number 12 gives "12".
                String v = json.optString(k, "");
                if (v.length() > 0) {
                    return v;
                }
            }
        }
        return otherwise;
    }

    /** "<table>,<name>:<id>" (as posted) gives the name; a plain name stays. */
    private static String accountName(String value) {
        int comma = value.indexOf(',');
        int colon = value.lastIndexOf(':');
        // Needs a comma before the last colon: "userAccountType,Personal:5" gives "Personal",
        // while "Personal" or "Trip: Paris" stay as they are.
        if (comma >= 0 && colon > comma) {
            return value.substring(comma + 1, colon);
        }
        return value;
    }

    private static Date receiptDate(String text) throws ParseException {
        // Empty text means the current time, not an error.
        if (text.length() == 0) {
            return new Date();
        }
        // Tried in order, all in GMT; a value with minutes but no seconds fails the first two
        // patterns and is read by "dd-MMM-yyyy kk:mm".
        String[] formats = {RECEIPT_DATE, "dd-MMM-yyyy HH:mm:ss", "dd-MMM-yyyy kk:mm",
                "dd/MM/yyyy HH:mm:ss", "yyyy-MM-dd HH:mm:ss", "dd-MMM-yyyy", "dd/MM/yyyy"};
        for (String f : formats) {
            SimpleDateFormat sdf = new SimpleDateFormat(f, Locale.US);
            sdf.setTimeZone(TimeZone.getTimeZone("GMT0"));
            try {
                return sdf.parse(text.trim());
            } catch (ParseException e) {
                // next format
            }
        }
        // A run of 10 or more digits is read as epoch milliseconds.
        if (text.trim().matches("\\d{10,}")) {
            return new Date(Long.parseLong(text.trim()));
        }
        throw new ParseException("Unreadable receipt date: " + text, 0);
    }

    private static String receiptItems(JSONObject json) throws JSONException {
        JSONArray items = json.optJSONArray("receiptitems");
        // Items may come as an array, or as JSON text under receiptitems or category; any other
        // value gives "[]".
        if (items == null) {
            String text = first(json, "", "receiptitems", "category");
            if (text.trim().startsWith("[")) {
                items = new JSONArray(text);
            } else {
                return "[]";
            }
        }
        JSONArray out = new JSONArray();
        for (int i = 0; i < items.length(); i++) {
            JSONObject o = items.optJSONObject(i);
            if (o == null) {
                continue;
            }
            // Copied so the input stays untouched; other keys of the item are kept.
            JSONObject n = new JSONObject(o.toString());
            String cat = first(o, "", "category", "Category");
            String catId = first(o, "", "categoryID", "CategoryId", "categoryId", "CategoryID");
            String url = first(o, "", "categoryURL", "CategoryURL", "categoryUrl");
            // The rarer spellings are removed and each value is written under both spellings the
            // app reads: {"Category":"Food","CategoryID":"7"} gives category and Category "Food",
            // and categoryID and CategoryId "7".
            n.remove("CategoryID");
            n.remove("categoryId");
            n.remove("CategoryURL");
            n.remove("categoryUrl");
            n.put("id", first(o, "", "id"));
            n.put("name", first(o, "", "name"));
            n.put("category", cat);
            n.put("Category", cat);
            n.put("categoryID", catId);
            n.put("CategoryId", catId);
            n.put("categoryURL", url);
            // A missing price becomes "0".
            n.put("price", first(o, "0", "price"));
            out.put(n);
        }
        return out.toString();
    }

    /** An income entry of call 32 or of the dashboard; the date is required. */
    public static IncomeItem getIncomeItem(JSONObject json) throws JSONException, ParseException {
        IncomeItem item = new IncomeItem();
        item.id = first(json, "", "id", "incomeid", "incomeID");
        item.incomeinfo = first(json, "", "incomeinfo");
        item.accounttype = accountName(first(json, "", "accounttype", "accountType"));
        item.incomecategory = first(json, "", "incomecategory");
        item.incomecategoryid = first(json, "", "incomecategoryid");
        item.incomecategoryurl = first(json, "", "incomecategoryurl");
        item.total = first(json, "0.00", "total");
        item.currency = first(json, "", "currency");
        item.recurring = first(json, "", "recurring");
        item.notes = first(json, "", "notes");
        item.upload_status = first(json, "finish", "upload_status");
        String text = first(json, "", "incomedate", "date");
        // Unlike a receipt, an income entry without a date is rejected.
        if (text.length() == 0) {
            throw new ParseException("Income without a date", 0);
        }
        SimpleDateFormat sdf = new SimpleDateFormat(INCOME_DATE, Locale.US);
        sdf.setTimeZone(TimeZone.getTimeZone("GMT0"));
        try {
            // The income format is tried first; on failure the receipt formats are tried, and
            // their ParseException passes on.
            item.date = sdf.parse(text.trim());
        } catch (ParseException e) {
            item.date = receiptDate(text);
        }
        return item;
    }

    /** A chat thread or message; Subject and Message are sent URL-encoded and decoded here. */
    public static ChatItem getChatItem(JSONObject json) throws JSONException {
        ChatItem item = new ChatItem();
        item.ThreadId = first(json, "", "ThreadId", "threadId");
        item.SenderUserId = first(json, "", "SenderUserId");
        item.SenderName = first(json, "", "SenderName");
        item.SenderProfilePictureUrl = first(json, "", "SenderProfilePictureUrl");
        item.ReceiverUserId = first(json, "", "ReceiverUserId");
        item.ReceiverName = first(json, "", "ReceiverName");
        item.ReceiverProfilePictureUrl = first(json, "", "ReceiverProfilePictureUrl");
        // Only text containing '%' or '+' is decoded, so plain text comes through unchanged.
        item.Subject = decode(first(json, "", "Subject"));
        item.Message = decode(first(json, "", "Message"));
        item.MsgDate = first(json, "", "MsgDate");
        item.isActive = first(json, "", "isActive");
        item.isReaded = json.optBoolean("isReaded", false);
        return item;
    }

    // ------------------------------------------------------------------ categories and retailers

    /**
     * Fills mCategoryItem, allCatURL and the added-category counters from a category answer
     * (call 26: [{id, name, iconURL, isDefault, subcategories:[...]}]).
     */
    public void getCategory2DArray(String result) {
        JSONArray list = categoryList(result);
        // An unreadable answer keeps the current tables.
        if (list == null) {
            return;
        }
        // Collects the counts of user-added main categories in [0] and subcategories in [1].
        int[] added = new int[2];
        mCategoryItem = categoryRows(list, added, true);
        maincategorycheck = added[0];
        subcategorycheck = added[1];
    }

    /** Fills mIncomeCategoryItem from an income category answer (call 30). */
    public static void getIncomeCategory2DArray(String result) {
        JSONArray list = categoryList(result);
        if (list != null) {
            // The counts of income categories are discarded, so the plan counters follow the
            // expense list only.
            mIncomeCategoryItem = categoryRows(list, new int[2], false);
        }
    }

    /** Loads the income categories (call 30) now, caching them as callindex30. */
    public static void parseIcomeCategory() {
        // Goes through exchange, so an expired session is renewed; the request blocks the calling
        // thread.
        Answer a = exchange(30, "userPID=" + userPID());
        if (isUsable(a)) {
            writeFile(a.body, "cache", "callindex30");
            getIncomeCategory2DArray(a.body);
        }
    }

    private static JSONArray categoryList(String result) {
        if (result == null || result.trim().length() == 0) {
            return null;
        }
        try {
            // Accepts a bare array, a known key under response or at the top level, or failing
            // those the first array-valued key of response.
            Object root = new JSONTokener(result).nextValue();
            if (root instanceof JSONArray) {
                return (JSONArray) root;
            }
            if (!(root instanceof JSONObject)) {
                return null;
            }
            JSONObject o = (JSONObject) root;
            JSONObject resp = o.optJSONObject("response");
            String[] keys = {"categories", "categoryList", "categorylist", "incomeCategories",
                    "incomeCategoryList", "category", "list"};
            // response is searched before the top level.
            for (JSONObject holder : new JSONObject[] {resp, o}) {
                if (holder == null) {
                    continue;
                }
                for (String k : keys) {
                    JSONArray a = arrayOf(holder, k);
                    if (a != null) {
                        return a;
                    }
                }
            }
            if (resp != null) {
                Iterator<String> it = resp.keys();
                while (it.hasNext()) {
                    JSONArray a = arrayOf(resp, it.next());
                    if (a != null) {
                        return a;
                    }
                }
            }
        } catch (JSONException e) {
            Log.e(TAG, "unreadable category list", e);
        }
        return null;
    }

    /** The array at key, also when it is sent as a JSON text. */
    private static JSONArray arrayOf(JSONObject o, String key) {
        JSONArray a = o.optJSONArray(key);
        if (a == null) {
            // A string that starts with "[" is parsed as an array; one that fails to parse gives
            // null.
            String s = o.optString(key, "").trim();
            if (s.startsWith("[")) {
                try {
                    a = new JSONArray(s);
                } catch (JSONException e) {
                    a = null;
                }
            }
        }
        return a;
    }

    private static String[][] categoryRows(JSONArray list, int[] added, boolean expense) {
        List<String[]> rows = new ArrayList<String[]>();
        for (int i = 0; i < list.length(); i++) {
            Object e = list.opt(i);
            // A string entry that already contains "=" is taken as a ready-made row for one main
            // category.
            if (e instanceof String && ((String) e).contains("=")) {
                rows.add(new String[] {(String) e});
                continue;
            }
            if (!(e instanceof JSONObject)) {
                continue;
            }
            JSONObject c = (JSONObject) e;
            // Entries without a name are skipped.
            String name = first(c, "", "name", "category", "value", "categoryName");
            if (name.length() == 0) {
                continue;
            }
            String url = first(c, "", "iconURL", "iconUrl", "categoryURL", "url", "icon");
            JSONArray subs = null;
            // The first sub-list key that holds an array wins.
            for (String k : new String[] {"subcategories", "subCategories", "subcategory", "children"}) {
                if (subs == null) {
                    subs = arrayOf(c, k);
                }
            }
            List<String> row = new ArrayList<String>();
            row.add(categoryEntry(name, url, first(c, "", "id", "categoryID", "categoryId", "CategoryId")));
            if (isAdded(c)) {
                added[0]++;
            }
            putCategoryUrl(name, url, expense);
            for (int j = 0; subs != null && j < subs.length(); j++) {
                JSONObject s = subs.optJSONObject(j);
                // Subcategories may be plain names; those have no icon or id, so their entry ends
                // in "=~0".
                String sub = s == null ? subs.optString(j, "") : first(s, "", "name", "category", "value");
                if (sub.length() == 0) {
                    continue;
                }
                String subUrl = s == null ? "" : first(s, "", "iconURL", "iconUrl", "categoryURL", "url");
                String subId = s == null ? "" : first(s, "", "id", "categoryID", "categoryId");
                row.add(categoryEntry(sub, subUrl, subId));
                if (s != null && isAdded(s)) {
                    added[1]++;
                }
                // Subcategory icons are keyed as "Main::Sub", such as "Travel::Taxi".
                putCategoryUrl(name + "::" + sub, subUrl, expense);
            }
            rows.add(row.toArray(new String[row.size()]));
        }
        return rows.toArray(new String[rows.size()][]);
    }

    /** "Name=IconURL~ID" (an id is always present, since callers split on '~'). */
    private static String categoryEntry(String name, String url, String id) {
        // A missing id becomes "0".
        return name + "=" + url + "~" + (id.length() > 0 ? id : "0");
    }

    private static void putCategoryUrl(String key, String url, boolean expense) {
        // Expense lists overwrite; income lists only add names not yet present, so an income icon
        // never replaces an expense one.
        if (expense || !allCatURL.containsKey(key)) {
            allCatURL.put(key, url);
        }
    }

    /** A category the user added (not one of the defaults every account gets). */
    private static boolean isAdded(JSONObject c) {
        if (c.has("isDefault")) {
            // When isDefault is present, anything but "true" counts as added; without it, one of
            // the two user flags must be true.
            return !"true".equalsIgnoreCase(c.optString("isDefault").trim());
        }
        return c.optBoolean("userDefined", false) || c.optBoolean("isUserCategory", false);
    }

    /** Fills RetailerLogoHolder (retailer name to logo URL) from a retailer answer (call 3). */
    public void setRetailerLogoInfo(String result) {
        if (result == null || result.trim().length() == 0) {
            return;
        }
        // Entries are added to RetailerLogoHolder without clearing it; a name seen again takes the
        // new URL.
        try {
            Object root = new JSONTokener(result).nextValue();
            Object list = root;
            if (root instanceof JSONObject) {
                JSONObject o = (JSONObject) root;
                // The list is looked for under response, or at the top level when there is no
                // response; the first known key wins.
                JSONObject resp = o.optJSONObject("response") != null ? o.optJSONObject("response") : o;
                list = null;
                for (String k : new String[] {"retailers", "retailerLogos", "retailerList", "logos", "retailer"}) {
                    if (list == null && resp.has(k)) {
                        list = resp.get(k);
                        // A list sent as JSON text is parsed.
                        if (list instanceof String && ((String) list).trim().length() > 0) {
                            list = new JSONTokener((String) list).nextValue();
                        }
                    }
                }
            }
            if (list instanceof JSONArray) {
                JSONArray a = (JSONArray) list;
                for (int i = 0; i < a.length(); i++) {
                    JSONObject r = a.optJSONObject(i);
                    if (r == null) {
                        // A bare name in the array is stored with an empty URL, so getRetailerLogo
                        // returns the name itself.
                        addRetailer(a.optString(i, ""), "");
                    } else {
                        addRetailer(first(r, "", "name", "retailer", "retailerName"),
                                first(r, "", "logoURL", "logoUrl", "logo", "url", "iconURL"));
                    }
                }
            } else if (list instanceof JSONObject) {
                // Object form: each key is a retailer, and its value is a URL text or an object
                // holding the URL.
                JSONObject m = (JSONObject) list;
                Iterator<String> it = m.keys();
                while (it.hasNext()) {
                    String name = it.next();
                    JSONObject r = m.optJSONObject(name);
                    addRetailer(name, r != null ? first(r, "", "logoURL", "logoUrl", "logo", "url", "iconURL")
                            : m.optString(name, ""));
                }
            }
        } catch (JSONException e) {
            Log.e(TAG, "unreadable retailer list", e);
        }
    }

    private static void addRetailer(String name, String url) {
        if (name != null && name.trim().length() > 0) {
            // Stored trimmed; a null URL becomes an empty string.
            RetailerLogoHolder.put(name.trim(), url == null ? "" : url.trim());
        }
    }

    // ------------------------------------------------------------------ account types and payment modes

    /**
     * Reads the account types of the login answer:
     * {"adminAccountType":{"<name>":"<id>###<table>", ...},"userAccountType":{...}} (without
     * "###<table>" the group name is the table), or [{name, id, table}], or {"<name>":"<id>"}.
     */
    public static void setAccountTypes(String json) {
        ArrayList<String> names = new ArrayList<String>();
        Map<String, String> tables = new HashMap<String, String>();
        Map<String, String> ids = new HashMap<String, String>();
        try {
            // Accepts an array (table "accounttype"), or an object whose values are groups, arrays
            // or plain ids.
            Object root = new JSONTokener(json).nextValue();
            if (root instanceof JSONArray) {
                readTypeArray((JSONArray) root, "accounttype", names, tables, ids);
            } else if (root instanceof JSONObject) {
                JSONObject o = (JSONObject) root;
                Iterator<String> it = o.keys();
                while (it.hasNext()) {
                    String k = it.next();
                    Object v = o.get(k);
                    if (v instanceof JSONObject) {
                        JSONObject group = (JSONObject) v;
                        Iterator<String> gi = group.keys();
                        while (gi.hasNext()) {
                            String name = gi.next();
                            // The group key is the fallback table:
                            // {"adminAccountType":{"Travel":"3"}} gives table "adminAccountType"
                            // and id "3", while "3###trips" sets the table to "trips".
                            addType(name, k, group.optString(name, ""), names, tables, ids);
                        }
                    } else if (v instanceof JSONArray) {
                        readTypeArray((JSONArray) v, k, names, tables, ids);
                    } else {
                        addType(k, "accounttype", String.valueOf(v), names, tables, ids);
                    }
                }
            }
        } catch (JSONException e) {
            Log.e(TAG, "unreadable account types", e);
            // A parse error keeps the previous tables.
            return;
        }
        // All three are replaced only after a full parse.
        accTableNames = tables;
        accTypeIds = ids;
        accTypes = names;
    }

    private static void readTypeArray(JSONArray a, String table, List<String> names,
                                      Map<String, String> tables, Map<String, String> ids) {
        for (int i = 0; i < a.length(); i++) {
            JSONObject t = a.optJSONObject(i);
            if (t == null) {
                addType(a.optString(i, ""), table, "", names, tables, ids);
            } else {
                // Object entries may name their own table; otherwise the group's table is used.
                addType(first(t, "", "name", "accountType", "accounttype", "value", "type"),
                        first(t, table, "table", "tableName", "accountTable"),
                        first(t, "", "id", "accountTypeId", "accounttypeid", "typeId"), names, tables, ids);
            }
        }
    }

    private static void addType(String name, String table, String id, List<String> names,
                                Map<String, String> tables, Map<String, String> ids) {
        // Blank and repeated names are skipped, so the first occurrence keeps its table and id.
        if (name == null || name.trim().length() == 0 || names.contains(name.trim())) {
            return;
        }
        String[] parts = id.split("###");
        names.add(name.trim());
        // An empty part after "###" also falls back to the group table.
        tables.put(name.trim(), parts.length > 1 && parts[1].trim().length() > 0 ? parts[1].trim() : table);
        ids.put(name.trim(), parts.length > 0 ? parts[0].trim() : "");
    }

    /** Table of an account type, for the "<table>,<name>:<id>" a receipt carries. */
    public static String getAccTableName(String accountType) {
        // Unknown or null names throw IllegalArgumentException rather than returning null;
        // scanReceipt checks both maps before calling.
        String t = accountType == null ? null : accTableNames.get(accountType.trim());
        if (t == null) {
            throw new IllegalArgumentException("Unknown account type " + accountType);
        }
        return t;
    }

    /** Id of an account type. */
    public static String getAccTypeId(String accountType) {
        String id = accountType == null ? null : accTypeIds.get(accountType.trim());
        if (id == null) {
            throw new IllegalArgumentException("Unknown account type " + accountType);
        }
        return id;
    }

    /**
     * Reads the payment modes of the login answer:
     * {"adminPaymentMode":{"<name>":"<id>###..."},"userPaymentMode":{...}} (or [{name, id}]).
     */
    public static void setPayMode(String json) {
        ArrayList<String> names = new ArrayList<String>();
        Map<String, String> ids = new LinkedHashMap<String, String>();
        try {
            Object root = new JSONTokener(json).nextValue();
            List<Object> groups = new ArrayList<Object>();
            // Groups (objects or arrays) are collected and read after the top-level plain entries,
            // so a plain "name":"id" pair wins over the same name inside a group.
            if (root instanceof JSONObject) {
                JSONObject o = (JSONObject) root;
                Iterator<String> it = o.keys();
                while (it.hasNext()) {
                    String k = it.next();
                    Object v = o.get(k);
                    if (v instanceof JSONObject || v instanceof JSONArray) {
                        groups.add(v);
                    } else {
                        addPayMode(k, String.valueOf(v), names, ids);
                    }
                }
            } else if (root instanceof JSONArray) {
                groups.add(root);
            }
            for (Object g : groups) {
                if (g instanceof JSONObject) {
                    JSONObject m = (JSONObject) g;
                    Iterator<String> it = m.keys();
                    while (it.hasNext()) {
                        String name = it.next();
                        addPayMode(name, m.optString(name, ""), names, ids);
                    }
                } else {
                    JSONArray a = (JSONArray) g;
                    for (int i = 0; i < a.length(); i++) {
                        JSONObject p = a.optJSONObject(i);
                        if (p != null) {
                            addPayMode(first(p, "", "name", "paymentMode", "value"),
                                    first(p, "", "id", "paymentModeID", "paymentModeId"), names, ids);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            Log.e(TAG, "unreadable payment modes", e);
            // A parse error keeps the previous modes.
            return;
        }
        payModeTypes = names;
        payModeTypeID = ids;
    }

    private static void addPayMode(String name, String value, List<String> names, Map<String, String> ids) {
        if (name == null || name.trim().length() == 0 || ids.containsKey(name.trim())) {
            return;
        }
        names.add(name.trim());
        // Only the part before "###" is the id, so "4###card" gives "4".
        ids.put(name.trim(), value.split("###")[0].trim());
    }

    // ------------------------------------------------------------------ plans

    /** The upgrade page for a plan, under the server's base URL. */
    public static String getBillingUrl(int index, String plan) {
        return upgradeUrl(plan, false);
    }

    /** The upgrade page for a plan's trial offer. */
    public static String getBillingUrlForTrail(int index, String plan) {
        return upgradeUrl(plan, true);
    }

    private static String upgradeUrl(String plan, boolean trial) {
        String base;
        try {
            // Without a server address the link is relative, starting at "upgrade?".
            base = baseUrl();
        } catch (IOException e) {
            base = "";
        }
        // Plan "BUSINESSPLUS" gives <base>upgrade?userPID=<pid>&planType=BUSINESSPLUS, and a trial
        // adds &trial=TRUE.
        return base + "upgrade?userPID=" + encode(userPID()) + "&planType=" + encode(plan == null ? "" : plan)
                + (trial ? "&trial=TRUE" : "");
    }

    /**
     * Ordered from lowest to highest; a plan's level is its index here.
     */
    private static final String[] PLAN_LEVELS = {"FREE", "BASIC", "PLUS", "PRO"};

    private static int planLevel(String plan) {
        String p = plan == null ? "" : plan.trim().toUpperCase(Locale.US);
        // Matched by suffix from the highest level down, so "BUSINESSPLUS" is 2 and
        // "ACCOUNTANTPRO" is 3; unknown or null plans are level 0 (FREE).
        for (int i = PLAN_LEVELS.length - 1; i >= 0; i--) {
            if (p.endsWith(PLAN_LEVELS[i])) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Offers the plans above the user's plan (and at least planNeeded) of the user's role; the
     * chosen one opens its upgrade page in WebViewUpgrade. Trial accounts are asked to sign up
     * first. Nothing is granted here: the plan changes only through the server's login answer.
     */
    public static void showUpgradeDialog(final Context context, String planNeeded, String msg) {
        if (context == null) {
            return;
        }
        try {
            SharedPreferences s = context.getSharedPreferences("Settings", Context.MODE_PRIVATE);
            String role = s.getString("RoleName", "");
            String current = s.getString("planType", "FREE");
            // A trial account gets only the sign-up prompt, which leads to addEmail.
            if (s.getBoolean("isTrialAccount", false)) {
                new AlertDialog.Builder(context).setTitle("Caution")
                        .setMessage("Please Sign Up to Upgrade")
                        .setPositiveButton("Sign up", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                addEmail(context);
                            }
                        })
                        .setNegativeButton("Cancel", null).create().show();
                return;
            }
            // Business owners are offered the BUSINESS plans and accountants the ACCOUNTANT plans;
            // other roles get the plain names.
            String prefix = "BUSINESSOWNER".equals(role) ? "BUSINESS" : "ACCOUNTANT".equals(role) ? "ACCOUNTANT" : "";
            // Offers start above the current plan, at the needed plan at least, and never below
            // BASIC: current FREE with needed "PLUS" gives PLUS and PRO, and current PLUS gives
            // PRO only.
            int from = Math.max(planLevel(current) + 1, Math.max(1, planLevel(planNeeded)));
            final List<String> offers = new ArrayList<String>();
            for (int i = from; i < PLAN_LEVELS.length; i++) {
                // Accountants get no BASIC offer.
                if (!(prefix.equals("ACCOUNTANT") && PLAN_LEVELS[i].equals("BASIC"))) {
                    offers.add(prefix + PLAN_LEVELS[i]);
                }
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle("Do you want to upgrade?");
            // With nothing above the current plan, only the message and an OK button are shown.
            if (offers.isEmpty()) {
                builder.setMessage((msg != null && msg.length() > 0 ? msg + "\n\n" : "")
                        + "You are already on the \"" + current + "\" plan.");
                builder.setPositiveButton("OK", null).create().show();
                return;
            }
            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);
            // 16 dp of padding, converted to pixels with the screen density.
            int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
            layout.setPadding(pad, pad / 2, pad, 0);
            if (msg != null && msg.length() > 0) {
                TextView text = new TextView(context);
                text.setText(msg);
                layout.addView(text);
            }
            final RadioGroup group = new RadioGroup(context);
            for (int i = 0; i < offers.size(); i++) {
                RadioButton b = new RadioButton(context);
                // Ids start at 1 because the group reports -1 when nothing is checked; the chosen
                // index is then the id minus 1.
                b.setId(i + 1);
                b.setText(offers.get(i));
                group.addView(b);
            }
            // The highest offer starts selected.
            group.check(offers.size());
            layout.addView(group);
            builder.setView(layout);
            builder.setPositiveButton("Upgrade", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    int chosen = group.getCheckedRadioButtonId() - 1;
                    // No selection gives -2, which is ignored.
                    if (chosen < 0 || chosen >= offers.size()) {
                        return;
                    }
                    Intent intent = new Intent(context, WebViewUpgrade.class);
                    intent.putExtra("UpgradeURl", getBillingUrl(25, offers.get(chosen)));
                    // Starting an activity from a context that is not an activity needs a new
                    // task.
                    if (!(context instanceof Activity)) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    context.startActivity(intent);
                }
            });
            builder.setNegativeButton("Cancel", null);
            builder.create().show();
        } catch (Exception e) {
            Log.e(TAG, "cannot show the upgrade dialog", e);
        }
    }

    /**
     * Letters, digits, '_', '+' and '-' in dot-separated parts before the '@', then a domain
     * ending in a suffix of 2 to 4 letters.
     */
    private static final Pattern EMAIL = Pattern.compile(
            "^[a-zA-Z0-9_\\+-]+(\\.[a-zA-Z0-9_\\+-]+)*@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)*\\.([a-zA-Z]{2,4})$");
    /**
     * 8 to 25 characters, each a letter, a digit or one of !@#$%^&*()_-.
     */
    private static final Pattern PASSWORD = Pattern.compile("^[A-Za-z0-9!@#$%^&*()_-]{8,25}$");

    /**
     * Turns a no-sign-up trial account into a real one: asks for an e-mail and a password and
     * sends them (addEmail); on success they become the saved login.
     */
    public static void addEmail(final Context context) {
        if (context == null) {
            return;
        }
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(pad, pad / 2, pad, 0);
        final EditText email = new EditText(context);
        email.setHint("E-mail");
        email.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        final EditText password = new EditText(context);
        password.setHint("Password (8 to 25 characters)");
        password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        layout.addView(email);
        layout.addView(password);
        new AlertDialog.Builder(context).setTitle("Sign up").setView(layout)
                .setPositiveButton("Sign up", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The e-mail is trimmed and lower-cased before the check; the password is
                        // taken as typed.
                        String mail = email.getText().toString().trim().toLowerCase(Locale.US);
                        String pass = password.getText().toString();
                        if (!EMAIL.matcher(mail).matches()) {
                            Toast.makeText(context, "Please enter a valid e-mail address", Toast.LENGTH_LONG).show();
                        } else if (!PASSWORD.matcher(pass).matches()) {
                            Toast.makeText(context, "The password needs 8 to 25 letters, digits or !@#$%^&*()_-",
                                    Toast.LENGTH_LONG).show();
                        } else {
                            sendEmail(context, mail, pass);
                        }
                    }
                })
                .setNegativeButton("Cancel", null).create().show();
    }

    private static void sendEmail(final Context context, final String mail, final String pass) {
        final Handler ui = new Handler(Looper.getMainLooper());
        final String pid = userPID();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs on a worker thread; the values are URL-encoded, and the call may re-login
                // once after an expiry answer.
                Answer a = callNamed("addEmail", "userPID=" + pid + "&userId=" + encode(mail)
                        + "&password=" + encode(pass), true);
                final boolean ok = "1".equals(statusOf(a.body, "status"));
                final String message = messageOf(a.body, ok ? "Your account is signed up." : "Sign up failed.");
                // On success the new login replaces the saved and in-memory credentials and clears
                // the trial marks, so later re-logins use it.
                if (ok) {
                    SharedPreferences.Editor e = context.getSharedPreferences("Settings", Context.MODE_PRIVATE).edit();
                    e.putString("username", mail);
                    e.putString("password", pass);
                    e.putString("usernamecopy", mail);
                    e.putString("passwordcopy", pass);
                    e.putBoolean("isTrialAccount", false);
                    e.putString("nosignupuserDate", "");
                    e.commit();
                    MainActivity.sUsername = mail;
                    MainActivity.sPassword = pass;
                }
                // The toast is posted to the main thread, because this code runs on a worker.
                ui.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                    }
                });
            }
        }, "Global-addEmail").start();
    }

    // ------------------------------------------------------------------ diagnostics, location, lifecycle

    /** One-line trace for error logs: the exception and its first frames, with causes. */
    public static String errorTrace(Throwable e) {
        if (e == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        Throwable t = e;
        int depth = 0;
        // At most 4 throwables (the exception and three causes), with 8 frames each, keep the line
        // bounded.
        while (t != null && depth < 4) {
            if (depth > 0) {
                sb.append(" :: Caused by: ");
            }
            sb.append(t.toString());
            StackTraceElement[] frames = t.getStackTrace();
            for (int i = 0; i < frames.length && i < 8; i++) {
                sb.append(" at ").append(frames[i].toString());
            }
            // A throwable that is its own cause ends the walk.
            t = t.getCause() == t ? null : t.getCause();
            depth++;
        }
        return sb.toString();
    }

    /** The full stack trace text. */
    public static String getStackTrace(Throwable e) {
        if (e == null) {
            return "";
        }
        StringWriter w = new StringWriter();
        e.printStackTrace(new PrintWriter(w));
        return w.toString();
    }

    /** The app's version name ("x.y.z"), or "" when unknown. */
    public static String getVersionInfo(Context context) {
        if (context == null) {
            return "";
        }
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName == null ? "" : info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        } catch (RuntimeException e) {
            return "";
        }
    }

    public static String getVersionInfo() {
        return getVersionInfo(mContext);
    }

    /**
     * Starts location updates into MyLocationListener (when permitted); isGPSInprogress stays
     * true until a first position arrives or a minute has passed.
     */
    public void enableLocationService() {
        final Context context = mContext;
        // Registers only once: a call while a listener is active returns at once, until
        // doWhileClose clears it.
        if (context == null || mLocationListener != null) {
            return;
        }
        boolean fine = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
        boolean coarse = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
        // Without either permission nothing is requested, and isGPSInprogress keeps its value.
        if (!fine && !coarse) {
            return;
        }
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (lm == null) {
            return;
        }
        // The subclass clears isGPSInprogress on the first position, after MyLocationListener has
        // stored it.
        MyLocationListener listener = new MyLocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                super.onLocationChanged(location);
                isGPSInprogress = false;
            }
        };
        try {
            List<String> providers = new ArrayList<String>();
            // GPS is used only with fine permission; the network provider works with either
            // permission.
            if (fine && lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                providers.add(LocationManager.GPS_PROVIDER);
            }
            if (lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                providers.add(LocationManager.NETWORK_PROVIDER);
            }
            if (providers.isEmpty()) {
                return;
            }
            for (String p : providers) {
                // Last known positions are fed in first, so a usable value can exist before any
                // update arrives.
                Location last = lm.getLastKnownLocation(p);
                if (last != null) {
                    listener.onLocationChanged(last);
                }
            }
            // The wait starts only when both coordinates are still 0 after those seeds.
            isGPSInprogress = MyLocationListener.latitude == 0 && MyLocationListener.longitude == 0;
            for (String p : providers) {
                // Updates come no more often than every 60 s and 50 m, and are delivered on the
                // main looper whatever thread calls this.
                lm.requestLocationUpdates(p, 60000L, 50f, listener, Looper.getMainLooper());
            }
            mLocationManager = lm;
            mLocationListener = listener;
            // After a minute, isGPSInprogress is cleared even without a position.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    isGPSInprogress = false;
                }
            }, 60000L);
        } catch (SecurityException e) {
            Log.e(TAG, "location not permitted", e);
        } catch (RuntimeException e) {
            Log.e(TAG, "location not available", e);
        }
    }

    /** When the app is left: stops the location updates and drops the held camera images. */
    public void doWhileClose() {
        // Unregisters the listener; clearing both fields lets enableLocationService register
        // again.
        if (mLocationManager != null && mLocationListener != null) {
            try {
                mLocationManager.removeUpdates(mLocationListener);
            } catch (RuntimeException e) {
                Log.e(TAG, "cannot stop location updates", e);
            }
        }
        mLocationManager = null;
        mLocationListener = null;
        isGPSInprogress = false;
        mBitmap = null;
        mBitmapEndPart = null;
    }

    // ------------------------------------------------------------------ small helpers

    private static String encode(String s) {
        try {
            // null encodes as an empty string and spaces as "+"; UTF-8 is always supported, so the
            // catch does not run in practice.
            return URLEncoder.encode(s == null ? "" : s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String decode(String s) {
        // Text without '%' or '+' is returned as it is, and malformed escapes also return the
        // input unchanged.
        if (s == null || (s.indexOf('%') < 0 && s.indexOf('+') < 0)) {
            return s;
        }
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    /** The URL with spaces of its last path segment as %20. */
    private static String encodeLastSegment(String url) {
        int i = url.lastIndexOf('/') + 1;
        return url.substring(0, i) + url.substring(i).replaceAll(" ", "%20");
    }

    /** GET with 10 s timeouts, the session cookie only to the app's server; null when the server has no such file. */
    private static byte[] download(String url) throws IOException {
        // Encoded the same way as getBitMapFromUrl's check.
        HttpURLConnection c = (HttpURLConnection) new URL(encodeLastSegment(url)).openConnection();
        try {
            c.setConnectTimeout(10000);
            c.setReadTimeout(10000);
            String cookie = MainActivity.sCookie;
            // The cookie is sent only when host and port equal those of the base URL, so other
            // image hosts never receive the session.
            if (cookie != null && cookie.length() > 0
                    && c.getURL().getAuthority().equalsIgnoreCase(new URL(baseUrl()).getAuthority())) {
                c.setRequestProperty("Cookie", cookie);
            }
            // Any status of 400 or more gives null instead of an exception.
            if (c.getResponseCode() >= 400) {
                return null;
            }
            return readAll(c.getInputStream());
        } finally {
            c.disconnect();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            // read returns -1 at the end; the stream is closed in every case, which lets callers
            // pass a new FileInputStream without closing it themselves.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    private static void writeBytes(File f, byte[] bytes) throws IOException {
        OutputStream out = new FileOutputStream(f);
        try {
            out.write(bytes);
        } finally {
            out.close();
        }
    }

    private static void closeQuietly(OutputStream out) {
        if (out != null) {
            try {
                out.close();
            } catch (IOException e) {
                // nothing left to do
            }
        }
    }
}
