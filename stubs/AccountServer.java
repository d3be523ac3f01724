// Stand-in for the sign-in SDK's account server and for Facebook's sign-in page: a small server that keeps its
// accounts in memory, for tries and tests. Start it with: java stubs/AccountServer.java PORT
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Serves every path from one handler that merges query and form fields, keeps all accounts in
 * memory maps, and answers the sign-in and sign-up paths with JSON carrying a code, user id, name
 * and a fresh random sessionKey.
 */
public class AccountServer {

	record Account(String userId, String name, String password) {}

	private final Map<String, Account> quickAccounts = new HashMap<>(); // by device id
	private final Map<String, Account> accounts = new HashMap<>(); // by email
	private final Map<String, Account> facebookTokens = new HashMap<>(); // tokens that the page gave out
	private final HttpServer server;
	private int lastUserId;

	public AccountServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public static void main(String[] args) throws IOException {
		new AccountServer(Integer.parseInt(args[0]));
		System.out.println("account server stand-in on http://127.0.0.1:" + args[0]);
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		Map<String, String> params = form(exchange.getRequestURI().getRawQuery());
		params.putAll(form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
		String email = params.get("email"), password = params.get("passwd"), answer;
		switch (exchange.getRequestURI().getPath()) {
		case "/quick/reg.do" -> {
			Account account = newAccount("guest", UUID.randomUUID().toString().substring(0, 8));
			quickAccounts.put(params.get("deviceId"), account);
			answer = signIn(account, ",\"password\":\"" + account.password() + "\"");
		}
		case "/quick/login.do" -> answer = check(quickAccounts.get(params.get("deviceId")), password);
		case "/gump/reg.do" -> {
			if (email == null || accounts.containsKey(email)) {
				answer = "{\"code\":100001}";
			} else {
				accounts.put(email, new Account(String.valueOf(++lastUserId), email, password));
				answer = check(accounts.get(email), password);
			}
		}
		case "/gump/login.do" -> answer = check(accounts.get(email), password);
		// Hands out a token and a new account on every visit without asking for any credentials,
		// whereas Facebook's own sign-in page makes the player sign in first.
		case "/facebook2/login.do" -> {
			String token = UUID.randomUUID().toString();
			facebookTokens.put(token, newAccount("fb", null));
			answer = "<html><body><a href=\"/facebook2/done?token=" + token + "\">Sign in with Facebook</a></body></html>";
		}
		case "/facebook/login.do" -> {
			Account account = facebookTokens.get(params.get("token"));
			answer = account == null ? "{\"code\":100001}" : signIn(account, "");
		}
		default -> answer = null;
		}
		byte[] body = answer == null ? new byte[0] : answer.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", answer != null && answer.startsWith("<") ? "text/html" : "application/json");
		exchange.sendResponseHeaders(answer == null ? 404 : 200, body.length == 0 ? -1 : body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}

	private Account newAccount(String prefix, String password) {
		String userId = String.valueOf(++lastUserId);
		return new Account(userId, prefix + userId, password);
	}

	private static String check(Account account, String password) {
		if (account == null) {
			return "{\"code\":100012}"; // no such user
		}
		return account.password().equals(password) ? signIn(account, "") : "{\"code\":100010}"; // wrong password
	}

	private static String signIn(Account account, String more) {
		return "{\"code\":100000,\"userId\":\"" + account.userId() + "\",\"name\":\"" + account.name() + "\"" + more
				+ ",\"sessionKey\":\"" + UUID.randomUUID() + "\"}";
	}

	private static Map<String, String> form(String text) {
		Map<String, String> params = new HashMap<>();
		for (String pair : text == null || text.isEmpty() ? new String[0] : text.split("&")) {
			String[] nameValue = pair.split("=", 2);
			params.put(URLDecoder.decode(nameValue[0], StandardCharsets.UTF_8),
					URLDecoder.decode(nameValue.length > 1 ? nameValue[1] : "", StandardCharsets.UTF_8));
		}
		return params;
	}
}
