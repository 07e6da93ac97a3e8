package com.ixtafen.lib.message;

/**
 * Sends messages to the factories bound in MessageQueue.
 */
public class IxtafenMessage {
    public static void sendMessage(Message message) {
        // Delivery is left to MessageQueue, and nothing comes back to the sender.
        MessageQueue.send(message);
    }
}
