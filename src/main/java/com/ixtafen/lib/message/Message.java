package com.ixtafen.lib.message;

/**
 * A message for the factories bound to its name space.
 */
public class Message {
    private final String space;
    private final String name;

    /**
     * space picks the factories that receive it; name tells messages apart within them.
     */
    public Message(String space, String name) {
        this.space = space;
        this.name = name;
    }

    public String getSpace() {
        return space;
    }

    public String getName() {
        return name;
    }
}
