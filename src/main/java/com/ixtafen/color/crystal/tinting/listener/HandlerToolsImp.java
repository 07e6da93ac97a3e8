/*
 * Sends messages keyed by a what code, with an optional object and int, and receives them in
 * onHandleMessage.
 */
package com.ixtafen.color.crystal.tinting.listener;

import android.os.Message;

public interface HandlerToolsImp {
    void sendMessage(int what);
    void sendMessage(int what, Object object);
    void sendMessage(int what, Object object, int arg);

    void onHandleMessage(Message msg, int what, Object obj);
}
