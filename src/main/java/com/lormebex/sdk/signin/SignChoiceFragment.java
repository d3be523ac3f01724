/*
 * Shows the first sign-in choice screen and, when the arguments name a known account type, signs
 * in automatically with that type after a short countdown on the play button. The actionType
 * argument drives the flow: updateUserType shows the stored account and starts the countdown on
 * countdownHandler, and dispatchAction routes a type to gumpLogin, quickLogin, the Facebook page
 * or quickRegister. The shared countdown field is both the counter and the stop flag, since every
 * button press and onPause set it to -1 so the next tick ends the chain instead of dispatching.
 * Successful sign-ins finish the activity with RESULT_OK and an intent carrying userId,
 * accountType and sessionKey.
 */
package com.lormebex.sdk.signin;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lormebex.sdk.Constants;
import com.lormebex.sdk.ContainerActivity;
import com.lormebex.sdk.GumpPreference;
import com.lormebex.sdk.GumpSDK;
import com.lormebex.sdk.RequestTask;
import com.lormebex.sdk.bean.User;
import com.lormebex.sdk.json.JsonData;
import com.lormebex.sdk.net.http.ApiResponse;
import com.lormebex.sdk.net.http.RequestBuilder;
import com.lormebex.sdk.parser.ResponseParser;
import com.lormebex.sdk.util.CommonUtil;
import com.lormebex.sdk.util.ResourceUtil;

public class SignChoiceFragment extends Fragment{
	
	/**
	 * Account type taken from the arguments: 1 gump, 4 quick, 5 Facebook, -1 none; quickRegister
	 * changes it to 4 after creating an account.
	 */
	private int actionType;
	
	private Button gumpLoginButton;
	private Button playButton;
	private Button facebookButton;
	private TextView nicknameText;
	private ImageView userTypeIcon;
	
	/**
	 * Seconds left before the automatic dispatch; a negative value means the countdown was
	 * cancelled, and the next tick only restores the play button label.
	 */
	private int countdown = 3;
	
	/**
	 * Posts a Facebook token to /facebook/login.do on a background thread, then on the main thread
	 * stores login type 5 and the nickname and finishes the activity with RESULT_OK when a user is
	 * parsed.
	 */
	class FacebookLoginTask extends AsyncTask{
		SignChoiceFragment owner;
		ProgressDialog progressDialog;
		private String token;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// This dialog is cancelled at the start of handleResponse, whatever the response is.
			progressDialog = ProgressDialog.show(owner.getActivity(), "", ResourceUtil.getString(owner.getActivity(), "loading"));
		}
		
		@Override
		protected void onPostExecute(Object result) {
			handleResponse((ApiResponse) result);
		}

		@Override
		protected Object doInBackground(Object... params) {
			return sendRequest((Void[])params);
		}

		protected ApiResponse sendRequest(Void... params){
			RequestBuilder builder = RequestBuilder.with(owner.getActivity());
			return builder.path("/facebook/login.do").param("deviceId", CommonUtil.getDeviceId(owner.getActivity())).param("appId", GumpSDK.appId).param("appkey", GumpSDK.appKey)
						  .param("token", token).execute(); 
		}
		
