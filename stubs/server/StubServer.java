import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's two servers, www.paintshare.example and www.drawhub.example: one JDK-only
 * program on port 80 of this machine, where stubs/hosts maps both names. It reads its data folder
 * on each request: works.txt (one work a line), the image files, splash/splash.png,
 * mobile/version.json and the apk. A file is held back while a file of its name plus .hold exists.
 *
 * Run: java stubs/server/StubServer.java [data folder, default stubs/data] [port, default 80]
 */
public class StubServer {
	/**
	 * getWorks returns at most this many works, and the tests' counts grow in steps of ten.
	 */
	static final int PAGE = 10;
	/**
	 * Set once in main before the server starts; it is made absolute and normalized so that the
	 * startsWith check in handle compares paths of the same form.
	 */
	static Path data;

	public static void main(String[] args) throws IOException {
		data = Paths.get(args.length > 0 ? args[0] : "stubs/data").toAbsolutePath().normalize();
		int port = args.length > 1 ? Integer.parseInt(args[1]) : 80;
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
		server.createContext("/", StubServer::handle);
		server.setExecutor(Executors.newFixedThreadPool(8));
		server.start();
		System.out.println("stand-in serving " + data + " on port " + port);
	}

	static void handle(HttpExchange ex) throws IOException {
		try {
			// getPath is the decoded path without the query, so a query never changes the route
			// chosen or the file served.
			String path = ex.getRequestURI().getPath();
			byte[] body;
			int status = 200;
			if (path.equals("/index.php/mobile_works_cr/get_works")) {
				body = getWorks(form(ex)).getBytes(StandardCharsets.UTF_8);
			} else if (path.equals("/index.php/mobile_works_cr/update_work_view_count")) {
				// A missing or non-numeric work_id throws in parseInt, and the catch below answers
				// 500.
				body = updateViewCount(Integer.parseInt(form(ex).get("work_id"))).getBytes(StandardCharsets.UTF_8);
			} else if (path.equals("/mobile_config_cr/get_config_info")) {
				body = config().getBytes(StandardCharsets.UTF_8);
			} else {
				// Dropping the leading slash makes the path relative to data; normalize collapses
				// ../ so that a path such as /../x resolves outside data and fails startsWith
				// below with 404.
				Path file = data.resolve(path.substring(1)).normalize();
				// a slow network: the file waits while <file>.hold exists
				while (Files.exists(Path.of(file + ".hold"))) {
					Thread.sleep(50);
				}
				if (file.startsWith(data) && Files.isRegularFile(file)) {
					body = Files.readAllBytes(file);
				} else {
					status = 404;
					body = "not found".getBytes();
				}
			}
			System.out.println(ex.getRequestMethod() + " " + ex.getRequestHeaders().getFirst("Host") + path + " " + status);
			// The length is the exact body size, so the response is sent with a fixed length
			// rather than chunked.
			ex.sendResponseHeaders(status, body.length);
			ex.getResponseBody().write(body);
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure becomes a 500 with no body; -1 tells HttpServer that no body follows.
			ex.sendResponseHeaders(500, -1);
		}
		ex.close();
	}

	static Map<String, String> form(HttpExchange ex) throws IOException {
		Map<String, String> params = new HashMap<>();
		// The whole body is read as UTF-8. For an empty body, split gives one empty string, which
		// is skipped, so the map is empty.
		for (String pair : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
			// The limit of 2 keeps any later = in the value: a=b=c gives a and b=c. A piece with
			// no = is dropped, and for a repeated key the last one wins.
			String[] kv = pair.split("=", 2);
			if (kv.length == 2) {
				params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
			}
		}
		return params;
	}

	// works.txt: works_id|type|subtype|user_id|user_name|avatar_path|name|uploaded|view_count|comment_count|thumb_path|file_path
	static List<String[]> works() throws IOException {
		List<String[]> works = new ArrayList<>();
		for (String line : Files.readAllLines(data.resolve("works.txt"))) {
			if (!line.isBlank() && !line.startsWith("#")) {
				// The -1 limit keeps trailing empty fields, so a line ending in | still has all
				// its slots.
				works.add(line.split("\\|", -1));
			}
		}
		return works;
	}

