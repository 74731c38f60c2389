// Stand-in for Bukkit's JavaPlugin: the class a plugin's main class extends.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.InputStream;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;

public abstract class JavaPlugin {

    private Server server;
    private String name;

    // Called by the server once, before onEnable; name is the one in plugin.yml.
    public final void init(Server running, String pluginName) {
        server = running;
        name = pluginName;
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        return false;
    }

    public Logger getLogger() {
        return Logger.getLogger(name);
    }

    public Server getServer() {
        return server;
    }

    // plugins/<name> under the server's working folder.
    public File getDataFolder() {
        return new File("plugins", name);
    }

    public InputStream getResource(String filename) {
        return getClass().getClassLoader().getResourceAsStream(filename);
    }
}
