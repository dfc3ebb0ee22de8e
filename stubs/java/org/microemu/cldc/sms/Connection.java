/*
 * Stand-in for the sms:// connection of a phone (JSR 120), not a real SMS service. It replaces
 * the do-nothing class of the same name in microemu-jsr-120: MicroEmulator's Connector opens
 * "sms://..." by loading org.microemu.cldc.sms.Connection (Class.forName from its own class
 * loader, so this class must come before that jar on the emulator's classpath) and calling
 * ConnectionImplementation.openConnection(url, mode, timeouts). Each sent message is appended to the outbox file named by the
 * system property "cookbook.outbox" (default "outbox.txt"), one line per message:
 *   number;text
 * with line breaks in the text written as "\n".
 */
package org.microemu.cldc.sms;

import java.io.IOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

import org.microemu.microedition.io.ConnectionImplementation;

/** A client sms:// connection whose sent messages go to the outbox file. */
public class Connection implements MessageConnection, ConnectionImplementation {

    private static final String PREFIX = "sms://";

    private static final Object outboxLock = new Object();

    /** The URL this connection was opened with, e.g. "sms://+46701234567". */
    private String address;

    private boolean closed;

    /** Called by MicroEmulator's Connector through Class.newInstance. */
    public Connection() {
    }

    /** A new connection to the number in name; mode and timeouts do not matter here. */
    public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts) throws IOException {
        if (!name.startsWith(PREFIX) || name.length() == PREFIX.length()) {
            throw new IllegalArgumentException("not an sms:// address with a number: " + name);
        }
        Connection c = new Connection();
        c.address = name;
        return c;
    }

    public Message newMessage(String type) {
        return newMessage(type, address);
    }

    /** Only text messages are served. */
    public Message newMessage(String type, String address) {
        if (!TEXT_MESSAGE.equals(type)) {
            throw new IllegalArgumentException("stand-in serves only text messages: " + type);
        }
        return new OutboxTextMessage(address);
    }

    /** Appends "number;text" to the outbox file. */
    public void send(Message message) throws IOException {
        if (closed) {
            throw new IOException("connection closed");
        }
        String to = message.getAddress();
        if (to == null || !to.startsWith(PREFIX)) {
            throw new IllegalArgumentException("message has no sms:// address: " + to);
        }
        String text = ((TextMessage) message).getPayloadText();
        String line = to.substring(PREFIX.length()) + ";"
                + (text == null ? "" : text.replace("\r", "").replace("\n", "\\n")) + "\n";
        synchronized (outboxLock) {
            try (Writer w = Files.newBufferedWriter(Paths.get(System.getProperty("cookbook.outbox", "outbox.txt")),
                    StandardCharsets.UTF_8, StandardOpenOption.CREATE, StandardOpenOption.APPEND)) {
                w.write(line);
            }
        }
    }

    /** One segment per 160 characters of text. */
    public int numberOfSegments(Message message) {
        String text = ((TextMessage) message).getPayloadText();
        return text == null || text.length() == 0 ? 1 : (text.length() + 159) / 160;
    }

    /** A client connection receives nothing. */
    public Message receive() throws IOException {
        throw new IOException("stand-in client connection receives no messages");
    }

    /** A client connection receives nothing, so the listener is never called. */
    public void setMessageListener(MessageListener listener) throws IOException {
    }

    public void close() throws IOException {
        closed = true;
    }
}
