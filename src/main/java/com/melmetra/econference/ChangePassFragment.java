/*
 * Runs a password-change dialog. It checks locally that the new password and its confirmation
 * match, then sends old, new and confirmation values with the session's access token through
 * RestAsyncTask. The reply comes back to onNetworkResponse, which shows a toast and passes a
 * success flag to the host. The SessionInfo travels in the arguments bundle: newInstance writes it
 * and onCreate reads it. The host must implement OnFragmentInteractionListener, which onAttach
 * enforces, and onDetach drops it.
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
import com.melmetra.econference.entities.SessionInfo;
import com.melmetra.econference.parser.JsonConstants;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Forced password change, shown by LoginActivity when the token answer says PasswordStatus "auto".
 * Sends the change with the just-issued token and reports the outcome to the host.
 */
public class ChangePassFragment extends BaseDialogFragment implements ServiceResponseListener {

    /**
     * Read from the arguments in onCreate; changePassword dereferences it, so the fragment has to
     * be created through newInstance.
     */
    private SessionInfo sessionInfo;
    private OnFragmentInteractionListener mListener;
    private EditText oldPassEt;
    private EditText newPassEt;
    private EditText confirmPassEt;

    public ChangePassFragment() {
        // Required empty public constructor
    }

    public static ChangePassFragment newInstance(SessionInfo sessionInfo) {
        ChangePassFragment fragment = new ChangePassFragment();
        Bundle args = new Bundle();
        // The class name is the bundle key, and onCreate reads it back with the same key;
        // arguments survive the fragment being recreated by the system.
        args.putSerializable(SessionInfo.class.getName(), sessionInfo);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            sessionInfo = (SessionInfo) getArguments().getSerializable(SessionInfo.class.getName());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_change_pass, container, false);
        if (getDialog() != null) {
            getDialog().setTitle("Change Password");
        }
        oldPassEt = (EditText) v.findViewById(R.id.et_old_password);
        newPassEt = (EditText) v.findViewById(R.id.et_new_password);
        confirmPassEt = (EditText) v.findViewById(R.id.et_confirm_password);
        v.findViewById(R.id.btn_change_pass).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changePassword();
            }
        });
        return v;
    }

    /**
     * Only new versus confirmation is compared here. Two empty strings are equal and pass on to
     * the server. For example, "abc" against "abd" marks the confirmation field and returns
     * without a request.
     */
    private void changePassword() {
        String newPass = newPassEt.getText().toString();
        if (!newPass.equals(confirmPassEt.getText().toString())) {
            confirmPassEt.setError("Passwords do not match");
            confirmPassEt.requestFocus();
            return;
        }
        ArrayList<BasicNameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("OldPassword", oldPassEt.getText().toString()));
        params.add(new BasicNameValuePair("NewPassword", newPass));
        params.add(new BasicNameValuePair("ConfirmPassword", confirmPassEt.getText().toString()));
        // Shown before the request starts; onNetworkResponse dismisses it as its first step.
        showIndeterminateProgress(null);
        // The base URL is the one LoginActivity set for the token request just before.
        new RestAsyncTask(getActivity(), sessionInfo.getAccessToken(), params, JsonConstants.FN_CHANGE_PASS, this,
                "Change Password").execute();
    }

    @Override
    public void onNetworkResponse(Object response, String serviceMethodName) {
        // Dismissed before the detach check, so every reply, even one arriving late, removes the
        // indicator.
        dismissIndeterminateProgress(null);
        if (getActivity() == null) {
            return;
        }
        JSONObject json = response == null ? null : (JSONObject) ((ResponseObject) response).getObject();
        JSONObject result = json == null ? null : json.optJSONObject("Result");
        // A missing ResultCode reads as -1, so only an explicit 0 counts as success.
        boolean isSuccess = result != null && result.optInt("ResultCode", -1) == 0;
        // For example, {"Result":{"ResultCode":0,"ResultDescription":"Done"}} toasts "Done" and
        // reports true. A body with only "Message" toasts that text and reports false. A null
        // response toasts the not-responding text.
        String message = result != null ? result.optString("ResultDescription")
                : json != null ? json.optString("Message", "Unable to change the password")
                : "Unable to change the password, the server doesn't seem to be responding";
        Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
        // Null after onDetach, in which case the outcome is only toasted.
        if (mListener != null) {
            mListener.onFragmentInteraction(isSuccess);
        }
    }

    @Override
    public void onParserResponse(Object response) {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host without the interface fails here at attach time, not later when a reply arrives.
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
        void onFragmentInteraction(boolean isSuccess);
    }
}
