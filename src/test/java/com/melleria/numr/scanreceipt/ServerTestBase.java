package com.melleria.numr.scanreceipt;

import com.melleria.numr.backend.BackendServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Starts the replacement backend on a free port and points Global at it. */
public abstract class ServerTestBase {

    protected BackendServer server;
    protected File dataFolder;

    @Before
    public void startServer() throws Exception {
        dataFolder = Files.createTempDirectory("numr-backend").toFile();
        server = BackendServer.start(0, dataFolder);
        Global.serverBaseUrl = server.getBaseUrl();
        Global.currencyConverterUrl = server.getBaseUrl() + "convert";
        Global.getInstance().setContext(RuntimeEnvironment.getApplication());
        // each test has its own external storage, but Global's folder and FileProvider's roots
        // are static; on a device they are all the one storage
        Global.extStorageDirectory = android.os.Environment.getExternalStorageDirectory().toString();
        java.lang.reflect.Field roots = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        MainActivity.sCookie = null;
        MainActivity.sUserPID = null;
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
        Global.serverBaseUrl = null;
        Global.currencyConverterUrl = null;
    }

    /** Signs up (call 1) and logs in (call 0); returns the login answer's "response". */
    protected JSONObject signUpAndLogIn(String mail, String password) throws Exception {
        String signup = Global.makeServerCallJsonResponse(1, "userId=" + mail + "&password=" + password
                + "&age=0&sex=Male&defaultTimeZone=UTC&rolename=Indivitual");
        if (!"1".equals(new JSONObject(signup).getJSONObject("response").getString("loginstatus"))) {
            throw new AssertionError(signup);
        }
        JSONObject login = new JSONObject(Global.makeServerCallJsonResponse(0,
                "userId=" + mail + "&password=" + password + "&defaultTimeZone=UTC")).getJSONObject("response");
        MainActivity.sUserPID = login.getString("userPID");
        return login;
    }

    /** Only a test gives a paid plan: it writes it into the server's data and restarts it. */
    protected void setPlanOnServer(String pid, String plan) throws Exception {
        changeServerData(all -> all.getJSONObject("accounts").getJSONObject(pid).put("planType", plan));
    }

    /** The server's stored data as its file holds it. */
    protected JSONObject serverData() throws Exception {
        return new JSONObject(new String(Files.readAllBytes(new File(dataFolder, "data.json").toPath()),
                StandardCharsets.UTF_8));
    }

    /** A change to the server's stored data. */
    protected interface DataChange {
        void apply(JSONObject all) throws Exception;
    }

    /** Stops the server, changes its stored data and starts it again on its port; its sessions are forgotten. */
    protected void changeServerData(DataChange change) throws Exception {
        int port = server.getPort();
        server.stop();
        JSONObject all = serverData();
        change.apply(all);
        Files.write(new File(dataFolder, "data.json").toPath(), all.toString().getBytes(StandardCharsets.UTF_8));
        server = BackendServer.start(port, dataFolder);
    }
}
