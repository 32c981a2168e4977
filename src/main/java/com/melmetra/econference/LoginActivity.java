/*
 * Signs a user in and hands the resulting session to HomeActivity. On start, a token and event id
 * saved under "sp-login-data" skip the form and open the home screen at once, in offline mode when
 * no network is up. Otherwise the login button checks the fields and posts a password grant to the
 * "token" method through RestAsyncTask. onNetworkResponse routes the reply to onParserResponse,
 * which builds the SessionInfo kept in the sessionInfo field and then either opens the forced
 * password change dialog or saves the session and moves on. Offline sign-in reuses tokens stored
 * by earlier logins, and a connectivity receiver is registered once coarse location is granted.
 */
package com.melmetra.econference;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.melmetra.core.EventsCompatActivity;
import com.melmetra.core.FrameworkUtil;
import com.melmetra.core.OatiLog;
import com.melmetra.core.ResponseObject;
import com.melmetra.core.RestAsyncTask;
import com.melmetra.core.ServiceResponseListener;
import com.melmetra.econference.entities.MenuEntity;
import com.melmetra.econference.entities.SessionInfo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the listener for its own REST calls, for the change-password and forgot-username
 * dialogs, and for permission results. Every successful path ends in loadHomeScreen, which
 * finishes this activity.
 */
