/*
 * Forgot-password screen. The button sets the shared RestAsyncTask base URL and sends the typed
 * username with no token. onNetworkResponse toasts the server's ResultDescription, or a fallback
 * when there is no Result object. It closes the activity only when ResultCode is 0, so on failure
 * the user can edit the name and try again.
 */
package com.melmetra.econference;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.melmetra.core.EventsCompatActivity;
import com.melmetra.core.ResponseObject;
import com.melmetra.core.RestAsyncTask;
import com.melmetra.core.ServiceResponseListener;
import com.melmetra.econference.parser.JsonConstants;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Started from the login screen: asks for the username and has the server mail a temporary
 * password. On success it returns to the login screen.
 */
public class ForgotPassword extends EventsCompatActivity implements ServiceResponseListener {

    private EditText usernameEt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        setTitle("Forgot Password");
        usernameEt = (EditText) findViewById(R.id.et_forgot_username);
        findViewById(R.id.btn_reset_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ArrayList<BasicNameValuePair> params = new ArrayList<>();
                // The username goes as typed, including empty; any check is left to the server.
                params.add(new BasicNameValuePair("UserName", usernameEt.getText().toString()));
                // Dismissed first thing in onNetworkResponse, whatever the outcome.
                showProgress();
                // Called before sign-in, so the base URL is set here and no token is sent.
                RestAsyncTask.setUrl("https://api.example/mobile/");
                new RestAsyncTask(ForgotPassword.this, null, params, JsonConstants.FN_FORGOT_PASSWORD,
                        ForgotPassword.this, "Forgot Password").execute();
            }
        });
    }

    @Override
    public void onNetworkResponse(Object response, String serviceMethodName) {
        dismissProgress();
        // A null response (no reply) leads to the fallback message and keeps the screen open.
        JSONObject json = response == null ? null : (JSONObject) ((ResponseObject) response).getObject();
        JSONObject result = json == null ? null : json.optJSONObject("Result");
        String message = result != null ? result.optString("ResultDescription")
                : "Unable to reach the server, please try again";
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        // A missing ResultCode reads as -1. For example, ResultCode 1 toasts the description but
        // keeps the screen, and 0 returns to login.
        if (result != null && result.optInt("ResultCode", -1) == 0) {
            finish();
        }
    }

    @Override
    public void onParserResponse(Object response) {

    }
}
