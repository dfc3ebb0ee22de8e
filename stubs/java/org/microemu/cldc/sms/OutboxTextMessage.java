/*
 * Stand-in for a phone's JSR 120 text message (javax.wireless.messaging.TextMessage), not a
 * real SMS: created by the stand-in sms:// Connection and written to its outbox file on send.
 */
package org.microemu.cldc.sms;

import java.util.Date;

import javax.wireless.messaging.TextMessage;

/** A text message: address ("sms://number") and payload text. */
public class OutboxTextMessage implements TextMessage {

    private String address;

    private String payloadText;

    public OutboxTextMessage(String address) {
        this.address = address;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    /** Not kept by the stand-in. */
    public Date getTimestamp() {
        return null;
    }

    public String getPayloadText() {
        return payloadText;
    }

    public void setPayloadText(String text) {
        this.payloadText = text;
    }
}
