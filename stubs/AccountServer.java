// Stand-in for the sign-in SDK's account server, and for Facebook's sign-in page: a small server that keeps its
// accounts in memory, for tries and tests. Start it with: java stubs/AccountServer.java PORT
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class AccountServer {

	static final int OK = 100000, WRONG_PASSWORD = 100010, NO_USER = 100012, FAILED = 100001;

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
		String answer, type = "application/json";
		switch (exchange.getRequestURI().getPath()) {
		case "/quick/reg.do" -> {
			Account account = newAccount("guest", UUID.randomUUID().toString().substring(0, 8));
			quickAccounts.put(params.get("deviceId"), account);
			answer = signIn(account, true);
		}
		case "/quick/login.do" -> answer = check(quickAccounts.get(params.get("deviceId")), params.get("passwd"));
		case "/gump/reg.do" -> {
			String email = params.get("email");
			if (email == null || accounts.containsKey(email)) {
				answer = code(FAILED);
			} else {
				Account account = new Account(String.valueOf(++lastUserId), email, params.get("passwd"));
				accounts.put(email, account);
				answer = signIn(account, false);
			}
		}
		case "/gump/login.do" -> answer = check(accounts.get(params.get("email")), params.get("passwd"));
		case "/facebook2/login.do" -> {
			String token = UUID.randomUUID().toString();
			facebookTokens.put(token, newAccount("fb", null));
			type = "text/html";
			answer = "<html><body><a href=\"/facebook2/done?token=" + token + "\">Sign in with Facebook</a></body></html>";
		}
		case "/facebook/login.do" -> {
			Account account = facebookTokens.get(params.get("token"));
			answer = account == null ? code(FAILED) : signIn(account, false);
		}
		default -> answer = null;
		}
		byte[] body = answer == null ? new byte[0] : answer.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(answer == null ? 404 : 200, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private Account newAccount(String prefix, String password) {
		String userId = String.valueOf(++lastUserId);
		return new Account(userId, prefix + userId, password);
	}

	private static String check(Account account, String password) {
		if (account == null) {
			return code(NO_USER);
		}
		return account.password().equals(password) ? signIn(account, false) : code(WRONG_PASSWORD);
	}

	private static String signIn(Account account, boolean withPassword) {
		return "{\"code\":" + OK + ",\"userId\":\"" + account.userId() + "\",\"name\":\"" + escape(account.name())
				+ (withPassword ? "\",\"password\":\"" + account.password() : "") + "\",\"sessionKey\":\"" + UUID.randomUUID() + "\"}";
	}

	private static String code(int code) {
		return "{\"code\":" + code + "}";
	}

	private static String escape(String text) {
		return text.replace("\\", "\\\\").replace("\"", "\\\"");
	}

	private static Map<String, String> form(String text) {
		Map<String, String> params = new HashMap<>();
		if (text != null && !text.isEmpty()) {
			for (String pair : text.split("&")) {
				String[] nameValue = pair.split("=", 2);
				params.put(URLDecoder.decode(nameValue[0], StandardCharsets.UTF_8),
						nameValue.length > 1 ? URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8) : "");
			}
		}
		return params;
	}
}
