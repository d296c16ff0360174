/*
 * Backend stand-in: the text messages and mails the server sends (one-time passwords), standing in for
 * the SMS gateway and the mail server, which can't be had here. Each message is printed in the server's
 * log, as a phone or a mailbox would get it, and kept here: a phone's inbox can be read back with
 * {@link #lastMessage(String)}, as a user reads the SMS on the phone.
 */
package stubs.backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class UserSms {

    /** The sender the app's SMS reader (IncomingSms) knows: its name ends with "SHOPCL". */
    static final String SENDER = "VM-SHOPCL";

    private static final Map<String, List<String>> INBOXES = new LinkedHashMap<>();

    private UserSms() {
    }

    /** Sends a text message to a phone number (or a mail to an address): logged and kept. */
    static synchronized void send(String to, String text) {
        if (to == null || to.trim().isEmpty()) {
            return;
        }
        String key = to.trim().toLowerCase();
        System.out.println("[backend] " + (key.contains("@") ? "mail to " : "SMS from " + SENDER + " to ") + key
                + ": " + text);
        List<String> inbox = INBOXES.get(key);
        if (inbox == null) {
            inbox = new ArrayList<>();
            INBOXES.put(key, inbox);
        }
        inbox.add(text);
    }

    /**
     * The last message that reached a phone number (or mail address), or null: stands for the phone's
     * SMS inbox.
     */
    public static synchronized String lastMessage(String to) {
        List<String> inbox = to == null ? null : INBOXES.get(to.trim().toLowerCase());
        return inbox == null || inbox.isEmpty() ? null : inbox.get(inbox.size() - 1);
    }
}
