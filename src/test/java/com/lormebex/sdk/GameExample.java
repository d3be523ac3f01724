/*
 * Starts the sdk as a game does, by starting ContainerActivity for a result from a plain activity.
 * It then prints whether each named view of the title bar and first screen is shown, with its
 * text.
 */
package com.lormebex.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import com.lormebex.sdk.net.http.RequestBuilder;
import com.lormebex.sdk.util.ResourceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The game's part, run under Robolectric (not named like a test, so the suite skips it): see README.md. */
@RunWith(RobolectricTestRunner.class)
public class GameExample {

	@Test
	public void main() {
		GumpSDK.appId = "game";
		GumpSDK.appKey = "key";
		// -DbaseUrl picks the server; the default expects one on local port 8080.
		RequestBuilder.baseUrl = System.getProperty("baseUrl", "http://127.0.0.1:8080");
		Activity game = Robolectric.setupActivity(Activity.class);
		game.startActivityForResult(new android.content.Intent(game, ContainerActivity.class), 1);
		// Built from the intent the game just started, so the sdk gets what a real start would
		// pass.
		Activity sdk = Robolectric.buildActivity(ContainerActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
		for (String name : new String[] {"back", "logo", "title", "menu", "utype_tag", "tv_nick", "play", "gump_login", "fb_login"}) {
			android.view.View view = sdk.findViewById(ResourceUtil.getId(sdk, name));
			System.out.println(name + (view.getVisibility() == android.view.View.VISIBLE ? " shown " : " hidden ") + (view instanceof TextView ? ((TextView) view).getText() : ""));
		}
	}
}
