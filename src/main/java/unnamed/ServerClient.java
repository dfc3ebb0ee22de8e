package unnamed;

import com.veltenia.midlet.GekkoMIDlet;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Client base of the server protocol: numbers the outgoing messages, hands them to a RequestQueue,
 * writes and reads them with a MessageSchema, and passes each reply to handleMessage.
 */
public abstract class ServerClient {
	/**
	 * The schema every client reads replies with.
	 */
	private static MessageSchema registeredSchema;

	/**
	 * The schema outgoing messages are written with.
	 */
	public MessageSchema serializer;

	private final String url;
	private final GekkoMIDlet midlet;

	/**
	 * Made on the first enqueue, so no threads start before a message is sent.
	 */
	private RequestQueue queue;
	private int nextId = 0;

	/**
	 * message id -> Long time after which the message has timed out.
	 */
	private Hashtable deadlines = new Hashtable();

	public ServerClient(String url, GekkoMIDlet midlet) {
		this.url = url;
		this.midlet = midlet;
	}

	public static void registerSchema(MessageSchema schema) {
		registeredSchema = schema;
	}

	/**
	 * Called with each reply.
	 */
	public abstract boolean handleMessage(TreeNode reply);

	/**
	 * Called when a message could not be sent; id -1 means the failure is not tied to one message.
	 */
	public abstract void onFailure(String message, int id);

	/**
	 * Queues a message to go out within timeoutMillis. The first two arguments and the last are
	 * passed as null, null and 0 by every caller and are not used.
	 */
	public final synchronized void enqueue(Object handler, Object context, TreeNode message,
			int timeoutMillis, int flags) {
		if (queue == null) {
			queue = new RequestQueue(this, url);
		}
		Integer id = new Integer(nextId++);
		deadlines.put(id, new Long(System.currentTimeMillis() + timeoutMillis));
		// A message the full queue refused has already been reported through onFailure.
		if (!queue.enqueue(id.intValue(), message)) {
			deadlines.remove(id);
		}
	}

	/**
	 * Sends one "stats" message with a "page" entry per screen in the usage history, when it has
	 * any.
	 */
	public final void sendStats() {
		UsageStats history = midlet.session.history;
		TreeNode stats = new TreeNode("stats");

		Enumeration names = history.getScreenNames();
		while (names.hasMoreElements()) {
			String name = (String) names.nextElement();
			TreeNode page = new TreeNode("page");
			page.put("viewname", name);
			page.put("viewcount", new Integer(history.getVisits(name)));
			page.put("viewtime", new Long(history.getTimeSpent(name)));
			stats.addChild(page);
		}

		if (stats.children != null) {
			enqueue(null, null, stats, 60000, 0);
		}
	}

	public final byte[] serialize(TreeNode message) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		writeMessage(message, out);
		out.flush();
		return bytes.toByteArray();
	}

	public final void writeMessage(TreeNode message, DataOutputStream out) throws IOException {
		serializer.write(message, out);
	}

	/**
	 * Reads the reply to message id and dispatches it. Messages go out in order, so every older
	 * message is done too and its timeout is dropped.
	 */
	public final void readAndDispatch(int id, DataInputStream in) throws IOException {
		TreeNode reply = registeredSchema.read(in);
		synchronized (this) {
			Enumeration ids = deadlines.keys();
			while (ids.hasMoreElements()) {
				Integer key = (Integer) ids.nextElement();
				if (key.intValue() <= id) {
					deadlines.remove(key);
				}
			}
		}
		handleMessage(reply);
	}

	/**
	 * True when a queued message has outlived its timeout; all timeouts are then dropped, as the
	 * queue empties itself.
	 */
	public final synchronized boolean expireTimeouts() {
		long now = System.currentTimeMillis();
		Enumeration times = deadlines.elements();
		while (times.hasMoreElements()) {
			if (((Long) times.nextElement()).longValue() < now) {
				deadlines.clear();
				return true;
			}
		}
		return false;
	}
}
