package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Google Drive files API (it can't be had here), over one local folder holding a subfolder per file
 * id with that file in it (FOLDER/ID/NAME): GET files/ID?fields=a,b answers the asked fields of mimeType, name,
 * size, webContentLink (without fields: kind, id, name, mimeType), and the webContentLink (uc?id=ID&export=download)
 * serves its bytes as an attachment named NAME, answering Range with 206 + Content-Range. Point the app at it with
 * TabWebViewClient.driveFilesUrl = {@link #filesUrl()}.
 */
public final class DriveFilesServer implements AutoCloseable {
	private final File folder;
	private final HttpServer server;
	/** The path and query of each files-API request, in order. */
	public final List<String> lookups = new CopyOnWriteArrayList<>();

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
		File[] in = id.isEmpty() || id.contains("/") ? null : new File(folder, id).listFiles(File::isFile);
		return in == null || in.length != 1 ? null : in[0];
	}

	private static String param(String rawQuery, String name) throws IOException {
		for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
			if (pair.startsWith(name + "=")) return URLDecoder.decode(pair.substring(name.length() + 1), "UTF-8");
		}
		return null;
	}

	private void metadata(HttpExchange exchange) throws IOException {
		lookups.add(exchange.getRequestURI().toString());
		String id = exchange.getRequestURI().getPath().substring("/drive/v3/files/".length());
		File f = file(id);
		if (f == null) {
			send(exchange, 404, "application/json", "{\"error\":{\"code\":404,\"message\":\"File not found\"}}".getBytes(StandardCharsets.UTF_8));
			return;
		}
		String fields = param(exchange.getRequestURI().getRawQuery(), "fields");
		try {
			JSONObject all = new JSONObject().put("kind", "drive#file").put("id", id).put("mimeType", type(f))
					.put("name", f.getName()).put("size", String.valueOf(f.length()))
					.put("webContentLink", base() + "/uc?id=" + id + "&export=download");
			JSONObject json = new JSONObject();
			for (String field : (fields != null ? fields : "kind,id,name,mimeType").split(",")) {
				if (all.has(field.trim())) json.put(field.trim(), all.get(field.trim()));
			}
			send(exchange, 200, "application/json", json.toString().getBytes(StandardCharsets.UTF_8));
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}

	private void content(HttpExchange exchange) throws IOException {
		String id = param(exchange.getRequestURI().getRawQuery(), "id");
		File f = file(id == null ? "" : id);
		if (f == null) {
			send(exchange, 404, "text/plain", new byte[0]);
			return;
		}
		byte[] body = Files.readAllBytes(f.toPath());
		exchange.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"" + f.getName()
				+ "\"; filename*=UTF-8''" + java.net.URLEncoder.encode(f.getName(), "UTF-8").replace("+", "%20"));
		String range = exchange.getRequestHeaders().getFirst("Range");
		Matcher m = range == null ? null : Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(range);
		if (m == null || !m.matches()) {
			send(exchange, 200, type(f), body);
			return;
		}
		if (Long.parseLong(m.group(1)) >= body.length) {
			exchange.getResponseHeaders().set("Content-Range", "bytes */" + body.length);
			send(exchange, 416, "text/plain", new byte[0]);
			return;
		}
		int from = Integer.parseInt(m.group(1));
		int to = m.group(2).isEmpty() ? body.length - 1 : (int) Math.min(body.length - 1, Long.parseLong(m.group(2)));
		exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + body.length);
		send(exchange, 206, type(f), java.util.Arrays.copyOfRange(body, from, to + 1));
	}

	private static String type(File f) {
		String type = URLConnection.guessContentTypeFromName(f.getName());
		return type != null ? type : "application/octet-stream";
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
