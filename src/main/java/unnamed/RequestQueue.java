/*
 * Queues serialized requests for one server URL and sends them one at a time from a dedicated IO
 * thread. enqueue stores each request in a ten-slot ring at tail and wakes that thread.
 * processNext sends the request at head by POST, or as a base64 GET parameter once a POST has been
 * refused, hands the response to the listener and frees the slot. A second thread asks the
 * listener about timeouts every two seconds and calls reset to drop pending requests. Failures
 * reach the listener through onFailure.
 */
package unnamed;

import com.veltenia.midlet.GekkoMIDlet;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.HttpsConnection;

public final class RequestQueue {

    private Thread ioThread, errorThread;
    private boolean errorNotify = false;
    private boolean running = true;

    /**
     * Parallel arrays indexed by slot; a non-null entry in requests marks the slot as taken.
     */
    private TreeNode requests[] = new TreeNode[10];
    private int requestIds[] = new int[10];
    /**
     * head is the next slot to send and tail the next free one. Both are volatile because the IO
     * thread reads them outside the lock.
     */
    private volatile int tail = 0, head = 0;

    private String url;
    private String lastError = "";
    /**
     * 0 means POST. Once a POST gets a non-OK response it becomes 1, and every later request in
     * this queue goes by GET.
     */
    private volatile int useGet = 0;
    private ServerClient listener;

    public RequestQueue(ServerClient listener, String url) {
        this.listener = listener;
        this.url = url;

        ioThread = new Thread(new IoWorker(this), "IO thread");
        ioThread.start();

        errorThread = new Thread(new ErrorWorker(this), "Error thread");
        errorThread.start();
    }

    /**
     * Serializes the head request and appends it base64-encoded as the data parameter, joined with
     * & when the URL already has a query. Example: url s?a=1 becomes s?a=1&data= followed by the
     * encoding.
     */
    private HttpConnection buildGetConnection() throws IOException {
        byte[] bytes = listener.serialize(requests[head]);
        String enc = new String(Base64.encode(bytes));
        String param;

        if (url.indexOf('?') > -1) {
            param = "&data=" + enc;
        } else {
            param = "?data=" + enc;
        }

        return openConnection(url + param);
    }

    private void readResponse(HttpConnection connection)
    throws IOException, EOFException {

        DataInputStream input = connection.openDataInputStream();

        // Passes the head request's id along with the stream; the finally closes the stream even
        // if dispatch throws.
        try {
            listener.readAndDispatch(requestIds[head], input);
        } finally {
            input.close();
        }
    }

    private void processNext() {
        if (head == tail) {
            return;
        }

        System.out.println(requestIds[head] + " Do HTTP-Connection ");
        HttpConnection connection = null;

        try {
            if (useGet == 0) {
                connection = openConnection(url);

                DataOutputStream output = connection.openDataOutputStream();
                listener.writeMessage(requests[head], output);

                output.close();
            } else {
                connection = buildGetConnection();
            }

            if (connection.getResponseCode() == HttpConnection.HTTP_OK) {
                readResponse(connection);
            } else {
                // Only a refused POST falls back to GET, and only once; a non-OK GET response is
                // not read.
                if (useGet == 0) {
                    System.out.println("post failed, trying get");
                    useGet = 1;
                    connection.close();
                    connection = buildGetConnection();

                    if (connection.getResponseCode() == HttpConnection.HTTP_OK) {
                        readResponse(connection);
                    }
                }
            }
        } catch (Throwable e) {
            int failedId = requestIds[head];

            if (e instanceof ConnectionNotFoundException) {
                lastError = "TCP serverConnection failed!";
            } else if (e instanceof SecurityException) {
                lastError = "User did not allow serverConnection";
                // A refused permission is reported with id -1 instead of the request's own id.
                failedId = -1;
            } else {
                lastError = e.toString();
            }

            e.printStackTrace();
            System.err.println(requestIds[head] + " Error: " + lastError);

            listener.onFailure(lastError, failedId);
        } finally {
            // Clearing the slot before moving head frees it for enqueue, which treats a non-null
            // slot as full. Done under the lock reset takes, so a reset cannot fall in between.
            synchronized (this) {
                requests[head] = null;
                head = (head + 1) % requests.length;
            }

            if (connection != null) {
                try {
                    connection.close();
                } catch (IOException e) {
                }
            }

            synchronized (ioThread) {
                ioThread.notify();
            }
        }

        // When GekkoMIDlet.finished is set, the current screen is set on the display again after
        // passing through null.
        if (GekkoMIDlet.finished) {
            GekkoMIDlet.display.setCurrent(null);
            GekkoMIDlet.display.setCurrent(GekkoMIDlet.getCurrentScreen());
        }

    }

