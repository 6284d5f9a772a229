package com.melleria.numr.scanreceipt;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONObject;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Pattern;

/**
 * Second step of the e-mail sign-up. SignupActivity has checked the e-mail and the password and
 * passes them ("userEamil", "userPassword") with the name the user typed ("username"). Here the
 * user picks the kind of account (individual, business owner, employee of a business owner, or
 * accountant); the account is then created with call 1 (createUser), the params built as
 * SignupActivity builds them with the chosen rolename. On success the login is saved and
 * MainActivity opens, which signs in with it; on failure the server's message is shown.
 */
public class SignupRoleChooser extends AppCompatActivity {

    /** The rolename values sent with call 1; "Indivitual" is the spelling the app always sends. */
    static final String ROLE_INDIVIDUAL = "Indivitual";
    static final String ROLE_BUSINESS_OWNER = "BusinessOwner";
    static final String ROLE_EMPLOYEE = "Employee";
    static final String ROLE_ACCOUNTANT = "Accountant";

    private static final Pattern EMAIL = Pattern.compile(
            "^[a-zA-Z0-9_\\+-]+(\\.[a-zA-Z0-9_\\+-]+)*@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)*\\.([a-zA-Z]{2,4})$");

    String userEmail = "";
    String userPassword = "";
    String userName = "";

