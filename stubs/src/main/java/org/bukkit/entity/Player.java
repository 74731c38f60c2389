// Stand-in for a Bukkit player: has no permissions and prints what it is sent.
package org.bukkit.entity;

import org.bukkit.command.CommandSender;

public class Player implements CommandSender {

    private final String name;

    public Player(String name) {
        this.name = name;
    }

    public boolean hasPermission(String permission) {
        return false;
    }

    public void sendMessage(String message) {
        System.out.println("[to " + name + "] " + message);
    }

    public void kickPlayer(String message) {
        System.out.println(name + " was kicked: " + message);
    }
}
