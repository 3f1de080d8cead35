/*
 * Stand-in for the remote image-to-vector tracing service that SVGConverter and ToVectorTestDialog
 * talk to, which can't be had: a local HTTP server (JDK only) on BASE = http://127.0.0.1:PORT/.
 * Opaque pixels are grouped by exact colour and each colour's outline becomes one filled path.
 * Start: java -cp target/classes plasma.editor.ver2.pro.svg.TracingServer PORT
 */
package plasma.editor.ver2.pro.svg;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

public class TracingServer {

	private static class Task {
		volatile byte[] svg;
		volatile boolean failed;
	}

	private final HttpServer http;
	private final ExecutorService answers = Executors.newCachedThreadPool();
	private final ExecutorService tracer = Executors.newSingleThreadExecutor();
	private final long maxFileSize;
	private final Map<String, Task> tasks = new ConcurrentHashMap<String, Task>();
	private final AtomicInteger totalTasks = new AtomicInteger();

	public static void main(String[] args) throws IOException {
		new TracingServer(Integer.parseInt(args[0]), 1024 * 1024);
	}

	/** Port 0 takes a free port; maxFileSize is the largest upload in bytes. */
	public TracingServer(int port, long maxFileSize) throws IOException {
		this.maxFileSize = maxFileSize;
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.setExecutor(answers);
		http.createContext("/autotrace/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				try {
					serve(ex);
				} finally {
					ex.close();
				}
			}
		});
		http.start();
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
		answers.shutdownNow();
		tracer.shutdownNow();
	}

	private void serve(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String method = ex.getRequestMethod();
		if (path.equals("/autotrace/info") && method.equals("GET")) {
			int active = 0;
			for (Task t : tasks.values()) {
				if (t.svg == null && !t.failed) active++;
			}
			send(ex, 200, "application/json", "{\"version\":\"1.0\",\"maxFileSize\":" + maxFileSize
					+ ",\"activeTasks\":" + active + ",\"totalTasks\":" + totalTasks.get() + "}");
		} else if (path.equals("/autotrace/tasks/newtask") && method.equals("POST")) {
			byte[] png = rasterFile(ex);
			if (png == null) {
				send(ex, 400, null, null);
			} else if (png.length > maxFileSize) {
				send(ex, 413, null, null);
			} else {
				String id = String.valueOf(totalTasks.incrementAndGet());
				final Task task = new Task();
				tasks.put(id, task);
				send(ex, 200, "application/json", "{\"taskId\":\"" + id + "\",\"pollPeriod\":200}");
				final byte[] data = png;
				tracer.execute(new Runnable() {
					public void run() {
						try {
							task.svg = trace(ImageIO.read(new ByteArrayInputStream(data))).getBytes(StandardCharsets.UTF_8);
						} catch (Exception e) {
							task.failed = true;
						}
					}
				});
			}
		} else if (path.startsWith("/autotrace/tasks/")) {
			String id = path.substring("/autotrace/tasks/".length());
			Task task = tasks.get(id);
			if (task == null) {
				send(ex, 404, null, null);
			} else if (method.equals("DELETE")) {
				tasks.remove(id);
				send(ex, 200, null, null);
			} else if (!method.equals("GET")) {
				send(ex, 405, null, null);
			} else if (task.failed) {
				send(ex, 500, null, null);
			} else if (task.svg == null) {
				send(ex, 204, null, null);
			} else {
				ex.getResponseHeaders().set("Content-Type", "image/svg+xml");
				ex.sendResponseHeaders(200, task.svg.length);
				ex.getResponseBody().write(task.svg);
			}
		} else {
			send(ex, 404, null, null);
		}
	}

	private static void send(HttpExchange ex, int code, String type, String body) throws IOException {
		if (body == null) {
			ex.sendResponseHeaders(code, -1);
			return;
		}
		byte[] b = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, b.length);
		OutputStream out = ex.getResponseBody();
		out.write(b);
	}

	/** The bytes of the multipart part named rasterFile, or null. */
	private static byte[] rasterFile(HttpExchange ex) throws IOException {
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		byte[] body = ex.getRequestBody().readAllBytes();
		if (type == null || !type.contains("boundary=")) return null;
		String delim = "--" + type.substring(type.indexOf("boundary=") + 9).split(";")[0].replace("\"", "").trim();
		String s = new String(body, StandardCharsets.ISO_8859_1);
		int i = s.indexOf(delim);
		while (i >= 0) {
			int headersEnd = s.indexOf("\r\n\r\n", i);
			int next = s.indexOf("\r\n" + delim, headersEnd + 4);
			if (headersEnd < 0 || next < 0) return null;
			if (s.substring(i, headersEnd).contains("name=\"rasterFile\"")) {
				return Arrays.copyOfRange(body, headersEnd + 4, next);
			}
			i = next + 2;
		}
		return null;
	}

	/**
	 * Every pixel with alpha of at least 128 gives its colour four sides; the sides facing another
	 * colour are chained clockwise into closed outlines, so holes run the other way.
	 */
	static String trace(BufferedImage img) {
		int w = img.getWidth(), h = img.getHeight();
		int[] px = img.getRGB(0, 0, w, h, null, 0, w);
		Map<Integer, Map<Integer, Deque<Integer>>> edges = new LinkedHashMap<Integer, Map<Integer, Deque<Integer>>>();
		for (int i = 0; i < px.length; i++) {
			px[i] = (px[i] >>> 24) < 128 ? 0 : px[i] | 0xFF000000;
		}
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int i = y * w + x, c = px[i];
				if (c == 0) continue;
				Map<Integer, Deque<Integer>> e = edges.get(c);
				if (e == null) edges.put(c, e = new HashMap<Integer, Deque<Integer>>());
				int tl = y * (w + 1) + x, tr = tl + 1, bl = tl + w + 1, br = bl + 1;
				if (y == 0 || px[i - w] != c) edge(e, tl, tr);
				if (x == w - 1 || px[i + 1] != c) edge(e, tr, br);
				if (y == h - 1 || px[i + w] != c) edge(e, br, bl);
				if (x == 0 || px[i - 1] != c) edge(e, bl, tl);
			}
		}
		StringBuilder svg = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<svg xmlns=\"http://www.w3.org/2000/svg\" width=\""
				+ w + "px\" height=\"" + h + "px\">\n");
		for (Map.Entry<Integer, Map<Integer, Deque<Integer>>> ce : edges.entrySet()) {
			Map<Integer, Deque<Integer>> e = ce.getValue();
			StringBuilder d = new StringBuilder();
			while (!e.isEmpty()) {
				List<Integer> loop = new ArrayList<Integer>();
				int start = e.keySet().iterator().next(), p = start;
				do {
					loop.add(p);
					Deque<Integer> out = e.get(p);
					int q = out.pop();
					if (out.isEmpty()) e.remove(p);
					p = q;
				} while (p != start);
				int n = loop.size();
				char cmd = 'M';
				for (int k = 0; k < n; k++) {
					int prev = loop.get((k + n - 1) % n), cur = loop.get(k), next = loop.get((k + 1) % n);
					if (cur - prev == next - cur) continue;
					d.append(cmd).append(cur % (w + 1)).append(' ').append(cur / (w + 1)).append(' ');
					cmd = 'L';
				}
				d.append("Z ");
			}
			svg.append(String.format("<path fill=\"#%06x\" d=\"%s\"/>\n", ce.getKey() & 0xFFFFFF, d.toString().trim()));
		}
		return svg.append("</svg>\n").toString();
	}

	private static void edge(Map<Integer, Deque<Integer>> e, int from, int to) {
		Deque<Integer> out = e.get(from);
		if (out == null) e.put(from, out = new ArrayDeque<Integer>());
		out.push(to);
	}
}
