package packserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Stand-in for the pack server that can't be had (stubs/, not part of the app): serves the server list
 * (/servers.json, naming this server), the packs of a folder (/editions/<id>.que, GET and HEAD) and takes the
 * custom-logo upload (a multipart POST with a "fileToUpload" part on any other path), answering in plain text
 * the address where the upload can be fetched again (/uploads/<n>.png). Loopback only.
 *
 * Start: java stubs/packserver/PackServer.java [port] [editions folder]    (defaults: 8000 stubs/editions)
 */
public class PackServer {
	private final HttpServer server;
	private final File editions;
	private final List<byte[]> uploads = new ArrayList<>();

	public PackServer(int port, File editions) throws IOException {
		this.editions = editions;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public static void main(String[] args) throws IOException {
		PackServer s = new PackServer(args.length > 0 ? Integer.parseInt(args[0]) : 8000,
				new File(args.length > 1 ? args[1] : "stubs/editions"));
		System.out.println("pack server at " + s.home() + " serving " + s.editions.getAbsolutePath());
	}

	public String home() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	/** The server list in the form the app's ServerSettings reads. */
	public String serversJson() {
		return "{\"items\":[{\"servers\":\"" + home() + "servers.json\",\"home\":\"" + home() + "editions/\"}]}";
	}

	public synchronized List<byte[]> uploads() {
		return new ArrayList<>(uploads);
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String method = ex.getRequestMethod();
		if (method.equals("POST")) {
			byte[] file = filePart(ex, "fileToUpload");
			if (file == null || file.length == 0) {
				reply(ex, 400, "text/plain", "no file".getBytes(StandardCharsets.UTF_8), false);
				return;
			}
			int n;
			synchronized (this) {
				uploads.add(file);
				n = uploads.size();
			}
			reply(ex, 200, "text/plain", (home() + "uploads/" + n + ".png\n").getBytes(StandardCharsets.UTF_8), false);
		} else if (path.equals("/servers.json")) {
			reply(ex, 200, "application/json", serversJson().getBytes(StandardCharsets.UTF_8), method.equals("HEAD"));
		} else if (path.startsWith("/uploads/")) {
			int n = Integer.parseInt(path.replaceAll("\\D", ""));
			List<byte[]> all = uploads();
			if (n < 1 || n > all.size()) {
				reply(ex, 404, "text/plain", new byte[0], false);
			} else {
				reply(ex, 200, "image/png", all.get(n - 1), method.equals("HEAD"));
			}
		} else if (path.startsWith("/editions/") && !path.contains("..")) {
			File file = new File(editions, path.substring("/editions/".length()));
			if (!file.isFile()) {
				reply(ex, 404, "text/plain", new byte[0], false);
				return;
			}
			SimpleDateFormat http = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
			http.setTimeZone(TimeZone.getTimeZone("GMT"));
			ex.getResponseHeaders().set("Last-Modified", http.format(new Date(file.lastModified())));
			reply(ex, 200, "application/octet-stream", Files.readAllBytes(file.toPath()), method.equals("HEAD"));
		} else {
			reply(ex, 404, "text/plain", new byte[0], false);
		}
	}

	private static void reply(HttpExchange ex, int status, String type, byte[] body, boolean head) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		if (head) {
			ex.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
			ex.sendResponseHeaders(status, -1);
		} else {
			ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body);
			}
		}
		ex.close();
	}

	/** The bytes of the multipart/form-data part with the given name, or null. */
	private static byte[] filePart(HttpExchange ex, String name) throws IOException {
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type == null || !type.contains("boundary=")) {
			return null;
		}
		byte[] boundary = ("--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
		byte[] body;
		try (InputStream in = ex.getRequestBody()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			in.transferTo(out);
			body = out.toByteArray();
		}
		int start = indexOf(body, boundary, 0);
		while (start >= 0) {
			int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			int next = indexOf(body, boundary, start + boundary.length);
			if (headersEnd < 0 || next < 0) {
				return null;
			}
			String headers = new String(body, start, headersEnd - start, StandardCharsets.ISO_8859_1);
			if (headers.contains("name=\"" + name + "\"")) {
				int from = headersEnd + 4, to = next - 2;
				byte[] part = new byte[Math.max(0, to - from)];
				System.arraycopy(body, from, part, 0, part.length);
				return part;
			}
			start = next;
		}
		return null;
	}

	private static int indexOf(byte[] data, byte[] what, int from) {
		outer:
		for (int i = from; i <= data.length - what.length; i++) {
			for (int j = 0; j < what.length; j++) {
				if (data[i + j] != what[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}