		protected void handleResponse(ApiResponse response){
			if(progressDialog != null && progressDialog.isShowing()){
				progressDialog.cancel();
			}
			if ( response != null ) {
				
				Log.d("SignChoiceFragment", "/facebook/login.do response received");
				
				
				// No response code is checked on this path; success depends only on parseUser
				// returning a user, and a null user or null response shows no message.
				User user = ResponseParser.parseUser(response.getData());
				if(user != null){
					// Only the type and the nickname are stored for this account type;
					// updateUserType case 5 later shows this nickname.
					GumpPreference.getInstance(owner.getActivity()).setLoginType(5); //facebook account type
					GumpPreference.getInstance(owner.getActivity()).setUserName(user.name); //nickname

					GumpSDK.userId = user.userId;

					Intent data = new Intent();
					data.putExtra("userId", user.userId); //user id
					data.putExtra("accountType", 5); //facebook account type
					data.putExtra("sessionKey", user.sessionKey); //session key
					owner.getActivity().setResult(Activity.RESULT_OK, data);
					owner.getActivity().finish(); //log in success
				}else{
					super.onPostExecute(response);
				}
			}else{
				super.onPostExecute(response);
			}
		}
	}

	/**
	 * Each message 0 is one countdown tick. Starting from 3, the ticks show the quick_login label
	 * with 3, 2 and 1, one second apart, and the fourth tick, at 0, calls dispatchAction without
	 * scheduling another.
	 */
	private Handler countdownHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if(countdown<0){
					playButton.setText(ResourceUtil.getString(getActivity(), "quick_play")); //change to quick play 
				}else{
					if(countdown == 0) {
						dispatchAction(actionType);
					}else
					{
						playButton.setText(String.format(ResourceUtil.getString(getActivity(), "quick_login"), countdown));//change to quick sign in 
						countdown--;
						
						// Only this branch reschedules, so the chain ends either with the dispatch
						// at 0 or with the first tick after countdown has been set below zero.
						this.sendEmptyMessageDelayed(0, 1000);
					}
					
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The arguments must be non-null or this throws; a missing actionType key yields 0, which
		// is not -1, so the countdown still starts and then dispatchAction sends 0 to
		// quickRegister.
		actionType = this.getArguments().getInt("actionType");
		// The header is set for the root page: back hidden, menu and logo shown, empty title.
		ContainerActivity activity = (ContainerActivity)this.getActivity();
		activity.setBackVisibility(View.INVISIBLE);
		activity.setMenuVisibility(View.VISIBLE);
		activity.setLogoVisibility(View.VISIBLE);
		
		activity.setTitleText("");
		activity.setLogoImage(ResourceUtil.getDrawableId(activity, "log"));
		
		gumpLoginButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				FragmentTransaction transaction = SignChoiceFragment.this.getFragmentManager().beginTransaction();
				transaction.addToBackStack(null);
				transaction.replace(ResourceUtil.getId(SignChoiceFragment.this.getActivity(), "container"), 
						Fragment.instantiate(SignChoiceFragment.this.getActivity(), LoginFragment.class.getName())).commit();
				// Each button sets countdown to -1 so that a pending tick cancels the automatic
				// sign-in instead of firing on top of the user's choice.
				countdown = -1;
			}
		});
		
		playButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Play cancels the countdown and dispatches at once; with actionType -1 or any
				// unhandled value this goes to quickRegister.
				countdown = -1;
				dispatchAction(actionType);
			}
		});
		
		facebookButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				FragmentTransaction transaction = SignChoiceFragment.this.getFragmentManager().beginTransaction();
				transaction.addToBackStack(null);
				
				Bundle bundle = new Bundle();
				// The Facebook flow is a web page shown in WebFragment; only the app id is
				// appended as a query parameter after the base URL and path.
				bundle.putString(Constants.Keys.URL, RequestBuilder.baseUrl + "/facebook2/login.do?" + Constants.Keys.APP_ID + "=" + GumpSDK.appId);
				Fragment fragment = Fragment.instantiate(SignChoiceFragment.this.getActivity(), WebFragment.class.getName(),
						  bundle);
				transaction.replace(ResourceUtil.getId(SignChoiceFragment.this.getActivity(), "container"), 
						fragment).commit();
				countdown = -1;
			}
		});
		
		// With -1 no account is shown and no countdown starts, so the screen waits for a button
		// press.
		if(actionType != -1){ //-1 means no known account type
			updateUserType(actionType);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(ResourceUtil.getLayoutId(this.getActivity(), "fragment_sign_choice"),container, false);

		gumpLoginButton = view.findViewById(ResourceUtil.getId(getActivity(), "gump_login"));
		playButton = view.findViewById(ResourceUtil.getId(getActivity(), "play"));
		nicknameText = view.findViewById(ResourceUtil.getId(getActivity(), "tv_nick"));
		userTypeIcon = view.findViewById(ResourceUtil.getId(getActivity(), "utype_tag"));
		facebookButton = view.findViewById(ResourceUtil.getId(getActivity(), "fb_login"));
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		// A tick arriving while paused restores the label instead of signing in, and onResume does
		// not call updateUserType, so the countdown does not restart on return.
		countdown = -1; //stop to dispatch action
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		countdownHandler.removeMessages(0); //no countdown step after the screen is gone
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
	 * Types other than 5, 1 and 4 leave the icon and nickname as they are but still start the
	 * countdown; a type of 0, for example, counts down and then runs quickRegister.
	 */
	private void updateUserType(int userType){ //user type
		switch(userType){
		case 5: //facebook
			userTypeIcon.setImageResource(ResourceUtil.getDrawableId(getActivity(), "utype_fb"));
			nicknameText.setText(GumpPreference.getInstance(getActivity()).getUserName()); 
			break;
		case 1: //gump
			userTypeIcon.setImageResource(ResourceUtil.getDrawableId(getActivity(), "utype_gump"));
			nicknameText.setText(GumpPreference.getInstance(getActivity()).getUserName()); 
			break;
		case 4: //quick
			userTypeIcon.setImageResource(ResourceUtil.getDrawableId(getActivity(), "utype_quick"));
			nicknameText.setText(GumpPreference.getInstance(getActivity()).getUserName()); 
			break;
		}	
		
		// Sending without delay makes the first tick show 3 at once rather than after a second.
		countdownHandler.sendEmptyMessage(0);
	}
	
	private void dispatchAction(int action){
		switch(action){
		case 1: //game account 
			gumpLogin();
			break;
		case 4: //quickly play
			quickLogin();
			break;
		case 5: //facebook
			// performClick runs the Facebook button's listener, which also sets countdown to -1
			// and opens the web page.
			facebookButton.performClick(); //the same page as the facebook button
			break;
		default: //quickly to register an account
			quickRegister();
			break;
		}
	}

	/**
	 * quickly register an account
	 */
	private void quickRegister(){
		(new RequestTask(getActivity()) {

			// Registration sends only the device id and the app credentials; the parsed user
			// carries the new account's password, which is stored for quickLogin.
			protected ApiResponse sendRequest(Void... params) {
				RequestBuilder builder = RequestBuilder.with(SignChoiceFragment.this.getActivity());
				builder = builder.path("/quick/reg.do")
								 .param("deviceId", CommonUtil.getDeviceId(SignChoiceFragment.this.getActivity()))
								 .param(Constants.Keys.APP_ID,GumpSDK.appId)
								 .param(Constants.Keys.APP_KEY,GumpSDK.appKey);
				return builder.execute();
			}

			protected void handleResponse(ApiResponse response) {
				super.onPostExecute(response);
				if (response != null) {
					Log.d("SignChoiceFragment", "response received");
					
					User user = ResponseParser.parseUser(response.getData());
					if(user != null) {
						GumpPreference.getInstance(SignChoiceFragment.this.getActivity()).setLoginType(4); //quick account type
						GumpPreference.getInstance(SignChoiceFragment.this.getActivity()).setUserName(user.name); //quick sign in. nickname
						GumpPreference.getInstance(SignChoiceFragment.this.getActivity()).setPassword(user.password); //quick sign in. password
						
						// Setting actionType to 4 and dispatching it chains straight into
						// quickLogin, which reads the password just saved to GumpPreference, so
						// the stores above must come first.
						actionType = 4; //registered quick account

						userTypeIcon.setImageResource(ResourceUtil.getDrawableId(SignChoiceFragment.this.getActivity(), "utype_quick")); //quick sign in type
						nicknameText.setText(user.name); //nickname
						
						dispatchAction(actionType); //sign in with the new quick account
					}
				}
			}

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

	/**
	 * quickly sign in with the stored quick account
	 */
	private void quickLogin(){
		(new RequestTask(getActivity()) {

			protected ApiResponse sendRequest(Void... params) {
				RequestBuilder builder = RequestBuilder.with(SignChoiceFragment.this.getActivity());
				// The stored quick password is the only credential on this path; no username or
				// app key is sent.
				String passwd = GumpPreference.getInstance(SignChoiceFragment.this.getActivity()).getPassword();
				
				builder = builder.path("/quick/login.do")
								 .param("deviceId", CommonUtil.getDeviceId(SignChoiceFragment.this.getActivity()))
								 .param(Constants.Keys.APP_ID,GumpSDK.appId)
								 .param("passwd",passwd);
				return builder.execute();
			}

			protected void handleResponse(ApiResponse response) {
				super.onPostExecute(response);
				if (response != null) {
					Log.d("SignChoiceFragment", "response received");
					
					// As with Facebook, success is judged only by parseUser, and GumpPreference is
					// left unchanged on this path.
					User user = ResponseParser.parseUser(response.getData());
					if(user != null){
						GumpSDK.userId = user.userId; //GumpSDK userId
						
						Intent data = new Intent();
						data.putExtra("userId", user.userId); //user id
						data.putExtra("accountType", 4); //quick sign in user type
						data.putExtra("sessionKey", user.sessionKey); //session key
						SignChoiceFragment.this.getActivity().setResult(Activity.RESULT_OK, data); //callback to game
						SignChoiceFragment.this.getActivity().finish(); //exit sdk and return to game
					}  
				}
			}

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
	
	/**
	 * sign in with game account
	 */
	private void gumpLogin(){
		(new RequestTask(getActivity()) {

			protected ApiResponse sendRequest(Void... params) {
				RequestBuilder builder = RequestBuilder.with(SignChoiceFragment.this.getActivity());
				// Username and password come from GumpPreference, where LoginFragment stores them
				// after a manual sign-in; unlike LoginFragment, no platformId parameter is sent.
				String username = GumpPreference.getInstance(SignChoiceFragment.this.getActivity()).getUserName();
				String passwd = GumpPreference.getInstance(SignChoiceFragment.this.getActivity()).getPassword();
				builder = builder.path("/gump/login.do")
								 .param("deviceId", CommonUtil.getDeviceId(SignChoiceFragment.this.getActivity()))
								 .param(Constants.Keys.APP_ID,GumpSDK.appId)
								 .param(Constants.Keys.APP_KEY,GumpSDK.appKey)
								 .param("email", username)
								 .param("passwd",passwd);
				 
				return builder.execute();
			}

			protected void handleResponse(ApiResponse response) {
				super.onPostExecute(response);
				if (response != null) {
					Log.d("SignChoiceFragment", "response received");

					JsonData res = response.getData();
					if (res != null) {
						// Code handling matches LoginFragment: 100000 with a parsed user finishes
						// the activity, 100010 and 100012 get specific toasts, and any other code
						// shows login_fail.
						int resCode = res.getInt("code");
				
						if(resCode == 100000) {
							User user = ResponseParser.parseUser(res);
							if(user != null) {
								GumpSDK.userId = user.userId; //GumpSDK userId
								
								Intent data = new Intent();
								data.putExtra("userId", user.userId); //user id
								data.putExtra("accountType", 1); //gump account type
								data.putExtra("sessionKey", user.sessionKey); //session key
								SignChoiceFragment.this.getActivity().setResult(Activity.RESULT_OK, data);
								SignChoiceFragment.this.getActivity().finish(); //log in success
							}
							
							
						}else {
							
							if(resCode == 100010) {
								Toast.makeText(SignChoiceFragment.this.getActivity(), ResourceUtil.getString(SignChoiceFragment.this.getActivity(), "illegal_pwd_invalid"), Toast.LENGTH_SHORT).show();
							}else if(resCode == 100012) {
								Toast.makeText(SignChoiceFragment.this.getActivity(), ResourceUtil.getString(SignChoiceFragment.this.getActivity(), "illegal_user_not_exist"), Toast.LENGTH_SHORT).show();
							}else {
								Toast.makeText(SignChoiceFragment.this.getActivity(), ResourceUtil.getString(SignChoiceFragment.this.getActivity(), "login_fail"), Toast.LENGTH_SHORT).show();
							}
							
						}
					}
				}
			}

			@Override
			protected void onPostExecute(Object result) {
				handleResponse((ApiResponse) result);
			}

			@Override
			protected Object doInBackground(Object... params) {
				return sendRequest((Void[]) params);
			}

		}).start(); //async task
	}

	
	/**
	 * Holds the most recent Facebook task; each facebookLogin call replaces it with a new one.
	 */
	FacebookLoginTask facebookTask = null;

	/**
	 * sign in with the token that the facebook page (WebFragment) ended on
	 */
	void facebookLogin(String token){
		// An AsyncTask runs only once, so a new task is built for each token; owner and token are
		// set before execute because onPreExecute reads owner at once and sendRequest reads token.
		facebookTask = new FacebookLoginTask();
		facebookTask.owner = this;
		facebookTask.token = token;
		facebookTask.execute((Object[]) new Void[0]);
	}


}
