// Stand-in SMS gateway: billing is not rebuilt here. MicroEmulator's Connector opens "sms://" through
// this class. It prints each text it is given and answers unpaid: send fails, so nothing is bought.
// Only a test's own call to setPaid makes it accept.
package org.microemu.cldc.sms;

import java.io.IOException;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

public class Connection implements ClosedConnection, MessageConnection {

    private static boolean paid = false;

    public static void setPaid(boolean p) {
        paid = p;
    }

    public javax.microedition.io.Connection open(String name) {
        return this;
    }

    public Message newMessage(String type) {
        // Always returns a text message whatever the type, unlike JSR 120, which builds the
        // requested kind.
        return new Text();
    }

    public void send(Message message) throws IOException {
        Text text = (Text) message;
        System.out.println("SMS to " + text.address + ": " + text.payload);
        if (!paid) {
            throw new IOException("unpaid");
        }
    }

    public void close() {
    }

    static class Text implements TextMessage {

        String address;
        String payload;

        public void setAddress(String address) {
            this.address = address;
        }

        public void setPayloadText(String text) {
            this.payload = text;
        }
    }
}
