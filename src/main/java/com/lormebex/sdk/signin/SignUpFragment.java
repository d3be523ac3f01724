/*
 * Sign-up screen inside ContainerActivity: it checks the typed email and password locally, then
 * posts them to /gump/reg.do on a RequestTask while a loading dialog shows. On success it puts a
 * sign-in screen with the email filled in where it was. On no answer or a refusal it toasts and
 * stays.
 */
package com.lormebex.sdk.signin;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.lormebex.sdk.Constants;
import com.lormebex.sdk.ContainerActivity;
import com.lormebex.sdk.GumpSDK;
import com.lormebex.sdk.RequestTask;
import com.lormebex.sdk.net.http.ApiResponse;
import com.lormebex.sdk.net.http.RequestBuilder;
import com.lormebex.sdk.ui.base.BaseFragment;
import com.lormebex.sdk.util.CommonUtil;
import com.lormebex.sdk.util.ResourceUtil;

public class SignUpFragment extends BaseFragment {

	private EditText emailInput;
	private EditText passwordInput;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(ResourceUtil.getLayoutId(this.getActivity(), "fragment_sign_up"), container, false);

		emailInput = view.findViewById(ResourceUtil.getId(this.getActivity(), "email"));
		passwordInput = view.findViewById(ResourceUtil.getId(this.getActivity(), "password"));
		view.findViewById(ResourceUtil.getId(this.getActivity(), "sign_up")).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SignUpFragment.this.validateAndSignUp();
			}
		});
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// The title bar is shared and keeps what the previous screen set, so this screen sets
		// back, logo, menu and title itself.
		ContainerActivity activity = (ContainerActivity) this.getActivity();
		activity.setBackVisibility(View.VISIBLE);
		activity.setLogoVisibility(View.INVISIBLE);
		activity.setMenuVisibility(View.INVISIBLE);
		activity.setTitleText(ResourceUtil.getString(getActivity(), "sign_up"));
		setPageName(getClass().getName());
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * the same rules as LoginFragment's: an email of at least 4 characters, a password of 6 to 20
	 */
	private void validateAndSignUp() {
		String email = emailInput.getText().toString();
		String password = passwordInput.getText().toString();
		String tip = null;
		// The first failing check wins, in this order. "abc" has 3 characters, so it gets
		// illegal_uname_tip before the email pattern is tried. "player.com" gets invalid_email. A
		// 5- or 21-character password gets illegal_pwd_tip.
		if (email.length() < 4) {
			tip = "illegal_uname_tip";
		} else if (!CommonUtil.isValidEmail(email)) {
			tip = "invalid_email";
		} else if (password.length() < 6 || password.length() > 20) {
			tip = "illegal_pwd_tip";
		}
		if (tip != null) {
			Toast.makeText(this.getActivity(), ResourceUtil.getString(getActivity(), tip), Toast.LENGTH_SHORT).show();
		} else {
			performSignUp(email, password);
		}
	}

	/**
	 * register a gump account, then go back to the sign-in screen with its email filled in
	 */
	private void performSignUp(final String email, final String password) {
		showLoading("sign_up");
		(new RequestTask(this.getActivity()) {

			@Override
			protected Object doInBackground(Object... params) {
				// Runs on a background thread; params with null values, such as an unset
				// GumpSDK.appKey, are left out of the form.
				return RequestBuilder.with(SignUpFragment.this.getActivity()).path("/gump/reg.do")
						.param("deviceId", CommonUtil.getDeviceId(SignUpFragment.this.getActivity()))
						.param(Constants.Keys.APP_ID, GumpSDK.appId)
						.param(Constants.Keys.APP_KEY, GumpSDK.appKey)
						.param("email", email)
						.param("passwd", password)
						.execute();
			}

			@Override
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
				// Dismissed before either early return, so no outcome leaves the dialog up; the
				// base call has already shown net_error when result is null.
				SignUpFragment.this.dismissLoading("sign_up");
				if (result == null) {
					return;
				}
				// execute only returns answers with parsed data, so getData is not null here; a
				// missing code reads as 0 and counts as refused.
				if (((ApiResponse) result).getData().getInt("code") != 100000) {
					Toast.makeText(SignUpFragment.this.getActivity(), ResourceUtil.getString(SignUpFragment.this.getActivity(), "sign_up_fail"), Toast.LENGTH_SHORT).show();
					return;
				}
				Bundle bundle = new Bundle();
				bundle.putString("username", email); //LoginFragment prefills it
				FragmentManager manager = SignUpFragment.this.getFragmentManager();
				// The pop is queued and the transaction below runs after it. Take the path first
				// screen, then sign-in, then sign-up: back on the new sign-in screen then returns
				// straight to the first screen.
				manager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE); //back to the first screen,
				manager.beginTransaction().addToBackStack(null) //then a new sign-in screen over it
						.replace(ResourceUtil.getId(SignUpFragment.this.getActivity(), "container"),
								Fragment.instantiate(SignUpFragment.this.getActivity(), LoginFragment.class.getName(), bundle))
						.commit();
			}
		}).start();
	}
}
