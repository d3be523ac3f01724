package com.lormebex.sdk.signin;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lormebex.sdk.Constants;
import com.lormebex.sdk.ContainerActivity;
import com.lormebex.sdk.util.ResourceUtil;

/**
 * Shows the Facebook sign-in page of its URL argument; the token of the URL that the page ends on goes back to
 * SignChoiceFragment, which signs the player in with it.
 */
public class WebFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		WebView webView = new WebView(this.getActivity());
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				String token = Uri.parse(url).getQueryParameter("token");
				if (token == null) {
					return false;
				}
				FragmentManager manager = WebFragment.this.getFragmentManager();
				manager.popBackStackImmediate(); //back to the first screen
				((SignChoiceFragment) manager.findFragmentById(ResourceUtil.getId(view.getContext(), "container"))).facebookLogin(token);
				return true;
			}
		});
		webView.loadUrl(this.getArguments().getString(Constants.Keys.URL));
		return webView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		ContainerActivity activity = (ContainerActivity) this.getActivity();
		activity.setBackVisibility(View.VISIBLE);
		activity.setLogoVisibility(View.INVISIBLE);
		activity.setMenuVisibility(View.INVISIBLE);
	}
}
