/*
 * Drives ContainerActivity under Robolectric by tapping its views by resource name, against a
 * fresh AccountServer for each test. It checks the screen in the container, toasts, loading
 * dialogs, the activity's result and the saved preferences. Requests run on AsyncTask threads, so
 * checks after them go through await. Preferences persist within a test, so a start() after a
 * sign-in or store() sees that account.
 */
package com.lormebex.sdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lormebex.sdk.net.http.RequestBuilder;
import com.lormebex.sdk.signin.*;
import com.lormebex.sdk.util.ResourceUtil;

import java.net.URL;
import java.time.Duration;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import stubs.AccountServer;

/** What a game does with the sign-in SDK, run as a game runs it, against the account server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

	private AccountServer server;
	private ContainerActivity activity;

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system pick a free port, which port() then reads.
		server = new AccountServer(0);
		GumpSDK.appId = "game";
		RequestBuilder.baseUrl = "http://127.0.0.1:" + server.port();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	private void start() {
		activity = Robolectric.buildActivity(ContainerActivity.class).setup().get();
	}

	private Fragment screen() {
		return activity.getSupportFragmentManager().findFragmentById(ResourceUtil.getId(activity, "container"));
	}

	private View view(String name) {
		return activity.findViewById(ResourceUtil.getId(activity, name));
	}

	private String text(String name) {
		return ((TextView) view(name)).getText().toString();
	}

	private void tap(String name) {
		view(name).performClick();
		// Runs the main-thread work the click posted, such as fragment transactions, but not
		// answers still on their way from the server.
		idle(0);
	}

	private void type(String email, String password) {
		((TextView) view(screen() instanceof SignUpFragment ? "email" : "username")).setText(email);
		((TextView) view("password")).setText(password);
	}

	private static void idle(int seconds) {
		// Advances the paused main looper's clock, running whatever falls due; idle(3) lets a
		// 3-second countdown run out.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	private static void await(BooleanSupplier done) throws InterruptedException {
		// Polls up to 500 times at 10 ms, about 5 seconds in all, letting background requests
		// finish and their onPostExecute run, then fails if the condition still does not hold.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			idle(0);
		}
		assertTrue(done.getAsBoolean());
	}

	private void awaitResult(int accountType) throws InterruptedException {
		await(activity::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		Intent data = shadowOf(activity).getResultIntent();
		assertEquals(accountType, data.getIntExtra("accountType", 0));
		assertEquals(GumpSDK.userId, data.getStringExtra("userId"));
		assertNotNull(data.getStringExtra("sessionKey"));
		assertEquals(accountType, stored().getLoginType());
	}

	private void awaitToast(String name) throws InterruptedException {
		await(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(ResourceUtil.getString(activity, name), ShadowToast.getTextOfLatestToast());
		// Reset so the next awaitToast waits for a new toast rather than matching this one.
		ShadowToast.reset();
		assertFalse(activity.isFinishing());
	}

	private GumpPreference stored() {
		return GumpPreference.getInstance(RuntimeEnvironment.getApplication());
	}

	private void store(int type, String name, String password) {
		stored().setLoginType(type);
		stored().setUserName(name);
		stored().setPassword(password);
	}

	private void register() {
		assertNotNull(RequestBuilder.with(null).path("/gump/reg.do").param("email", "a@player.com").param("passwd", "secret1").execute());
	}

	private void assertImage(String view, String drawable) {
		assertEquals(ResourceUtil.getDrawableId(activity, drawable), shadowOf(((ImageView) view(view)).getDrawable()).getCreatedFromResId());
	}

	private WebView facebookPage() {
		assertTrue(screen() instanceof WebFragment);
		WebView webView = (WebView) ((ViewGroup) screen().getView()).getChildAt(0); //in the support library's frame
		assertEquals(RequestBuilder.baseUrl + "/facebook2/login.do?appId=game", shadowOf(webView).getLastLoadedUrl());
		return webView;
	}

	@Test
	public void startShowsTheFirstScreen() {
		start();
		assertEquals(-1, screen().getArguments().getInt("actionType"));
		assertImage("logo", "log");
		assertEquals(View.VISIBLE, view("logo").getVisibility());
		assertEquals(View.VISIBLE, view("menu").getVisibility());
		assertEquals(View.INVISIBLE, view("back").getVisibility());
		assertEquals("", text("title"));
	}

	@Test
	public void backGoesBackAScreenThenClosesTheSdk() {
		start();
		tap("gump_login");
		assertTrue(screen() instanceof LoginFragment);
		tap("back");
		assertTrue(screen() instanceof SignChoiceFragment);
		assertFalse(activity.isFinishing());
		// The first screen is not on the back stack, so back now finishes the activity with
		// RESULT_CANCELED, the result an activity has when none was set.
		tap("back");
		assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void quickPlayerSignsInByPlayThenByTheCountdownUnlessTapped() throws Exception {
		start();
		tap("play");
		awaitResult(4);
		start();
		assertImage("utype_tag", "utype_quick");
		assertEquals(stored().getUserName(), text("tv_nick"));
		// The play button shows quick_login formatted with 3 before any time has passed.
		assertEquals(String.format(ResourceUtil.getString(activity, "quick_login"), 3), text("play"));
		tap("gump_login");
		// Leaving the first screen must stop its countdown: five seconds later nothing has
		// finished.
		idle(5);
		assertFalse(activity.isFinishing());
		Robolectric.buildActivity(ContainerActivity.class).setup().destroy(); //the sdk closes during the countdown
		idle(5);
		start();
		idle(3);
		awaitResult(4);
	}

	@Test
	public void noAnswerTellsThePlayerAndLeavesTheScreenOpen() throws Exception {
		// With nothing listening, execute gets no answer and returns null, which RequestTask turns
		// into the net_error toast.
		server.stop();
		start();
		tap("play");
		awaitToast("net_error");
	}

	@Test
	public void newAccountSignsUpThenSignsIn() throws Exception {
		start();
		tap("gump_login");
		tap("sign_up");
		type("new@player.com", "secret1");
		tap("sign_up");
		await(() -> screen() instanceof LoginFragment);
		assertEquals("new@player.com", text("username"));
		type("new@player.com", "secret1");
		tap("login");
		awaitResult(1);
		assertEquals("new@player.com", stored().getUserName());
		assertEquals("secret1", stored().getPassword());
	}

	@Test
	public void invalidInputGivesItsToastAndSendsNothing() {
		// abc has 3 characters, player.com passes the length check but not the email pattern, and
		// the two passwords have 5 and 21 characters, outside 6 to 20.
		String[][] cases = {{"abc", "secret1", "illegal_uname_tip"}, {"player.com", "secret1", "invalid_email"},
				{"a@player.com", "12345", "illegal_pwd_tip"}, {"a@player.com", "123456789012345678901", "illegal_pwd_tip"}};
		start();
		for (String button : new String[] {"login", "sign_up"}) { //the sign-in screen, then the sign-up screen
			tap(button.equals("login") ? "gump_login" : "sign_up");
			for (String[] input : cases) {
				type(input[0], input[1]);
				tap(button);
				assertEquals(ResourceUtil.getString(activity, input[2]), ShadowToast.getTextOfLatestToast());
			}
		}
		// No loading dialog was ever shown, so neither screen sent a request.
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void refusedSignInOrSignUpToastsAndTakesTheLoadingDown() throws Exception {
		register();
		start();
		tap("gump_login");
		// The third email is already registered by register(), so AccountServer refuses that
		// sign-up.
		String[][] cases = {{"login", "a@player.com", "wrong12", "illegal_pwd_invalid"},
				{"login", "b@player.com", "secret1", "illegal_user_not_exist"}, {"sign_up", "a@player.com", "secret2", "sign_up_fail"}};
		for (String[] input : cases) {
			if (input[0].equals("sign_up")) {
				tap("sign_up");
			}
			type(input[1], input[2]);
			tap(input[0]);
			awaitToast(input[3]);
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		}
	}

	@Test
	public void storedAccountSignsInByTheCountdown() throws Exception {
		register();
		store(1, "a@player.com", "wrong12");
		start();
		assertImage("utype_tag", "utype_gump");
		// The countdown signs in with the stored password, which the server refuses, so the screen
		// stays open.
		idle(3);
		awaitToast("illegal_pwd_invalid");
		store(1, "a@player.com", "secret1");
		start();
		idle(3);
		awaitResult(1);
	}

	@Test
	public void facebookTokenFromThePageSignsInAndAnUnknownOneDoesNot() throws Exception {
		start();
		tap("fb_login");
		WebView webView = facebookPage();
		// Any URL carrying a token parameter is taken; the server never gave out this token, so no
		// sign-in results.
		assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, RequestBuilder.baseUrl + "/x?token=unknown"));
		Dialog loading = ShadowDialog.getLatestDialog();
		await(() -> !loading.isShowing());
		assertFalse(activity.isFinishing());
		tap("fb_login");
		webView = facebookPage();
		// The shadow WebView only records URLs, so the test fetches the page itself and follows
		// its link by hand.
		String page = new Scanner(new URL(shadowOf(webView).getLastLoadedUrl()).openStream()).useDelimiter("\\A").next();
		// (?s) lets .* cross lines, and the greedy match takes the last href, which is the page's
		// only link.
		String link = page.replaceAll("(?s).*href=\"([^\"]*)\".*", "$1");
		assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, RequestBuilder.baseUrl + link));
		awaitResult(5);
		assertNotNull(stored().getUserName());
	}

	@Test
	public void storedFacebookPlayerIsTakenToThePageByTheCountdown() {
		store(5, "fb1", null);
		start();
		assertImage("utype_tag", "utype_fb");
		// For a stored account of type 5, the countdown opens the sign-in page rather than posting
		// a sign-in.
		idle(3);
		facebookPage();
	}
}