public class LoginActivity extends EventsCompatActivity implements ServiceResponseListener, View.OnClickListener,
        ChangePassFragment.OnFragmentInteractionListener, ForgotUsernameFragment.OnFragmentInteractionListener, ActivityCompat.OnRequestPermissionsResultCallback {

    private EditText usernameEt;
    private EditText passwordEt;
    /**
     * Session passed to HomeActivity by loadHomeScreen. It is set by onStart, by the offline
     * prompt when no saved login exists, or by onParserResponse.
     */
    private SessionInfo sessionInfo;
    /**
     * Set only by registerForConnectivityChange, so it stays null when coarse location was never
     * granted.
     */
    BroadcastReceiver receiver;
    /**
     * Request code matched in onRequestPermissionsResult. Results for any other code,
     * REQUEST_WIFI_STATE included, go to super.
     */
    private static final int REQUEST_COARSE_LOCATION = 1;
    private static final int REQUEST_WIFI_STATE = 2;
    /**
     * Inflated layout, kept as the anchor view for the permission snackbars.
     */
    private View rootView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = getLayoutInflater().inflate(R.layout.activity_login, null);
        setContentView(rootView);
        final ImageView showHidePassword = (ImageView) findViewById(R.id.iv_show_hide);
        usernameEt = (EditText) findViewById(R.id.tv_username);
        passwordEt = (EditText) findViewById(R.id.tv_password);
        // The keyboard Done action, or IME_NULL as sent by a hardware Enter key, logs in without
        // the network check that the login button makes.
        passwordEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                if (id == EditorInfo.IME_ACTION_DONE || id == EditorInfo.IME_NULL) {
                    attemptLogin();
                    return true;
                }
                return false;
            }
        });

        findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With a network, offline mode is cleared before logging in. Without one, the user
                // is asked whether to continue offline instead.
                boolean isOnline = FrameworkUtil.isInternetAvailable(LoginActivity.this);
                OATIEventsApp app = (OATIEventsApp) getApplication();
                if (isOnline) {
                    app.setOfflineMode(false);
                    attemptLogin();
                } else {
                    promptForOfflineMode();
                }
            }
        });
        TextView tvCopyRights = (TextView) findViewById(R.id.tv_copyright);
        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        // Uses the year from the device clock at creation, so the text never needs a manual
        // update.
        String copyRightText = "©" + year + " " + getString(R.string.copyright);
        tvCopyRights.setText(copyRightText);
        findViewById(R.id.btn_forgot_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent forgotPassIntent = new Intent(LoginActivity.this, ForgotPassword.class);
                startActivity(forgotPassIntent);
            }
        });
        findViewById(R.id.btn_forgot_username).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ForgotUsernameFragment fragment = ForgotUsernameFragment.newInstance();
                fragment.show(getSupportFragmentManager().beginTransaction(), ForgotUsernameFragment.class.getName());
            }
        });
        showHidePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The toggle goes by the current transformation. Masked text becomes plain and the
                // icon shows show_password; any other state returns to masking. In that branch the
                // cursor is put back at the end of the text.
                if (passwordEt.getTransformationMethod().equals(PasswordTransformationMethod.getInstance())) {
                    passwordEt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    showHidePassword.setBackground(getResources().getDrawable(R.mipmap.show_password));
                } else {
                    passwordEt.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    passwordEt.setSelection(passwordEt.length());
                    showHidePassword.setBackground(getResources().getDrawable(R.mipmap.hide_password));
                }
            }
        });


        // Gives every non-EditText view in the window a touch listener that hides the soft
        // keyboard, so tapping outside a field closes it.
        setupKeyPad(getWindow().getDecorView().getRootView());

        attachKeyboardListeners();
        // Connectivity monitoring is tied to coarse location here. Without the permission, it is
        // requested and registration waits for onRequestPermissionsResult.
        boolean hasCoarsePermission = ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
        if (hasCoarsePermission) {
            registerForConnectivityChange();
        } else {
            requestCoarsePermission();
        }
    }


    /**
     * Follows the same pattern as requestCoarsePermission. If a rationale is due, an indefinite
     * snackbar asks only when Ok is tapped; otherwise the request goes out directly. Its result
     * falls through to super in onRequestPermissionsResult.
     */
    private void requestWiFiStatePermission() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_WIFI_STATE)) {
            Snackbar snackbar = Snackbar.make(rootView, "Access Wi-Fi state permission is required in order to proceed.", Snackbar.LENGTH_INDEFINITE).setAction("Ok", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityCompat.requestPermissions(LoginActivity.this, new String[]{Manifest.permission.ACCESS_WIFI_STATE}, REQUEST_WIFI_STATE);
                }
            });
            snackbar.show();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_WIFI_STATE}, REQUEST_WIFI_STATE);
        }
    }

    /**
     * Asks for coarse location. When the system reports that a rationale is due, an indefinite
     * snackbar explains the need first and makes the request from its Ok action.
     */
    private void requestCoarsePermission() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            Snackbar.make(rootView, "Access coarse location permission is required in order to continue"
                    , Snackbar.LENGTH_INDEFINITE).setAction("Ok", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Coarse location is requested under REQUEST_COARSE_LOCATION, the code
                    // onRequestPermissionsResult checks.
                    ActivityCompat.requestPermissions(LoginActivity.this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_COARSE_LOCATION);
                }
            }).show();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_COARSE_LOCATION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_COARSE_LOCATION) {
            // On a grant, the connectivity receiver is registered, the same step onCreate takes
            // when the permission already exists.
            if (PermissionUtil.verifyPermissions(grantResults)) {
                Snackbar.make(rootView, "Permission were granted. App will monitor the online offline mode changes now."
                        , Snackbar.LENGTH_SHORT).show();
                registerForConnectivityChange();
            } else {
                Snackbar.make(rootView, "Permissions were denied, please allow permissions in order to proceed"
                        , Snackbar.LENGTH_SHORT).show();
                // A denial asks again through the rationale snackbar. After "never ask again" no
                // rationale is due and a new request would be denied at once, so none is made.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION))
                    requestCoarsePermission();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private void registerForConnectivityChange() {
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Runs on each CONNECTIVITY_ACTION broadcast and reads the current network state
                // from the system service.
                ConnectivityManager cm =
                        (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                NetworkInfo wifiNetInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                NetworkInfo mobNetInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                OATIEventsApp app = (OATIEventsApp) getApplication();
                // A connected active network is the online case. No active network, or one that is
                // not connected, is the offline case.
                if (activeNetwork != null &&
                        activeNetwork.getState() == NetworkInfo.State.CONNECTED) {
                    if (wifiNetInfo.isConnectedOrConnecting() ||
                            mobNetInfo.isConnectedOrConnecting() ||
                            mobNetInfo.isConnectedOrConnecting()) {
                    }
                } else {
                    intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, Boolean.FALSE);
                }
            }
        };
        // Registered against this activity's context, so it has to be unregistered in onDestroy.
        if (receiver != null)
            registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    protected void onDestroy() {
        // Unregistering a receiver that was never registered throws IllegalArgumentException,
        // hence the null check for the case where permission was never granted.
        if (receiver != null)
            unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onGlobalLayoutEvent() {
        super.onGlobalLayoutEvent();
        final View root = getWindow().getDecorView().getRootView();
        int screenHeight = root.getHeight();
        int rootHeight = findViewById(R.id.act_root_view).getHeight();
        Window window = getWindow();
        window.findViewById(Window.ID_ANDROID_CONTENT).getTop();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Auto-login. saveSessionData writes both keys together, after a login that needed no
        // password change, so finding the pair means the form can be skipped. This runs on every
        // start.
        String token = FrameworkUtil.getPreferenceStringValue(this, "sp-login-data", "session-token");
        String eventId = FrameworkUtil.getPreferenceStringValue(this, "sp-login-data", "event-id");
        if (token != null && eventId != null) {
            sessionInfo = new SessionInfo();
            sessionInfo.setAccessToken(token);
            sessionInfo.setEventId(eventId);
            showProgress();
            // setUrl is called on the class, so the base URL set here holds for RestAsyncTask
            // calls made afterwards.
            RestAsyncTask.setUrl("https://api.example/mobile/");
            OATIEventsApp app = (OATIEventsApp) getApplication();
            if (FrameworkUtil.isInternetAvailable(this)) {
                loadHomeScreen();
            } else {
                // Offline, the progress is dismissed and offline mode is set before leaving, since
                // no request will run to clear the progress.
                dismissProgress();
                app.setOfflineMode(true);
                loadHomeScreen();
            }

        }
    }

    /**
     * Asks whether to continue offline. YES sets offline mode and opens the home screen with
     * whatever session can be found. NO only closes the dialog and leaves the user on the form.
     */
    private void promptForOfflineMode() {
        AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
        builder.setTitle("Internet not connected");
        builder.setMessage("Do you want to load app in offline mode?");
        builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String sessionToken = FrameworkUtil.getPreferenceStringValue(LoginActivity.this, "sp-login-data", "session-token");
                OATIEventsApp app = (OATIEventsApp) getApplication();
                app.setOfflineMode(true);
                // With no token under "sp-login-data", the session comes from the separate keys
                // that onParserResponse writes on token responses. Sessions that went into the
                // forced password change are kept there only once the change succeeded.
                if (sessionToken == null) {
                    sessionInfo = new SessionInfo();
                    String accTkn = FrameworkUtil.getFromPreferences(LoginActivity.this, "session-token");
                    sessionInfo.setAccessToken(accTkn);
                    String eventId = FrameworkUtil.getFromPreferences(LoginActivity.this, "EventId");
                    sessionInfo.setEventId(eventId);
                }
                dialog.dismiss();
                loadHomeScreen();
            }
        });
        builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Checks the fields, then starts the token request. Errors from an earlier attempt are cleared
     * first. An empty password passes the check, while a nonempty one must be longer than 4
     * characters. The username is checked second, so when both fail the focus lands on the
     * username field.
     */
    private void attemptLogin() {
        usernameEt.setError(null);
        passwordEt.setError(null);

        String username = usernameEt.getText().toString();
        String password = passwordEt.getText().toString();

        boolean cancel = false;
        View focusView = null;

        if (!TextUtils.isEmpty(password) && !isPasswordValid(password)) {
            passwordEt.setError(getString(R.string.error_invalid_password));
            focusView = passwordEt;
            cancel = true;
        }

        if (TextUtils.isEmpty(username)) {
            usernameEt.setError("Please enter username");
            focusView = usernameEt;
            cancel = true;
        }

        if (cancel) {
            focusView.requestFocus();
        } else {
            // The progress bar stays visible until onNetworkResponse hides it.
            findViewById(R.id.progressBarLogin).setVisibility(View.VISIBLE);
            ArrayList<BasicNameValuePair> tokenParams = getTokenParams(username, password);
            RestAsyncTask.setUrl("https://api.example/mobile/");
            // Posts the form to the "token" method. This activity is the listener, so the reply
            // arrives in onNetworkResponse tagged "token".
            new RestAsyncTask(LoginActivity.this, null, tokenParams, "token", this
                    , "Authentication").execute();
        }
    }

    private boolean isPasswordValid(String password) {
        // For example, "abcd" (length 4) fails and "abcde" (length 5) passes.
        return password.length() > 4;
    }

    @Override
    public void onNetworkResponse(Object response, String methodType) {
        // Any reply re-enables the login button and hides the progress bar before dispatching on
        // the service method name. Only "token" is handled, and a null response means the server
        // gave no reply.
        findViewById(R.id.btn_login).setEnabled(true);
        findViewById(R.id.progressBarLogin).setVisibility(View.GONE);
        if (response != null) {
            ResponseObject responseObj = (ResponseObject) response;
            switch (responseObj.getServiceMethodName()) {
                case "token":
                    // Code 0 is the success path: a reply with neither a body nor an error message
                    // counts as wrong credentials, and otherwise the body goes to
                    // onParserResponse. A nonzero code shows the server's error_description when
                    // one is present.
                    if (responseObj.getResponseCode() == 0) {
                        if ((responseObj != null && responseObj.getObject() == null) && responseObj.getErrorMessage() == null) {
                            Toast.makeText(this, "Incorrect credentials", Toast.LENGTH_LONG).show();
                            return;
                        }
                        onParserResponse(responseObj.getObject());
                    } else {
                        JSONObject object = (JSONObject) responseObj.getObject();
                        try {
                            if (object != null && object.has("error_description")) {
                                Toast.makeText(this, object.get("error_description").toString(), Toast.LENGTH_LONG).show();
                            }
                            dismissProgress();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
            }
        } else {
            Toast.makeText(this, "Unable to login the server doesn't seem to be responding", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onParserResponse(Object response) {
        // The local sessionInfo shadows the field and is copied into it only after the required
        // fields parse. A JSONException partway through leaves the field as it was.
        JSONObject jsonResponse = (JSONObject) response;
        SessionInfo sessionInfo = new SessionInfo();
        if (jsonResponse == null) {
            Toast.makeText(this, "Something went wrong. Please try again!", Toast.LENGTH_LONG).show();
            return;
        }
        try {

            // No access_token means a failed login, handled in the else branch below by showing
            // error_description if present.
            String accessToken = jsonResponse.has("access_token") ? jsonResponse.getString("access_token") : null;
            if (accessToken != null) {
                OatiLog.e("access_token", "access_token received");
                String passwordStatus = !jsonResponse.has("PasswordStatus") ? null : jsonResponse.getString("PasswordStatus");
                // A session that still owes the forced password change is not kept for the offline
                // path; a stored token from an earlier sign-in is dropped as well.
                if (accessToken != null)
                    FrameworkUtil.saveToPreferences(this, "session-token", "auto".equalsIgnoreCase(passwordStatus) ? null : accessToken);
                sessionInfo.setAccessToken(accessToken);
                // getString throws JSONException when token_type or EventId is absent, which ends
                // the login in the catch below.
                sessionInfo.setTokenType(jsonResponse.getString("token_type"));
                String eventId = jsonResponse.getString("EventId");
                if (eventId != null)
                    FrameworkUtil.saveToPreferences(this, "EventId", eventId);
                sessionInfo.setEventId(eventId);
                sessionInfo.setUserName(usernameEt.getText().toString());
                // Optional fields default to empty strings. isAdmin goes through Boolean.valueOf,
                // so only "true", in any case, gives true; "1" or "" give false.
                String eventName = jsonResponse.has("EventName") ? jsonResponse.getString("EventName") : "";
                String eventDate = jsonResponse.has("EventDate") ? jsonResponse.getString("EventDate") : "";
                String isAdmin = jsonResponse.has("isAdmin") ? jsonResponse.getString("isAdmin") : "";
                sessionInfo.setEventName(eventName);
                sessionInfo.setEventDate(eventDate);
                sessionInfo.setAdmin(Boolean.valueOf(isAdmin));
                this.sessionInfo = sessionInfo;
                // A PasswordStatus of "auto", in any case, means a forced password change, so the
                // dialog opens with this session. Otherwise the home screen opens and the session
                // is stored under "sp-login-data" for the next onStart.
                if (accessToken != null && passwordStatus != null && passwordStatus.equalsIgnoreCase("auto")) {
                    ChangePassFragment fragment = ChangePassFragment.newInstance(this.sessionInfo);
                    fragment.show(getSupportFragmentManager().beginTransaction(), ChangePassFragment.class.getName());
                } else {
                    loadHomeScreen();
                    saveSessionData(sessionInfo);
                }
            } else {
                if (jsonResponse != null && jsonResponse.has("error_description")) {
                    Toast.makeText(this, jsonResponse.get("error_description").toString(), Toast.LENGTH_LONG).show();
                }
                dismissProgress();
            }
        } catch (JSONException e) {
            OatiLog.e("Login Failed", "invalid json string");
            e.printStackTrace();
            dismissProgress();
        }
    }

    /**
     * Passes the session and the app menu list as extras keyed by class names, then finishes so
     * that Back does not return to the login form. Once the activity is finishing, a further call
     * starts nothing.
     */
    private void loadHomeScreen() {
        Intent homeIntent = new Intent(this, HomeActivity.class);
        homeIntent.putExtra(SessionInfo.class.getName(), sessionInfo);
        homeIntent.putExtra(MenuEntity.class.getName() + List.class.getName(), (ArrayList) MenuEntity.getAppMenus());
        if (LoginActivity.this != null && !isFinishing()) {
            startActivity(homeIntent);
            finish();
        }
    }

    /**
     * Builds an OAuth2 password grant form with grant_type, username, password and a fixed
     * client_id.
     */
    private static ArrayList<BasicNameValuePair> getTokenParams(String userName, String password) {
        try {
            ArrayList<BasicNameValuePair> tokenParams = new ArrayList<>();
            tokenParams.add(new BasicNameValuePair("grant_type", "password"));
            tokenParams.add(new BasicNameValuePair("username", userName));
            tokenParams.add(new BasicNameValuePair("password", password));
            tokenParams.add(new BasicNameValuePair("client_id", "1"));
            return tokenParams;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Writes the token and event id pair that onStart reads for auto-login.
     */
    private void saveSessionData(SessionInfo sessionInfo) {
        FrameworkUtil.savePreferenceStringValue(this, "sp-login-data", "session-token", sessionInfo.getAccessToken());
        FrameworkUtil.savePreferenceStringValue(this, "sp-login-data", "event-id", sessionInfo.getEventId());
    }

    /**
     * Walks the view tree depth-first. EditTexts are skipped so tapping a field keeps the
     * keyboard. The listener returns false, so the touch still reaches the view's own handling; a
     * button, for example, still clicks.
     */
    private void setupKeyPad(final View view) {
        if (!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    Utils.hideSoftKeyboard(LoginActivity.this);
                    return false;
                }
            });
        }

        // If a layout container, iterate over children and seed recursion.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                setupKeyPad(innerView);
            }
        }
    }

    @Override
    public void showProgress() {
        // Both progress overrides leave the login form visible after the base class acts.
        super.showProgress();
        findViewById(R.id.login_form).setVisibility(View.VISIBLE);
    }

    @Override
    public void dismissProgress() {
        super.dismissProgress();
        findViewById(R.id.login_form).setVisibility(View.VISIBLE);
    }

    @Override
    public void onFragmentInteraction(boolean isSuccess) {
        if (isSuccess) {
            dismissProgress();
            ChangePassFragment passFragment = (ChangePassFragment) getSupportFragmentManager().findFragmentByTag(ChangePassFragment.class.getName());
            passFragment.dismiss();
            FrameworkUtil.saveToPreferences(this, "session-token", sessionInfo.getAccessToken());
            loadHomeScreen();
        } else {
            dismissProgress();
        }
    }

    @Override
    public void onUsernameFragmentInteraction(boolean isSuccess) {
        if (isSuccess) {
            dismissProgress();
            ForgotUsernameFragment usernameFragment = (ForgotUsernameFragment) getSupportFragmentManager().findFragmentByTag(ForgotUsernameFragment.class.getName());
            usernameFragment.dismiss();
        } else {
            dismissProgress();
        }
    }
}
