package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Google Drive files API (it can't be had here), over one local folder whose file names are the
 * file ids: GET files/ID?fields=... answers {mimeType, name, size, webContentLink} for that file, and the
 * webContentLink (uc?id=ID&export=download) serves its bytes. Point the app at it with
 * TabWebViewClient.driveFilesUrl = {@link #filesUrl()}.
 */
public final class DriveFilesServer implements AutoCloseable {
	private final File folder;
	private final HttpServer server;

	public DriveFilesServer(File folder) throws IOException {
		this.folder = folder;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/drive/v3/files/", this::metadata);
		server.createContext("/uc", this::content);
		server.start();
	}

	private String base() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	/** The address to put in TabWebViewClient.driveFilesUrl (the file id is appended to it). */
	public String filesUrl() {
		return base() + "/drive/v3/files/";
	}

	/** A shared-file link of the kind the app recognises (export=download and id=). */
	public String shareLink(String id) {
		return base() + "/uc?export=download&id=" + id;
	}

	private File file(String id) {
		File f = new File(folder, id);
		return id.isEmpty() || id.contains("/") || !f.isFile() ? null : f;
	}

	private void metadata(HttpExchange exchange) throws IOException {
		String id = exchange.getRequestURI().getPath().substring("/drive/v3/files/".length());
		File f = file(id);
		if (f == null) {
			send(exchange, 404, "application/json", "{\"error\":{\"code\":404,\"message\":\"File not found\"}}".getBytes(StandardCharsets.UTF_8));
			return;
		}
		String type = URLConnection.guessContentTypeFromName(f.getName());
		try {
			JSONObject json = new JSONObject().put("mimeType", type != null ? type : "application/octet-stream")
					.put("name", f.getName()).put("size", String.valueOf(f.length()))
					.put("webContentLink", base() + "/uc?id=" + id + "&export=download");
			send(exchange, 200, "application/json", json.toString().getBytes(StandardCharsets.UTF_8));
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}

	private void content(HttpExchange exchange) throws IOException {
		String id = "";
		String raw = exchange.getRequestURI().getRawQuery();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			if (pair.startsWith("id=")) id = pair.substring(3);
		}
		File f = file(id);
		if (f == null) {
			send(exchange, 404, "text/plain", new byte[0]);
			return;
		}
		send(exchange, 200, "application/octet-stream", Files.readAllBytes(f.toPath()));
	}

	private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream os = exchange.getResponseBody()) {
			os.write(body);
		}
	}

	@Override
	public void close() {
		server.stop(0);
	}
}
