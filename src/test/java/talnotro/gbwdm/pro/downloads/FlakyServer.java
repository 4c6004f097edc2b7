package talnotro.gbwdm.pro.downloads;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** One file over HTTP with Range support, which can go away (network gone) and come back, or send slowly. */
final class FlakyServer implements AutoCloseable {
	final byte[] body;
	/** Answers Range requests with the whole file (200), as a server that can't resume. */
	volatile boolean ignoreRanges;
	/** Sends no length (chunked), as a file of unknown size. */
	volatile boolean unsized;
	/** When set, every request is answered with this status code and no body. */
	volatile int failWith;
	/** When set, the next answer's connection is dropped once this many bytes are sent. */
	volatile int dropAt;
	/** Answers with the headers of the asked part and no body at all. */
	volatile boolean emptyAnswers;
	final java.util.concurrent.atomic.AtomicInteger requests = new java.util.concurrent.atomic.AtomicInteger();
	/** Pause after each 8 KiB sent. */
	volatile int chunkDelayMillis;
	private final int port;
	private HttpServer server;

	FlakyServer(byte[] body) throws IOException {
		this.body = body;
		start(0);
		port = server.getAddress().getPort();
	}

	private void start(int at) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", at), 0);
		server.createContext("/", this::handle);
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
	}

	String url(String name) {
		return "http://127.0.0.1:" + port + "/" + name;
	}

	/** The network is gone: connections are refused. */
	void goDown() {
		server.stop(0);
	}

	/** The network is back: the same address answers again. */
	void comeBack() throws IOException {
		start(port);
	}

	private void handle(HttpExchange exchange) throws IOException {
		requests.incrementAndGet();
		if (failWith != 0) {
			exchange.sendResponseHeaders(failWith, -1);
			exchange.close();
			return;
		}
		String range = exchange.getRequestHeaders().getFirst("Range");
		Matcher m = Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(range == null ? "" : range);
		int from = 0, to = body.length - 1, code = 200;
		if (m.matches() && !ignoreRanges) {
			from = Integer.parseInt(m.group(1));
			if (!m.group(2).isEmpty()) to = Math.min(to, Integer.parseInt(m.group(2)));
			code = 206;
			exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + body.length);
		}
		if (emptyAnswers) {
			exchange.sendResponseHeaders(code, -1);
			exchange.close();
			return;
		}
		exchange.sendResponseHeaders(code, unsized ? 0 : to - from + 1);
		int drop = dropAt;
		dropAt = 0;
		OutputStream os = exchange.getResponseBody();
		try {
			for (int at = from; at <= to; at += 8192) {
				// thrown before the answer is closed: the server cuts the connection mid-answer
				if (drop > 0 && at - from >= drop) throw new IllegalStateException("connection dropped");
				os.write(body, at, Math.min(8192, to + 1 - at));
				os.flush();
				if (chunkDelayMillis > 0) Thread.sleep(chunkDelayMillis);
			}
			os.close();
		} catch (IOException | InterruptedException ignored) {
			// the app stopped reading (pause) or the test ended
		}
	}

	@Override
	public void close() {
		server.stop(0);
	}
}
