package com.ixtafen.lib.message;

/**
 * Receives the messages of one name space once bound to MessageQueue.
 */
public interface MessageFactory {
    /**
     * The name space whose messages this factory receives.
     */
    String onGetNameSpace();

    void onReceive(Message message);
}