	static int id(String[] work) {
		return Integer.parseInt(work[0]);
	}

	/**
	 * A page of a channel (type 0: all). base_id 0: the newest, newest first; base_id > 0: those
	 * newer than it, oldest first; base_id < 0: those older than -base_id, newest first.
	 */
	static String getWorks(Map<String, String> params) throws IOException {
		// A missing type or base_id makes parseInt fail, and the request gets 500.
		int type = Integer.parseInt(params.get("type"));
		int base = Integer.parseInt(params.get("base_id"));
		StringBuilder json = new StringBuilder("[");
		// For example, base_id 52 with works 1 to 53 keeps only 53, sorted by ascending id.
		// base_id -43 keeps ids below 43, and sorting on -id puts 42 first, so the page is 42 down
		// to 33.
		works().stream()
				.filter(w -> type == 0 || Integer.parseInt(w[1]) == type)
				.filter(w -> base == 0 || (base > 0 ? id(w) > base : id(w) < -base))
				.sorted(Comparator.comparingInt(w -> base > 0 ? id(w) : -id(w)))
				.limit(PAGE)
				.forEach(w -> {
					// Seconds since the upload time in the line; an upload time later than now
					// gives 0, not a negative number.
					long elapsed = Math.max(0, Duration.between(Instant.parse(w[7]), Instant.now()).getSeconds());
					// The builder starts as "[", so a comma goes before every object but the
					// first.
					json.append(json.length() > 1 ? "," : "")
							.append("{\"works_id\":").append(w[0])
							.append(",\"top_type_id\":").append(w[1])
							.append(",\"bottom_type_id\":").append(w[2])
							.append(",\"user_id\":").append(w[3])
							.append(",\"user_name\":").append(quote(w[4]))
							.append(",\"avatar_path\":").append("null".equals(w[5]) ? "null" : quote(w[5]))
							.append(",\"name\":").append(quote(w[6]))
							.append(",\"elapsed_secs\":").append(elapsed)
							.append(",\"view_count\":").append(w[8])
							.append(",\"comment_count\":").append(w[9])
							.append(",\"thumb_path\":").append(quote(w[10]))
							.append(",\"file_path\":").append(quote(w[11])).append('}');
				});
		return json.append(']').toString();
	}

	static String quote(String s) {
		// Backslashes are doubled before quotes are escaped, so the backslashes added in front of
		// quotes are not doubled again.
		return '"' + s.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
	}

	/**
	 * Adds one view to the work and writes it back into works.txt.
	 */
	static synchronized String updateViewCount(int works_id) throws IOException {
		Path file = data.resolve("works.txt");
		List<String> lines = Files.readAllLines(file);
		// Stays -1 when no line has this id; the file is then rewritten unchanged and the answer
		// carries -1. If several lines share the id, each is raised and the last count is
		// returned.
		int count = -1;
		for (int i = 0; i < lines.size(); ++i) {
			String[] w = lines.get(i).split("\\|", -1);
			// Comment lines are skipped, and the length check keeps short or blank lines from
			// reaching index 8.
			if (!lines.get(i).startsWith("#") && w.length > 8 && id(w) == works_id) {
				w[8] = String.valueOf(count = Integer.parseInt(w[8]) + 1);
				lines.set(i, String.join("|", w));
			}
		}
		// The whole file is rewritten, so lines that were skipped above are kept as they were.
		Files.write(file, lines);
		return "{\"works_id\":" + works_id + ",\"view_count\":" + count + "}";
	}

	/**
	 * The config: its splash entry's size, time and path come from the splash file itself.
	 */
	static String config() throws IOException {
		Path splash = data.resolve("splash/splash.png");
		boolean exists = Files.isRegularFile(splash);
		// With no splash file, the size and time are both 0.
		long size = exists ? Files.size(splash) : 0;
		// The time is in whole seconds, which is what the app stores as the splash time.
		long time = exists ? Files.getLastModifiedTime(splash).toMillis() / 1000 : 0;
		return "[{\"name\":\"app_splash\",\"value\":{\"size\":" + size + ",\"time\":" + time
				+ ",\"path\":\"/splash/splash.png\"}}]";
	}
}