    /**
     * https URLs are cast to HttpsConnection. The method follows useGet at opening time, which is
     * why processNext sets useGet before calling buildGetConnection.
     */
    private HttpConnection openConnection(String url) throws IOException {
        HttpConnection connection;

        if (url.startsWith("https")) {
            connection = (HttpsConnection) Connector.open(url);
        } else {
            connection = (HttpConnection) Connector.open(url);
        }

        connection.setRequestProperty("Content-Type", "binary/octet-stream");

        if (useGet == 0) {
            connection.setRequestMethod(HttpConnection.POST);
        } else {
            connection.setRequestMethod(HttpConnection.GET);
        }
        return connection;
    }

    public final class IoWorker implements Runnable {

        public final RequestQueue queue;

        private IoWorker(RequestQueue queue) {
            this.queue = queue;
        }

        public final void run() {
            System.out.println("Started " + Thread.currentThread().getName());

            while (queue.running) {
                try {
                    // Any throwable is logged here so the loop keeps running.
                    queue.processNext();
                } catch (Throwable e) {
                    GekkoMIDlet.log("ServerConnection.IOHandler : " + e.getMessage());
                }

                // With nothing queued, the thread waits up to 500 ms on its own monitor; enqueue's
                // notify cuts the wait short.
                if (queue.tail == queue.head) {
                    synchronized (queue.ioThread) {
                        try {
                            queue.ioThread.wait(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    public final class ErrorWorker implements Runnable {

        public final RequestQueue queue;

        private ErrorWorker(RequestQueue queue) {
            this.queue = queue;
        }

        public final void run() {
            System.out.println("Started " + Thread.currentThread().getName());

            // Runs for the life of the application, waking every two seconds, or earlier when
            // enqueue notifies it while errorNotify is set.
            while (true) {
                try {
                    if (queue.errorNotify) {
                        queue.reset();
                    }

                    checkTimeout();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                synchronized (queue.errorThread) {
                    try {
                        queue.errorThread.wait(2000);
                    } catch (InterruptedException e) {
                    }
                }
            }
        }

        /**
         * When the listener reports expired requests, lastError becomes Timeout! and the pending
         * requests are dropped.
         */
        private void checkTimeout() {
            if (queue.listener.expireTimeouts()) {
                queue.lastError = "Timeout!";
                queue.reset();
            }
        }
    }

    /**
     * The slot at tail stays occupied until the IO thread clears it, so a non-null slot means the
     * ring is full; the listener is told and false is returned.
     */
    public final synchronized boolean enqueue(int messageId, TreeNode request) {
        if (requests[tail] != null) {
            System.err.println(messageId + " Queue was full: " + tail);
            lastError = "Queue was full";
            listener.onFailure(lastError, messageId);

            return false;
        }

        requests[tail] = request;
        requestIds[tail] = messageId;
        tail = (tail + 1) % requests.length;

        synchronized (ioThread) {
            ioThread.notify();
        }

        if (errorNotify) {
            synchronized (errorThread) {
                errorThread.notify();
            }
        }
        return true;
    }

    /**
     * Drops every pending request. The one at head may be on its way on the IO thread, which
     * clears it and moves head on when done, so it is kept and tail set just after it.
     */
    private synchronized void reset() {
        for (int i = 0; i < requests.length; i++) {
            if (i != head) {
                requests[i] = null;
            }
        }

        // Example: head 3 still holding its request gives tail 4, so only that request stays. An
        // empty head slot leaves tail equal to head, which processNext reads as empty.
        tail = (requests[head] == null) ? head : (head + 1) % requests.length;
    }
}
