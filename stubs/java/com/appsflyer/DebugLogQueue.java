// Stand-in for the AppsFlyer Android SDK (not served by any registry here): the debug message
// queue. It keeps every pushed message.
package com.appsflyer;

import java.util.ArrayList;
import java.util.List;

public class DebugLogQueue {
    private static final DebugLogQueue INSTANCE = new DebugLogQueue();

    private final List<String> messages = new ArrayList<>();

    public static DebugLogQueue getInstance() {
        return INSTANCE;
    }

    public synchronized void push(String message) {
        messages.add(message);
    }
}
