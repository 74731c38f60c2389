/*
 * Schedules an automatic server restart. It reads a fixed-layout config.txt into a minute timer, a
 * title, subtitle texts, colors and a mode, then turns the texts into console title commands. Two
 * repeating scheduler tasks share the timer field: a once-per-minute task counts it down (or, in
 * mode 1, recomputes it from the clock) and shows warnings at 3 and 1 minutes. At zero a
 * once-per-second task takes over, shows the last subtitles, kicks every online player and sends
 * stop. The rsinfo and rstimer commands read and overwrite the same timer.
 */
package Obmerex;

import com.google.common.io.ByteStreams;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public final class JenoRestart extends JavaPlugin {

    /**
     * Set by /rstimer; once true, mode 1 stops recomputing timer from the clock, so the manual
     * value counts down.
     */
    private boolean changed = false;
    /**
     * Seconds left after timer reaches 0; set to 60 in onEnable, but subtitles are only shown from
     * 11 down to 1.
     */
    private int countdown;
    private int modus;
    private int rsStunden = 0;
    private int rsMinuten = 0;
    /**
     * Minutes until restart, shared by both tasks and both commands.
     */
    private int timer;
    private String Title;
    /**
     * Holds 13 entries; after onEnable each is a full title command: index 0 at 3 minutes, 1 at 1
     * minute, 2 to 12 in the last eleven seconds.
     */
    private String[] Subtitles;
    private String Kickmsg;
    private int titleColor;
    private int subColor;
    private String rsinfo;
    private String[] colorCodes;

    @Override
    public void onEnable() {
        getLogger().info("JMRestart by PluginAuthor (server.example)");
        // On a failed read or parse the method returns here, so no tasks are scheduled and the
        // title commands are never built.
        try {
            loadConfig();
        } catch (IOException | NumberFormatException e) {
            getLogger().info("Error loading config.txt. Seems to be broken.");
            return;
        }

        countdown = 60;

        // The index matches the hex digit read from config, so a color line of "c" parses to 12
        // and picks red.
        colorCodes = new String[16];

        // All colors as used by the title and subtitle command
        colorCodes[0] = "black"; // 0
        colorCodes[1] = "dark_blue"; // 1
        colorCodes[2] = "dark_green"; // 2
        colorCodes[3] = "dark_aqua"; // 3
        colorCodes[4] = "dark_red"; // 4
        colorCodes[5] = "dark_purple"; // 5
        colorCodes[6] = "gold"; // 6
        colorCodes[7] = "gray"; // 7
        colorCodes[8] = "dark_gray"; // 8
        colorCodes[9] = "blue"; // 9
        colorCodes[10] = "green"; // a
        colorCodes[11] = "aqua"; // b
        colorCodes[12] = "red"; // c
        colorCodes[13] = "light_purple"; // d
        colorCodes[14] = "yellow"; // e
        colorCodes[15] = "white"; // f

        // Title is overwritten with the whole console command, so from here on it no longer holds
        // the raw text.
        Title = "title @a title {text:\"" + Title + "\",color:" + colorCodes[titleColor] + ",bold:true}";

        for (int i = 0; i < Subtitles.length; i++) {
            Subtitles[i] = "title @a subtitle {text:\"" + Subtitles[i] + "\",color:" + colorCodes[subColor] + ",bold:true}";
        }

        // First run after 20 ticks, then every 1200 ticks, one minute at 20 ticks per second, so
        // timer counts minutes.
        Bukkit.getScheduler().runTaskTimer(this, new Runnable() {
            @Override
            public void run() {
                // Above 3 minutes, modus 1 recomputes timer from the clock until /rstimer sets
                // changed; otherwise timer goes down by one and the warnings wait for the next run.
                if (timer > 3 && !changed && modus == 1) {
                    timer = getTimer();

                } else if (timer > 3) {
                    timer -= 1;
                    return;
                }
                // Times are fade-in, stay and fade-out in ticks. At 2 nothing is shown; after the
                // 1-minute warning timer is 0 and no branch here changes it again.
                if (timer == 3) {
                    timer -= 1;
                    getServer().dispatchCommand(Bukkit.getConsoleSender(), "gamerule sendCommandFeedback false");
                    getServer().dispatchCommand(Bukkit.getConsoleSender(), "title @a times 10 180 10");
                    getServer().dispatchCommand(Bukkit.getConsoleSender(), Title);
                    getServer().dispatchCommand(Bukkit.getConsoleSender(), Subtitles[0]);
                } else if (timer == 2) {
                    timer -= 1;
                } else if (timer == 1) {
                    getServer().dispatchCommand(Bukkit.getConsoleSender(), "gamerule sendCommandFeedback false");
                    getServer().dispatchCommand(Bukkit.getConsoleSender(), "title @a times 10 180 10");
                    getServer().dispatchCommand(Bukkit.getConsoleSender(), Title);
                    getServer().dispatchCommand(Bukkit.getConsoleSender(), Subtitles[1]);
                    timer -= 1;
                }
            }
        }, 20L, 1200L);

        // Runs every second but does nothing until the minute task has brought timer to 0.
        Bukkit.getScheduler().runTaskTimer(this, new Runnable() {
            @Override
            public void run() {
                if (timer == 0) {
                    if (countdown > 11) {
                        countdown -= 1;
                    } else if (countdown != 0) {
                        getServer().dispatchCommand(Bukkit.getConsoleSender(), "gamerule sendCommandFeedback false");
                        getServer().dispatchCommand(Bukkit.getConsoleSender(), "title @a times 10 120 10");
                        getServer().dispatchCommand(Bukkit.getConsoleSender(), Title);
                        getServer().dispatchCommand(Bukkit.getConsoleSender(), Subtitles[12 - countdown + 1]);
                        countdown -= 1;
                    } else if (countdown == 0) {
                        // Command feedback, turned off for the title commands, is turned back on
                        // before stop.
                        for (Player p : Bukkit.getOnlinePlayers()) {
                            p.kickPlayer(Kickmsg);
                        }
                        getServer().dispatchCommand(Bukkit.getConsoleSender(), "gamerule sendCommandFeedback true");
                        getServer().dispatchCommand(Bukkit.getConsoleSender(), "stop");
                    }
                }
            }
        }, 20L, 20L);
    }


    /**
     * Without the needed permission both commands return true and send nothing, so no usage text
     * is shown.
     */
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        if (cmd.getName().equalsIgnoreCase("rsinfo")) {
            if(sender.hasPermission("jrs.info")) {
                sender.sendMessage(rsinfo + " " + timer);
            }
            return true;
        }
        else if (cmd.getName().equalsIgnoreCase("rstimer")) {
            if(sender.hasPermission("jrs.timer")) {
                if (args.length > 0) {
                    try {
                        // A value of 0 starts the final 60-second countdown at the next second; a
                        // negative value matches no branch in either task, so no warnings or
                        // restart follow.
                        timer = Integer.parseInt(args[0]);
                        changed = true;

                        sender.sendMessage(rsinfo + " " + timer);
                        return true;
                    } catch(NumberFormatException e){
                        // Returning false makes Bukkit show the command's usage message.
                        return false; // Return false falls der String keine Zahl ist oder nicht auf intyp anpassbar
                    }
                }
            }
            return true;
        } else {
            return false;
        }
    }

    private void loadConfig() throws IOException {
        if(!getDataFolder().exists()){
            getDataFolder().mkdir();
        }
        File file = new File(getDataFolder(), "config.txt");
        // On first start the bundled config_default.txt is copied in, so the position-based reads
        // below find the expected layout.
        if(!file.exists()){
            file.createNewFile();
            try(InputStream in = getResource("config_default.txt");
                OutputStream out = new FileOutputStream(file)){
                ByteStreams.copy(in, out);
            }
        }

        FileReader fr = new FileReader("plugins/JenoRestart/config.txt");
        BufferedReader br = new BufferedReader(fr);
        Subtitles = new String[13];
        String Temp = "";

        // Values sit at fixed lines with label lines between them; a short file makes readLine
        // return null, and parseInt then throws NumberFormatException.
        for (int i = 0; i < 7; i++) {
            Temp = br.readLine();
        }
        Temp = br.readLine(); // Line 8
        timer = Integer.parseInt(Temp);
        Temp = br.readLine();
        Temp = br.readLine();
        Title = br.readLine();
        Temp = br.readLine();
        for (int i = 0; i < 13; i++) {
            Subtitles[i] = br.readLine();
        }
        Temp = br.readLine();
        Kickmsg = br.readLine();
        Temp = br.readLine();
        Temp = br.readLine();
        // Colors are single hex digits, 0 to f.
        titleColor = Integer.parseInt(Temp,16);
        Temp = br.readLine();
        Temp = br.readLine();
        subColor = Integer.parseInt(Temp, 16);
        Temp = br.readLine();
        Temp = br.readLine();
        rsStunden = Integer.parseInt(Temp);
        Temp = br.readLine();
        Temp = br.readLine();
        rsMinuten = Integer.parseInt(Temp);
        Temp = br.readLine();
        Temp = br.readLine();
        modus = Integer.parseInt(Temp);
        Temp = br.readLine();
        rsinfo = br.readLine();
        br.close();
        // Out-of-range colors fall back to 15, white, so colorCodes is never indexed outside 0 to
        // 15.
        if(titleColor > 15){
            titleColor = 15;
        }
        if(subColor > 15){
            subColor = 15;
        }
        if(titleColor < 0){
            titleColor = 15;
        }
        if(subColor < 0){
            subColor = 15;
        }
        if(modus == 1){
            timer = getTimer();
            int std = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
            int min = Calendar.getInstance().get(Calendar.MINUTE);
            getLogger().info("Time now: " + std + ":" + min + " Restart-time: " + rsStunden + ":" + rsMinuten);
        }
        getLogger().info("Time to Server-restart set to " + timer + " minutes");
        getLogger().info("Configuration loaded.");
    }

    /**
     * Reads the hour and minute from Calendar in the default time zone; called by loadConfig and
     * by the minute task in mode 1.
     */
    private int getTimer(){
        int std = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        int min = Calendar.getInstance().get(Calendar.MINUTE);
        // Minutes until the next rsStunden:rsMinuten, 1 to 1440. At 14:30 with a 4:00 restart:
        // (24-14+4)*60 = 840, then 840 + (0-30) = 810. At 0:10 with 1:00: 1500 + (0-10) = 1490 is
        // over a day, so 50. At 4:10 with 4:30: 1440 + 20 = 1460, so 20.
        int cdwn = ((24 - std) + rsStunden) * 60; // Let's calculate the countdown time
        cdwn += (rsMinuten - min); // + minutes to the restart time - minutes passed in current hour
        // Subtracting one day keeps a restart later today from being pushed a day ahead; a restart
        // time equal to now gives 1440, a full day.
        if(cdwn > 1440){
            cdwn -= 1440;
        }
        return cdwn;
    }


    @Override
    public void onDisable() {
        getLogger().info("JenoRestart disabled");
    }
}
