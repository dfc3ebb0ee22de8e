/*
 * A stand-in for the cookbook server, not the real thing. It speaks the program's own protocol
 * with the program's own codec (the schema RecipeFeedManager builds): one serialized TreeNode per
 * POST body, or Base64 in GET ?data=, answered with one serialized TreeNode. Its answers are
 * computed from the bundled recipe index (/D<i>N.data on the classpath), the files in its folder
 * (default stubs/server: version.properties, recipes.txt, images/<id>.png) and the ratings and
 * views it receives, kept in memory.
 *
 * Run: java -cp <classes and MicroEmulator jars> cookbookserver.CookbookServer [host [port [folder]]]
 * (defaults 127.0.0.1, 8091, stubs/server); it listens on /cookbook-servlet/.
 */
package cookbookserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.imageio.ImageIO;

import unnamed.MessageSchema;
import unnamed.RecipeFeedManager;
import unnamed.TreeNode;

public final class CookbookServer {

	static final String PATH = "/cookbook-servlet/";
	static final int TOP_COUNT = 25;
	static final long WEEK_MILLIS = 7L * 24 * 60 * 60 * 1000;
	static final int DEFAULT_WIDTH = 120, DEFAULT_HEIGHT = 90;

	/** One bundled recipe: its id and title, the index i of /D<i>N.data and its position there. */
	static final class Recipe {
		final String id, name;
		final int file, index;

		Recipe(String id, String name, int file, int index) {
			this.id = id;
			this.name = name;
			this.file = file;
			this.index = index;
		}
	}

	private final MessageSchema schema = new RecipeFeedManager(null, null).serializer;
	private final File folder;
	private final List<Recipe> recipes = new ArrayList<>();
	/** recipe id -> { sum of grades, number of grades } */
	private final Map<String, int[]> ratings = new HashMap<>();
	/** recipe id -> times of its views: its picture or rating asked for, visits posted */
	private final Map<String, List<Long>> views = new HashMap<>();

	public CookbookServer(File folder) throws IOException {
		this.folder = folder;
		for (int i = 0;; i++) {
			InputStream in = CookbookServer.class.getResourceAsStream("/D" + i + "N.data");
			if (in == null) {
				break;
			}
			try (DataInputStream data = new DataInputStream(in)) {
				data.readInt(); // length of the block that follows
				int n = data.readInt();
				for (int j = 0; j < n; j++) {
					String id = data.readUTF();
					String title = data.readUTF();
					int k = data.readInt();
					for (int c = 0; c < k; c++) {
						data.readInt();
					}
					recipes.add(new Recipe(id, title, i, j));
				}
			}
		}
	}

	public static void main(String[] args) throws IOException {
		System.setProperty("java.awt.headless", "true");
		String host = args.length > 0 ? args[0] : "127.0.0.1";
		int port = args.length > 1 ? Integer.parseInt(args[1]) : 8091;
		File folder = new File(args.length > 2 ? args[2] : "stubs/server");
		start(host, port, folder);
		System.out.println("Cookbook server stand-in on http://" + host + ":" + port + PATH);
	}

	/** Starts serving; stop it with stop(0) on the returned server. */
	public static HttpServer start(String host, int port, File folder) throws IOException {
		return new CookbookServer(folder).serve(host, port);
	}

	/** Starts serving with this stand-in's data; stop it with stop(0) on the returned server. */
	public HttpServer serve(String host, int port) throws IOException {
		HttpServer http = HttpServer.create(new InetSocketAddress(host, port), 0);
		http.createContext(PATH, this::handle);
		http.start();
		return http;
	}

	private void handle(HttpExchange exchange) throws IOException {
		byte[] body;
		int status = 200;
		try {
			byte[] message;
			if ("POST".equals(exchange.getRequestMethod())) {
				message = readAll(exchange.getRequestBody());
			} else {
				message = Base64.getDecoder().decode(dataParameter(exchange.getRequestURI().getRawQuery()));
			}
			TreeNode request = schema.read(new DataInputStream(new ByteArrayInputStream(message)));
			System.out.println(exchange.getRequestMethod() + " " + request.name + " " + text(request, "id"));
			body = serialize(reply(request));
		} catch (Exception e) {
			status = 400;
			body = ("Bad request: " + e).getBytes(StandardCharsets.UTF_8);
		}
		exchange.getResponseHeaders().set("Content-Type", status == 200 ? "binary/octet-stream" : "text/plain");
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	/** The data parameter of a raw query; a raw '+' is a Base64 character, not a space. */
	private static String dataParameter(String rawQuery) throws IOException {
		if (rawQuery != null) {
			for (String pair : rawQuery.split("&")) {
				if (pair.startsWith("data=")) {
					return URLDecoder.decode(pair.substring(5).replace("+", "%2B"), "UTF-8");
				}
			}
		}
		throw new IOException("no data parameter");
	}

	byte[] serialize(TreeNode node) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		schema.write(node, new DataOutputStream(bytes));
		return bytes.toByteArray();
	}