    RadioGroup roleGroup;
    EditText ownerEmail;
    Button signUpButton;
    ProgressBar progressBar;
    TextView messageView;
    SignUpTask signUpTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup_role_chooser);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            userEmail = valueOf(extras.getString("userEamil")).trim().toLowerCase(Locale.US);
            userPassword = valueOf(extras.getString("userPassword"));
            userName = valueOf(extras.getString("username")).trim();
        }

        TextView hello = (TextView) findViewById(R.id.role_hello);
        if (userName.equals("")) {
            hello.setText(R.string.role_title);
        } else {
            hello.setText(getString(R.string.role_hello, userName));
        }
        ((TextView) findViewById(R.id.role_email)).setText(getString(R.string.role_for_email, userEmail));

        roleGroup = (RadioGroup) findViewById(R.id.role_group);
        ownerEmail = (EditText) findViewById(R.id.role_owner_email);
        signUpButton = (Button) findViewById(R.id.role_sign_up);
        progressBar = (ProgressBar) findViewById(R.id.role_progress);
        messageView = (TextView) findViewById(R.id.role_message);

        // The tab picked on the sign-up screen's plans ("PERSONAL", "BUSINESS", "ACCOUNTANT").
        String category = valueOf(SignupActivity.catagory).toUpperCase(Locale.US);
        if (category.contains("ACCOUNTANT")) {
            roleGroup.check(R.id.role_accountant);
        } else if (category.contains("BUSINESS")) {
            roleGroup.check(R.id.role_business_owner);
        } else {
            roleGroup.check(R.id.role_individual);
        }
        showOwnerField();
        roleGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                showOwnerField();
                messageView.setVisibility(View.GONE);
            }
        });

        signUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signUp();
            }
        });
        findViewById(R.id.role_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private static String valueOf(String s) {
        return s == null ? "" : s;
    }

    /** An employee names the business owner whose team the account joins. */
    void showOwnerField() {
        ownerEmail.setVisibility(roleGroup.getCheckedRadioButtonId() == R.id.role_employee
                ? View.VISIBLE : View.GONE);
    }

    /** The rolename of the checked choice. */
    String selectedRole() {
        int id = roleGroup.getCheckedRadioButtonId();
        if (id == R.id.role_business_owner) {
            return ROLE_BUSINESS_OWNER;
        }
        if (id == R.id.role_employee) {
            return ROLE_EMPLOYEE;
        }
        if (id == R.id.role_accountant) {
            return ROLE_ACCOUNTANT;
        }
        return ROLE_INDIVIDUAL;
    }

    /** The call-1 params, as SignupActivity builds them, with the chosen rolename and the name. */
    String buildParams(String role, String owner) {
        SimpleDateFormat sdf = new SimpleDateFormat("Z", Locale.US);
        sdf.format(new Date(System.currentTimeMillis()));
        TimeZone timeZone = sdf.getTimeZone();
        String tmzone = timeZone.getID();
        String params = "userId=" + URLEncoder.encode(userEmail) + "&password=" + URLEncoder.encode(userPassword) + "&age=0"
                + "&sex=Male" + "&defaultTimeZone=" + URLEncoder.encode(tmzone) + "&rolename=" + role
                + "&firstName=" + URLEncoder.encode(userName);
        if (owner != null && !owner.equals("")) {
            params = params + "&ownerId=" + URLEncoder.encode(owner);
        }
        return params;
    }

    void signUp() {
        if (signUpTask != null) {
            return;
        }
        messageView.setVisibility(View.GONE);
        if (userEmail.equals("") || userPassword.equals("")) {
            // nothing to sign up with: back to the form that asks for them
            onBackPressed();
            return;
        }
        String role = selectedRole();
        String owner = "";
        if (role.equals(ROLE_EMPLOYEE)) {
            owner = ownerEmail.getText().toString().trim().toLowerCase(Locale.US);
            if (!EMAIL.matcher(owner).matches()) {
                ownerEmail.setBackgroundResource(R.drawable.textfield_activated_holo_light_red);
                showMessage(getString(R.string.role_owner_email_needed));
                return;
            }
            ownerEmail.setBackgroundResource(R.drawable.textfield_activated_holo_light);
        }
        if (Global.dc == null) {
            Global.dc = new ConnectionDetector(getApplicationContext());
        }
        if (!Global.dc.isConnectingToInternet()) {
            Toast.makeText(SignupRoleChooser.this, R.string.role_no_internet, Toast.LENGTH_LONG).show();
            return;
        }
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null && getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        signUpTask = new SignUpTask();
        signUpTask.execute(buildParams(role, owner));
    }

    void showMessage(String message) {
        messageView.setText(message);
        messageView.setVisibility(View.VISIBLE);
    }

    /**
     * The new account becomes the saved login (as the trial and Google sign-ups do), so
     * MainActivity signs in with it at once.
     */
    void signedUp(String message) {
        Toast.makeText(SignupRoleChooser.this, message, Toast.LENGTH_SHORT).show();
        SignupActivity.issignupsuccess = true;

        SharedPreferences settings = getSharedPreferences("Settings", MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("username", userEmail);
        editor.putString("password", userPassword);
        editor.putString("usernamecopy", userEmail);
        editor.putString("passwordcopy", userPassword);
        editor.putBoolean("isTrialAccount", false);
        editor.putBoolean("isSocialLogin", false);
        editor.putString("nosignupuserDate", "");
        editor.putInt("appOpenCount", 0);
        editor.putBoolean("isTour", true);
        editor.commit();

        // the automatic sign-in is skipped after a failed one; this login is new
        MainActivity.isServerCallfailed = false;

        Intent intent = new Intent(SignupRoleChooser.this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    public void onBackPressed() {
        if (signUpTask != null) {
            return;
        }
        Intent intent = new Intent(SignupRoleChooser.this, SignupActivity.class);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    /** Call 1; the answer is {"response":{"loginstatus":"1"|"0","message":..}}. */
    class SignUpTask extends AsyncTask<String, Void, String[]> {

        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
            signUpButton.setEnabled(false);
            roleGroup.setEnabled(false);
        }

        @Override
        protected String[] doInBackground(String... params) {
            String status = "0";
            String message = "";
            String response = "";
            try {
                response = Global.makeServerCallJsonResponse(1, params[0]);
                JSONObject json = new JSONObject(response).getJSONObject("response");
                status = json.optString("loginstatus", "0").trim();
                message = json.optString("message", "");
            } catch (Exception e) {
                e.printStackTrace();
                // "Unauthorized", "Not Found" or a short text; never a whole error page
                message = response == null || response.length() > 200 || response.trim().startsWith("<")
                        ? "" : response.trim();
            }
            return new String[]{status, message};
        }

        @Override
        protected void onPostExecute(String[] result) {
            signUpTask = null;
            if (isFinishing()) {
                return;
            }
            progressBar.setVisibility(View.GONE);
            signUpButton.setEnabled(true);
            roleGroup.setEnabled(true);
            String message = result[1];
            if (result[0].equals("1")) {
                signedUp(message.equals("") ? getString(R.string.role_signed_up) : message);
            } else {
                showMessage(message.equals("") ? getString(R.string.role_failed) : message);
            }
        }
    }
}
