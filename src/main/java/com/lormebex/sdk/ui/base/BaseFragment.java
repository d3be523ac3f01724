package com.lormebex.sdk.ui.base;

import android.app.ProgressDialog;
import android.support.v4.app.Fragment;

import com.lormebex.sdk.util.ResourceUtil;

/**
 * A screen of the sdk: its loading dialog and its page name.
 */
public class BaseFragment extends Fragment {

	private ProgressDialog loading;
	private String pageName;

	protected void showLoading(String tag) {
		loading = ProgressDialog.show(getActivity(), "", ResourceUtil.getString(getActivity(), "loading"));
	}

	protected void dismissLoading(String tag) {
		if (loading != null) {
			loading.dismiss();
		}
	}

	protected void setPageName(String pageName) {
		this.pageName = pageName;
	}
}