	/** The reply to one request message. */
	synchronized TreeNode reply(TreeNode request) throws IOException {
		String id = text(request, "id");
		switch (request.name) {
		case "imagelistget": {
			TreeNode reply = new TreeNode("imagelistreply");
			for (String one : id.split(",")) {
				if (!one.isEmpty()) {
					TreeNode item = new TreeNode("item");
					item.addChild(node("id", one));
					item.addChild(node("imagedata", picture(one, 0, 0)));
					reply.addChild(item);
				}
			}
			return reply;
		}
		case "imageget": {
			addView(id, 1);
			TreeNode reply = new TreeNode("imagereply");
			reply.addChild(node("id", id));
			reply.addChild(node("imagedata", picture(id, number(request, "width"), number(request, "height"))));
			reply.addChild(node("ratevalue", rating(id)));
			return reply;
		}
		case "rateget":
			// Asked by a recipe page whose picture the client already holds: a view as well.
			addView(id, 1);
			return rateReply("ratereply", id);
		case "ratepost": {
			int[] grades = ratings.computeIfAbsent(id, k -> new int[2]);
			grades[0] += Integer.parseInt(text(request, "ratevalue").trim());
			grades[1]++;
			String visits = text(request, "num_visit");
			if (visits != null) {
				addView(id, Integer.parseInt(visits.trim()));
			}
			return rateReply("ratepostreply", id);
		}
		case "toprecipeget":
			return topList(text(request, "feedtype"));
		case "versionget": {
			Properties settings = new Properties();
			try (InputStreamReader in = new InputStreamReader(
					new FileInputStream(new File(folder, "version.properties")), StandardCharsets.UTF_8)) {
				settings.load(in);
			}
			TreeNode reply = new TreeNode("versionreply");
			reply.addChild(node("feedid", text(request, "feedid")));
			reply.addChild(node("message", settings.getProperty("message", "")));
			reply.addChild(node("url", settings.getProperty("url", "")));
			reply.addChild(node("new", Integer.valueOf(settings.getProperty("new", "0").trim())));
			return reply;
		}
		case "recipeget":
			return liveRecipes();
		case "stats":
			// The client's running totals per screen, answered with its pages as they came: a
			// reply without children is taken for an error by the client.
			return request;
		default:
			return new TreeNode("errorreply");
		}
	}

	private TreeNode rateReply(String name, String id) throws IOException {
		TreeNode reply = new TreeNode(name);
		reply.addChild(node("id", id));
		reply.addChild(node("ratevalue", rating(id)));
		return reply;
	}

	/**
	 * The rounded average grade; "0" for a known recipe nobody rated, "-1" (the client's error
	 * value) for an id the server has no recipe for.
	 */
	private String rating(String id) throws IOException {
		int[] grades = ratings.get(id);
		if (grades != null) {
			return String.valueOf((grades[0] + grades[1] / 2) / grades[1]);
		}
		return known(id) ? "0" : "-1";
	}

	/** A bundled recipe or one of recipes.txt. */
	private boolean known(String id) throws IOException {
		for (Recipe recipe : recipes) {
			if (recipe.id.equals(id)) {
				return true;
			}
		}
		TreeNode[] live = liveRecipes().children;
		for (int i = 0; live != null && i < live.length; i++) {
			if (id.equals(live[i].findChild("id").value)) {
				return true;
			}
		}
		return false;
	}

	private void addView(String id, int count) {
		List<Long> times = views.computeIfAbsent(id, k -> new ArrayList<>());
		for (int i = 0; i < count; i++) {
			times.add(System.currentTimeMillis());
		}
	}

	/**
	 * Views of a recipe since the given time. The program's "stats" pages name its screens, not
	 * recipes, so a recipe's use is counted from the requests its page makes.
	 */
	private long viewsSince(String id, long since) {
		long count = 0;
		for (long time : views.getOrDefault(id, new ArrayList<>())) {
			if (time >= since) {
				count++;
			}
		}
		return count;
	}

