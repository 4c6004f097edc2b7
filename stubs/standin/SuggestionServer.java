package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import org.json.JSONArray;

/**
 * Stand-in for the search-suggestion server the browser asks (it can't be had here): answers
 * /complete/search?client=firefox&q=TEXT in that server's format, ["TEXT", [suggestions...]], with up to ten of
 * its known phrases that start with TEXT. Point the app at it with SearchController.suggestionUrl = {@link #url()}.
 */
public final class SuggestionServer implements AutoCloseable {
	private final List<String> phrases;
	private final HttpServer server;

	public SuggestionServer(List<String> phrases) throws IOException {
		this.phrases = new ArrayList<>(phrases);
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/complete/search", this::answer);
		server.start();
	}

	/** The address to put in SearchController.suggestionUrl (the query text is appended to it). */
	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/complete/search?client=firefox&q=";
	}

	private void answer(HttpExchange exchange) throws IOException {
		String query = "";
		String raw = exchange.getRequestURI().getRawQuery();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			if (pair.startsWith("q=")) query = URLDecoder.decode(pair.substring(2), "UTF-8");
		}
		JSONArray matches = new JSONArray();
		String prefix = query.toLowerCase(Locale.ROOT);
		for (String phrase : phrases) {
			if (matches.length() < 10 && phrase.toLowerCase(Locale.ROOT).startsWith(prefix)) matches.put(phrase);
		}
		byte[] body = new JSONArray().put(query).put(matches).toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream os = exchange.getResponseBody()) {
			os.write(body);
		}
	}

	@Override
	public void close() {
		server.stop(0);
	}
}
