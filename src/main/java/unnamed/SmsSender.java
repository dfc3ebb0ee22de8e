package unnamed;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

// Sends a text message on a background thread and reports the outcome to a listener.
public class SmsSender {

    private String url;

    private String message;

    private AlertListener listener;

    /**
     * The values are kept in fields for the background thread, which reads them after start().
     */
    public final void send (AlertListener caller, String phoneNumber, String text) {

        this.listener = caller;

        url = "sms://" + phoneNumber;

        this.message = text;

        Thread thread = new Thread() {
            public final void run() {
                doSend (SmsSender.this);
            }
        };

        thread.start();
    }

    /**
     * Any failure, including a missing messaging API, ends in onTaskFailed. Success calls
     * onTaskSucceeded. The listener may be null.
     */
    private void sendMessage() {
        MessageConnection conn = null;
        try {
            // fails when the messaging API is missing.
            Class.forName("javax.wireless.messaging.Message");

            conn =
                (MessageConnection) Connector.open(url);

            TextMessage newMessage = (TextMessage) conn
                .newMessage(MessageConnection.TEXT_MESSAGE);

            newMessage.setPayloadText(message);
            conn.send(newMessage);
            conn.close();

            if (listener == null)
            return;

            listener.onTaskSucceeded();

        } catch (Exception e) {
            try {
                if (conn != null)
                conn.close();
            } catch (Exception ignored) {
            }
            if (listener != null)
            listener.onTaskFailed();
        }
    }

    public static void doSend (SmsSender caller) {
        caller.sendMessage();
    }
}
