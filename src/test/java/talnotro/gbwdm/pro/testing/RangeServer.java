package talnotro.gbwdm.pro.testing;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** A local HTTP server for the tests: answers Range requests with 206 and Content-Range, and records each request's Range. */
public final class RangeServer implements AutoCloseable {
	public final List<String> ranges = new CopyOnWriteArrayList<>();
	private final Map<String, byte[]> files = new ConcurrentHashMap<>();
	private final Map<String, Boolean> ranged = new ConcurrentHashMap<>();
	private final HttpServer server;

	public RangeServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
		server.start();
	}

	/** Serves bytes at path; withRanges false answers every request with 200 and no Content-Length. */
	public String serve(String path, byte[] body, boolean withRanges) {
		files.put(path, body);
		ranged.put(path, withRanges);
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	public static byte[] bytes(int size) {
		byte[] b = new byte[size];
		for (int i = 0; i < size; i++) b[i] = (byte) (i * 31 + i / 251);
		return b;
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		byte[] body = files.get(path);
		if (body == null) {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		String range = exchange.getRequestHeaders().getFirst("Range");
		ranges.add(range == null ? "" : range);
		int from = 0, to = body.length - 1, code = 200;
		Matcher m = range == null ? null : Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(range);
		if (ranged.get(path) && m != null && m.matches()) {
			from = Integer.parseInt(m.group(1));
			if (!m.group(2).isEmpty()) to = Math.min(to, Integer.parseInt(m.group(2)));
			code = 206;
			exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + body.length);
		}
		exchange.getResponseHeaders().set("Content-Type", "application/zip");
		int length = to - from + 1;
		exchange.sendResponseHeaders(code, ranged.get(path) ? length : 0);
		try (OutputStream os = exchange.getResponseBody()) {
			if (!"HEAD".equals(exchange.getRequestMethod())) os.write(body, from, length);
		} catch (IOException closedByClient) {
			// the app may stop reading early (the probe only reads headers)
		}
		exchange.close();
	}

	@Override
	public void close() {
		server.stop(0);
	}

	/**
	 * Like serve(path, body, true), but each answer's body goes out chunkSize bytes at a time with pauseMillis between
	 * chunks, so a download is still running when a test pauses it.
	 */
	public String serveSlowly(String path, byte[] body, int chunkSize, long pauseMillis) {
		String url = serve(path, body, true);
		server.createContext(path, exchange -> {
			OutputStream out = exchange.getResponseBody();
			exchange.setStreams(null, new java.io.FilterOutputStream(out) {
				@Override
				public void write(byte[] b, int off, int len) throws IOException {
					for (int i = off; i < off + len; i += chunkSize) {
						out.write(b, i, Math.min(chunkSize, off + len - i));
						out.flush();
						try {
							Thread.sleep(pauseMillis);
						} catch (InterruptedException e) {
							throw new java.io.InterruptedIOException();
						}
					}
				}
			});
			handle(exchange);
		});
		return url;
	}
}
