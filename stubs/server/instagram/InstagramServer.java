/*
 * Stand-in for Instagram's servers, which can't be reached here: a small HTTP server on 127.0.0.1
 * that serves the posts in a folder. Post CODE is CODE.jpg (its picture, or a video's poster) and,
 * for a video, CODE.mp4 beside it. It answers the post page /p/CODE/, oEmbed /oembed?url=LINK,
 * the v1 media call /v1/media/CODE and the files; an unknown post gets 404.
 * Start by hand: java stubs/server/instagram/InstagramServer.java PORT FOLDER
 */
package instagram;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class InstagramServer {
	public static HttpServer start(int port, File folder) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> answer(exchange, folder));
		server.start();
		return server;
	}

	private static void answer(HttpExchange exchange, File folder) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
		String code = path.startsWith("/p/") ? path.substring(3)
				: path.startsWith("/v1/media/") ? path.substring(10)
				: path.equals("/oembed") ? post(exchange.getRequestURI().getQuery()) : null;
		if (code != null) {
			code = code.split("/")[0];
		}
		String type = "application/json";
		byte[] body = null;
		File file = new File(folder, path.substring(1));
		if (code == null) {
			if (path.indexOf('/', 1) < 0 && file.isFile()) {
				type = path.endsWith(".mp4") ? "video/mp4" : "image/jpeg";
				body = Files.readAllBytes(file.toPath());
			}
		} else if (new File(folder, code + ".jpg").isFile()) {
			String text;
			if (path.startsWith("/p/")) {
				type = "text/html";
				text = "<html><head><meta property=\"og:image\" content=\"" + base + code
						+ ".jpg\"></head></html>";
			} else if (path.equals("/oembed")) {
				text = "{\"media_id\":\"" + code + "\"}";
			} else if (new File(folder, code + ".mp4").isFile()) {
				text = "{\"data\":{\"type\":\"video\",\"videos\":"
						+ links(base + code + ".mp4", "low_bandwidth", "low_resolution", "standard_resolution") + "}}";
			} else {
				text = "{\"data\":{\"type\":\"image\",\"images\":"
						+ links(base + code + ".jpg", "low_resolution", "thumbnail", "standard_resolution") + "}}";
			}
			body = text.getBytes(StandardCharsets.UTF_8);
		}
		if (body == null) {
			exchange.sendResponseHeaders(404, -1);
		} else {
			exchange.getResponseHeaders().set("Content-Type", type);
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		}
		exchange.close();
	}

	/** The post code in an oEmbed query's url=LINK, where LINK is a post page's address. */
	private static String post(String query) {
		int at = query == null ? -1 : query.indexOf("/p/");
		return at < 0 ? null : query.substring(at + 3);
	}

	private static String links(String url, String... names) {
		StringBuilder json = new StringBuilder();
		for (String name : names) {
			json.append(json.length() == 0 ? "{" : ",").append("\"" + name + "\":{\"url\":\"" + url + "\"}");
		}
		return json.append("}").toString();
	}

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]), new File(args[1]));
		System.out.println("Instagram stand-in on http://127.0.0.1:" + args[0]);
	}
}
