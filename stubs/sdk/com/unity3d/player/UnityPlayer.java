/*
 * Stand-in for Unity's engine class UnityPlayer (the engine is not part of this project).
 * UnitySendMessage prints each message the game's scripts would receive and keeps it in messages.
 */
package com.unity3d.player;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class UnityPlayer {
    public static final List<String> messages = new CopyOnWriteArrayList<>();

    public static void UnitySendMessage(String gameObject, String method, String message) {
        String line = gameObject + "." + method + ": " + message;
        System.out.println(line);
        messages.add(line);
    }
}