	/**
	 * Feed type 1: most views, 3: most views this week, 2: best average grade. Ties keep the
	 * bundled order; at most 25 recipes.
	 */
	private TreeNode topList(String feedType) {
		long weekAgo = System.currentTimeMillis() - WEEK_MILLIS;
		Comparator<Recipe> order;
		switch (feedType.trim()) {
		case "2":
			order = Comparator.comparingDouble(r -> {
				int[] grades = ratings.get(r.id);
				return grades == null ? 0 : -(double) grades[0] / grades[1];
			});
			break;
		case "3":
			order = Comparator.comparingLong(r -> -viewsSince(r.id, weekAgo));
			break;
		default:
			order = Comparator.comparingLong(r -> -viewsSince(r.id, 0));
			break;
		}
		List<Recipe> sorted = new ArrayList<>(recipes);
		sorted.sort(order);

		TreeNode reply = new TreeNode("toprecipereply");
		for (Recipe recipe : sorted.subList(0, Math.min(TOP_COUNT, sorted.size()))) {
			TreeNode item = new TreeNode("item");
			item.addChild(node("id", recipe.id));
			item.addChild(node("name", recipe.name));
			item.addChild(node("pageid", String.valueOf(recipe.file)));
			item.addChild(node("pageindex", String.valueOf(recipe.index)));
			reply.addChild(item);
		}
		return reply;
	}

	/**
	 * The recipes of recipes.txt: "key value" lines, a recipe starting at each "id"; keys name,
	 * instructions, category (repeated) and ingredient (repeated, "qty|category|name").
	 */
	private TreeNode liveRecipes() throws IOException {
		TreeNode reply = new TreeNode("recipereply");
		TreeNode recipe = null, categories = null, ingredients = null;
		try (BufferedReader in = Files.newBufferedReader(new File(folder, "recipes.txt").toPath(),
				StandardCharsets.UTF_8)) {
			for (String line; (line = in.readLine()) != null;) {
				if (line.trim().isEmpty() || line.startsWith("#")) {
					continue;
				}
				int space = line.indexOf(' ');
				String key = space < 0 ? line : line.substring(0, space);
				String value = space < 0 ? "" : line.substring(space + 1).trim();
				switch (key) {
				case "id":
					recipe = new TreeNode("recipe");
					recipe.addChild(node("id", value));
					recipe.addChild(categories = new TreeNode("categories"));
					recipe.addChild(ingredients = new TreeNode("ingredients"));
					reply.addChild(recipe);
					break;
				case "name":
				case "instructions":
					recipe.addChild(node(key, value));
					break;
				case "category":
					categories.addChild(node("category", value));
					break;
				case "ingredient":
					String[] parts = value.split("\\|", 3);
					TreeNode ingredient = node("ingredient", parts[2].trim());
					ingredient.put("qty", parts[0].trim());
					ingredient.put("category", parts[1].trim());
					ingredients.addChild(ingredient);
					break;
				default:
					throw new IOException("recipes.txt: unknown key " + key);
				}
			}
		}
		return reply;
	}

	/**
	 * images/<id>.png from the folder, scaled to width x height when both are given; else a plain
	 * generated picture of the asked width (120 when none) and height (in proportion when none).
	 */
	private byte[] picture(String id, int width, int height) throws IOException {
		File file = new File(new File(folder, "images"), id + ".png");
		if (file.isFile() && (width <= 0 || height <= 0)) {
			return Files.readAllBytes(file.toPath());
		}
		int w = width > 0 ? width : DEFAULT_WIDTH;
		int h = height > 0 ? height : w * DEFAULT_HEIGHT / DEFAULT_WIDTH;
		BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		if (file.isFile()) {
			g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
			g.drawImage(ImageIO.read(file), 0, 0, w, h, null);
		} else {
			// A light colour picked from the id, so different recipes look different (ids that
			// differ in one digit get hues far apart).
			g.setColor(Color.getHSBColor(((id.hashCode() * 97) & 0xff) / 255f, 0.35f, 0.9f));
			g.fillRect(0, 0, w, h);
		}
		g.dispose();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		return png.toByteArray();
	}

	private static TreeNode node(String name, Object value) {
		return new TreeNode(name).withValue(value);
	}

	private static String text(TreeNode request, String child) {
		TreeNode node = request.findChild(child);
		return node == null ? null : (String) node.value;
	}

	private static int number(TreeNode request, String child) {
		TreeNode node = request.findChild(child);
		return node == null || node.value == null ? 0 : ((Integer) node.value).intValue();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;) {
			bytes.write(buffer, 0, n);
		}
		return bytes.toByteArray();
	}
}
