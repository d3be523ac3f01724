/*
 * Shows the email-and-password sign-in screen inside the SDK's container activity, checks the
 * typed values locally, and posts them to /gump/login.do. onCreateView binds the views and
 * prefills the username, and onActivityCreated sets the container's header and wires the buttons.
 * The login button leads to validateAndLogin, which calls performLogin only when every local check
 * passes. On a success response the credentials are saved to GumpPreference, GumpSDK.userId is
 * set, and the activity finishes with a RESULT_OK intent carrying userId, accountType and
 * sessionKey; other codes show a toast and leave the screen open.
 */
package com.lormebex.sdk.signin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.lormebex.sdk.ContainerActivity;
import com.lormebex.sdk.GumpPreference;
import com.lormebex.sdk.GumpSDK;
import com.lormebex.sdk.RequestTask;
import com.lormebex.sdk.bean.User;
import com.lormebex.sdk.json.JsonData;
import com.lormebex.sdk.net.http.ApiResponse;
import com.lormebex.sdk.net.http.RequestBuilder;
import com.lormebex.sdk.parser.ResponseParser;
import com.lormebex.sdk.ui.base.BaseFragment;
import com.lormebex.sdk.util.CommonUtil;
import com.lormebex.sdk.util.ResourceUtil;

public class LoginFragment extends BaseFragment {

	private EditText usernameInput;
	private EditText passwordInput;
	private Button loginButton;
	private Button signUpButton;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Layout and view ids are resolved by name through ResourceUtil rather than R constants,
		// so each name used here must exist as a resource.
		View view = inflater.inflate(ResourceUtil.getLayoutId(this.getActivity(), "fragment_login"), container, false);

		signUpButton = view.findViewById(ResourceUtil.getId(this.getActivity(), "sign_up"));
		loginButton = view.findViewById(ResourceUtil.getId(this.getActivity(), "login"));
		
		usernameInput = view.findViewById(ResourceUtil.getId(this.getActivity(), "username"));
		passwordInput = view.findViewById(ResourceUtil.getId(this.getActivity(), "password"));
		
		Bundle bundle = this.getArguments();
		if(bundle != null){ //prefill the username if one was passed in
			String username = bundle.getString("username");
			if(!TextUtils.isEmpty(username)){
				usernameInput.setText(username);
            }
		}
		
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// The cast assumes the host is a ContainerActivity; any other host throws
		// ClassCastException here. The header is set for a sub-page: back shown, logo and menu
		// hidden.
		ContainerActivity activity = (ContainerActivity) this.getActivity();
		activity.setBackVisibility(View.VISIBLE);
		activity.setLogoVisibility(View.INVISIBLE);
		activity.setMenuVisibility(View.INVISIBLE);
		activity.setTitleText(ResourceUtil.getString(getActivity(), "login"));

		signUpButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Replacing the container with SignUpFragment under the back-stack name "login"
				// lets the back button return to this screen.
				LoginFragment.this.getFragmentManager().beginTransaction().addToBackStack("login")
				.replace(ResourceUtil.getId(LoginFragment.this.getActivity(), "container"), new SignUpFragment())
				.commit();
			}
		});
		
		loginButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				LoginFragment.this.validateAndLogin();
			}
		});
		
		setPageName(getClass().getName());
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * validate the entered account information
	 * 
	 * 1.username: length>=4 and a valid email
	 * 2.password: 6<=length<=20
	 */
	private void validateAndLogin(){
		// Checks run in a fixed order and stop at the first failure, each with its own toast:
		// username length, then CommonUtil.isValidEmail, then password length. For example "abc"
		// fails the first check whatever the password, while an accepted email with the
		// five-character password "12345" gets illegal_pwd_tip.
		String username = usernameInput.getText().toString();
		String password = passwordInput.getText().toString();
		if (!TextUtils.isEmpty(username) && username.length() >= 4) {
			
			if(!CommonUtil.isValidEmail(username)) {
				Toast.makeText(this.getActivity(), ResourceUtil.getString(this.getActivity(), "invalid_email"), Toast.LENGTH_SHORT).show();
			}else {
				if(!TextUtils.isEmpty(password) && password.length()>=6 && password.length()<=20) {
					// Platform id 1 is passed here, and on success it is what performLogin saves
					// as the login type.
					performLogin(1, username, password);
				}else {
					Toast.makeText(this.getActivity(), ResourceUtil.getString(getActivity(), "illegal_pwd_tip"), Toast.LENGTH_SHORT).show();
				}
			}
			
		}else {
			Toast.makeText(this.getActivity(), ResourceUtil.getString(getActivity(), "illegal_uname_tip"), Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * sign in at the server with a gump account
	 * @param platformId account type
	 * @param username
	 * @param password
	 */
	private void performLogin(final int platformId, final String username, final String password){
		// The tag "login" must match the dismissLoading call in handleResponse so that the same
		// indicator is closed.
		showLoading("login"); //show loading...
		(new RequestTask(this.getActivity()) {

			protected ApiResponse sendRequest(Void... params) {
				RequestBuilder builder = RequestBuilder.with(LoginFragment.this.getActivity());
				
				// The username is sent under the field "email" and the password under "passwd",
				// together with the device id and the app credentials held in GumpSDK.
				builder = builder.path("/gump/login.do").param("deviceId", CommonUtil.getDeviceId(LoginFragment.this.getActivity()))
								 .param("appId",GumpSDK.appId)
								 .param("appkey",GumpSDK.appKey)
								 .param("email", username)
								 .param("passwd",password)
								 .param("platformId", platformId);
				return builder.execute();
			}

			protected void handleResponse(ApiResponse response) {
				super.onPostExecute(response);
				LoginFragment.this.dismissLoading("login"); //dismiss dialog on every answer
				// A null response, or a response without data, only dismisses the loading
				// indicator; no toast is shown and the screen stays open.
				if (response != null) {
					Log.d("LoginFragment", "response received");

					JsonData res = response.getData();
					if (res != null) {
						int resCode = res.getInt("code");
					
						// Only code 100000 counts as success; even then, if
						// ResponseParser.parseUser returns null, nothing further happens.
						if(resCode == 100000) {
							User user = ResponseParser.parseUser(res);
							if(user != null) {
								// SignChoiceFragment.gumpLogin later reads the stored username and
								// password back for its automatic sign-in.
								GumpPreference.getInstance(LoginFragment.this.getActivity()).setLoginType(platformId); //account type
								GumpPreference.getInstance(LoginFragment.this.getActivity()).setUserName(username); //username
								GumpPreference.getInstance(LoginFragment.this.getActivity()).setPassword(password); //password
								
								GumpSDK.userId = user.userId; //GumpSDK userId
								
								Intent data = new Intent();
								data.putExtra("userId", user.userId); //user id
								data.putExtra("accountType", 1); //gump account type
								data.putExtra("sessionKey", user.sessionKey); //session key
								// The accountType extra is the constant 1, which matches the
								// platformId that validateAndLogin passes in.
								LoginFragment.this.getActivity().setResult(Activity.RESULT_OK, data);
								LoginFragment.this.getActivity().finish(); //log in success
							}
						}else {
							
							// Codes 100010 and 100012 get their own messages (illegal_pwd_invalid
							// and illegal_user_not_exist); every other non-success code shows
							// login_fail.
							if(resCode == 100010) {
								Toast.makeText(LoginFragment.this.getActivity(), ResourceUtil.getString(LoginFragment.this.getActivity(), "illegal_pwd_invalid"), Toast.LENGTH_SHORT).show();
							}else if(resCode == 100012) {
								Toast.makeText(LoginFragment.this.getActivity(), ResourceUtil.getString(LoginFragment.this.getActivity(), "illegal_user_not_exist"), Toast.LENGTH_SHORT).show();
							}else {
								Toast.makeText(LoginFragment.this.getActivity(), ResourceUtil.getString(LoginFragment.this.getActivity(), "login_fail"), Toast.LENGTH_SHORT).show();
							}
							
						}
					}
				}
			}

			// These overrides only cast and forward: doInBackground hands its params to
			// sendRequest and onPostExecute hands its result to handleResponse.
			@Override
			protected void onPostExecute(Object result) {
				handleResponse((ApiResponse) result);
			}

			@Override
			protected Object doInBackground(Object... params) {
				return sendRequest((Void[]) params);
			}
		}).start();
	}

}
