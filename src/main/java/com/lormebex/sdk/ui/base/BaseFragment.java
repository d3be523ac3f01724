package com.lormebex.sdk.ui.base;

import android.app.ProgressDialog;
import android.support.v4.app.Fragment;

import com.lormebex.sdk.util.ResourceUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * A screen of the sdk: a loading dialog a tag, and the page's name.
 */
public class BaseFragment extends Fragment {

	private final Map<String, ProgressDialog> loadings = new HashMap<String, ProgressDialog>();
	private String pageName;

	protected void showLoading(String tag) {
		dismissLoading(tag);
		loadings.put(tag, ProgressDialog.show(getActivity(), "", ResourceUtil.getString(getActivity(), "loading")));
	}

	protected void dismissLoading(String tag) {
		ProgressDialog dialog = loadings.remove(tag);
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	protected void setPageName(String pageName) {
		this.pageName = pageName;
	}
}
