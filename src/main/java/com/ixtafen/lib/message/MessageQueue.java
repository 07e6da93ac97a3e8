/*
 * Delivers each message to every factory bound under that message's space, using a static map from
 * space string to a list of factories. Factories join through bindFactory and leave through
 * unBindFactory. Each of those calls asks onGetNameSpace for the space again, so it must return
 * the same value both times. All three methods lock on the class.
 */
package com.ixtafen.lib.message;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageQueue {

    private final static Map<String, List<MessageFactory>> mMessageFactoryListMap = new HashMap<>();

    public synchronized static void send(Message message) {
        if (!mMessageFactoryListMap.containsKey(message.getSpace())) return;
        List<MessageFactory> factoryList = mMessageFactoryListMap.get(message.getSpace());
        if (factoryList == null) return;
        // Loops over a copy, so a factory that binds or unbinds from inside onReceive (the lock is
        // reentrant) cannot cause a ConcurrentModificationException.
        for (MessageFactory factory : new ArrayList<>(factoryList)) {
            factory.onReceive(message);
        }
    }

    /**
     * Binding the same factory twice adds it twice, so it receives each message twice; one unbind
     * removes only the first occurrence.
     */
    public synchronized static void bindFactory(MessageFactory messageFactory) {
        String space = messageFactory.onGetNameSpace();

        List<MessageFactory> factoryList = null;
        if (mMessageFactoryListMap.containsKey(space)) {
            factoryList = mMessageFactoryListMap.get(space);
        }
        if (factoryList == null) {
            factoryList = new ArrayList<>();
        }
        factoryList.add(messageFactory);

        mMessageFactoryListMap.put(space, factoryList);
    }

    public synchronized static void unBindFactory(MessageFactory messageFactory) {
        String space = messageFactory.onGetNameSpace();
        if (!mMessageFactoryListMap.containsKey(space)) return;
        List<MessageFactory> factoryList = mMessageFactoryListMap.get(space);
        if (factoryList != null) {
            // The list stays in the map even after it becomes empty, and send then loops over
            // nothing.
            factoryList.remove(messageFactory);
        }
    }
}
