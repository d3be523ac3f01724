/*
 * Hosts the sdk's screens below a title bar that each screen sets up for itself. onCreate binds
 * the bar's views by resource name and, on a first start, adds SignChoiceFragment with the stored
 * login type as its actionType argument. Screens swapped in later reach the bar through the public
 * setters. The back button acts like the system back key.
 */
package com.lormebex.sdk;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lormebex.sdk.signin.SignChoiceFragment;
import com.lormebex.sdk.util.ResourceUtil;

/**
 * The screen a game starts for a result: a title bar above the sign-in fragments.
 */
public class ContainerActivity extends FragmentActivity {

	/**
	 * Bound in onCreate, so the setters below need it to have run, as it has by a fragment's
	 * onActivityCreated.
	 */
	private View backButton;
	private ImageView logoImage;
	private TextView titleText;
	private View menuButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtil.getLayoutId(this, "activity_container"));
		backButton = findViewById(ResourceUtil.getId(this, "back"));
		logoImage = findViewById(ResourceUtil.getId(this, "logo"));
		titleText = findViewById(ResourceUtil.getId(this, "title"));
		menuButton = findViewById(ResourceUtil.getId(this, "menu"));

		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed(); //back a screen, or out of the sdk from the first one
			}
		});

		// After a recreate the fragment manager restores the shown screens itself, so adding here
		// too would stack a second first screen.
		if (savedInstanceState == null) {
			Bundle bundle = new Bundle();
			bundle.putInt("actionType", GumpPreference.getInstance(this).getLoginType());
			getSupportFragmentManager().beginTransaction()
					.add(ResourceUtil.getId(this, "container"), Fragment.instantiate(this, SignChoiceFragment.class.getName(), bundle))
					.commit();
		}
	}

	public void setBackVisibility(int visibility) {
		backButton.setVisibility(visibility);
	}

	public void setLogoVisibility(int visibility) {
		logoImage.setVisibility(visibility);
	}

	public void setMenuVisibility(int visibility) {
		menuButton.setVisibility(visibility);
	}

	public void setTitleText(String title) {
		titleText.setText(title);
	}

	public void setLogoImage(int resId) {
		logoImage.setImageResource(resId);
	}
}
