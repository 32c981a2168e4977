/*
 * Runs a forgot-username dialog. It sends the typed e-mail address, with no token, after setting
 * the shared base URL itself. The reply is handled like the password dialogs: toast
 * ResultDescription or a fallback, and report success to the host. Success needs a Result object
 * whose ResultCode is 0. onAttach enforces that the host implements the nested listener, and
 * onDetach clears it, so a late reply reaches no host.
 */
package com.melmetra.econference;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.melmetra.core.BaseDialogFragment;
import com.melmetra.core.ResponseObject;
import com.melmetra.core.RestAsyncTask;
import com.melmetra.core.ServiceResponseListener;
import com.melmetra.econference.parser.JsonConstants;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Asks for the account's e-mail address and has the server send the username to it. Runs before
 * sign-in, so the request carries no token.
 */
public class ForgotUsernameFragment extends BaseDialogFragment implements ServiceResponseListener {

    /**
     * Set in onAttach and cleared in onDetach; the callback is skipped while it is null.
     */
    private OnFragmentInteractionListener mListener;
    private EditText emailEt;

    public ForgotUsernameFragment() {
        // Required empty public constructor
    }

    public static ForgotUsernameFragment newInstance() {
        // Needs no arguments, because the request uses only the typed e-mail address.
        return new ForgotUsernameFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_forgot_username, container, false);
        if (getDialog() != null) {
            getDialog().setTitle("Forgot Username");
        }
        emailEt = (EditText) v.findViewById(R.id.et_email);
        v.findViewById(R.id.btn_send_username).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ArrayList<BasicNameValuePair> params = new ArrayList<>();
                // Sent as typed with no local format check; an empty field is sent as an empty
                // value.
                params.add(new BasicNameValuePair("Email", emailEt.getText().toString()));
                // Dismissed at the start of onNetworkResponse.
                showIndeterminateProgress(null);
                // LoginActivity sets the base URL only when signing in, which has not happened yet.
                RestAsyncTask.setUrl("https://api.example/mobile/");
                new RestAsyncTask(getActivity(), null, params, JsonConstants.FN_FORGOT_USERNAME,
                        ForgotUsernameFragment.this, "Forgot Username").execute();
            }
        });
        return v;
    }

    @Override
    public void onNetworkResponse(Object response, String serviceMethodName) {
        // Dismissed before the detach check, so the indicator goes away on every path.
        dismissIndeterminateProgress(null);
        // A reply can arrive after the dialog is gone; with no activity there is no context for
        // the toast, so it is dropped.
        if (getActivity() == null) {
            return;
        }
        JSONObject json = response == null ? null : (JSONObject) ((ResponseObject) response).getObject();
        JSONObject result = json == null ? null : json.optJSONObject("Result");
        // A missing ResultCode reads as -1, so only 0 counts as success.
        boolean isSuccess = result != null && result.optInt("ResultCode", -1) == 0;
        String message = result != null ? result.optString("ResultDescription")
                : "Unable to reach the server, please try again";
        Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
        if (mListener != null) {
            mListener.onUsernameFragmentInteraction(isSuccess);
        }
    }

    @Override
    public void onParserResponse(Object response) {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        /**
         * The name differs from ChangePassFragment's onFragmentInteraction, so one host can
         * implement both listeners without the callbacks clashing.
         */
        void onUsernameFragmentInteraction(boolean isSuccess);
    }
}
