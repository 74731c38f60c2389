// Stand-in for a Bukkit server: loads one plugin from its plugin.yml, ticks the scheduler 20 times
// a second and runs each line typed on standard input as a console command.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public class Server {

    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final List<Player> players = new ArrayList<>();
    private final Map<String, Command> commands = new HashMap<>();
    private final JavaPlugin plugin;
    private boolean running = true;
    private final CommandSender console = new CommandSender() {
        public boolean hasPermission(String permission) {
            return true;
        }

        public void sendMessage(String message) {
            System.out.println(message);
        }
    };

    // pluginFile is the plugin's jar (or its classes folder); the working folder is the server's.
    @SuppressWarnings("unchecked")
    public Server(File pluginFile, List<String> playerNames) throws Exception {
        Bukkit.setServer(this);
        new File("plugins").mkdir();
        for (String name : playerNames) {
            players.add(new Player(name));
        }
        URLClassLoader loader = new URLClassLoader(new URL[] {pluginFile.toURI().toURL()}, Server.class.getClassLoader());
        Map<String, Object> description;
        try (InputStream in = loader.findResource("plugin.yml").openStream()) {
            description = new Yaml().load(in);
        }
        Map<String, Map<String, Object>> declared = (Map<String, Map<String, Object>>) description.get("commands");
        declared.forEach((name, entry) -> commands.put(name, new Command(name, (String) entry.get("usage"))));
        plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(this, (String) description.get("name"));
        plugin.onEnable();
    }

    public void dispatchCommand(CommandSender sender, String line) {
        String[] words = line.split(" ");
        Command command = commands.get(words[0]);
        if (command != null) {
            // This stub ignores any permission set in plugin.yml, whereas Bukkit checks a
            // command's declared permission before onCommand.
            if (!plugin.onCommand(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length))) {
                sender.sendMessage(command.getUsage().replace("<command>", words[0]));
            }
        } else if (line.equals("stop")) {
            plugin.onDisable();
            running = false;
        } else {
            // This stub only prints a command that no plugin declares, prefixed with [run],
            // whereas Bukkit would run it as a server command.
            System.out.println("[run] " + line);
        }
    }

    public boolean isRunning() {
        return running;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public CommandSender getConsoleSender() {
        return console;
    }

    public Collection<Player> getOnlinePlayers() {
        return players;
    }

    // args: the plugin jar, then the names of the players online.
    public static void main(String[] args) throws Exception {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%3$s] %5$s%n");
        Server server = new Server(new File(args[0]), Arrays.asList(args).subList(1, args.length));
        Queue<String> typed = new ConcurrentLinkedQueue<>();
        Thread reader = new Thread(() -> new BufferedReader(new InputStreamReader(System.in)).lines().forEach(typed::add));
        reader.setDaemon(true);
        reader.start();
        while (server.running) {
            String line = typed.poll();
            if (line != null) {
                server.dispatchCommand(server.console, line);
            } else {
                server.scheduler.tick();
                Thread.sleep(50);
            }
        }
    }
}
