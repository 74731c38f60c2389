package Obmerex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

// Loads the plugin from target/classes through the stand-in server; the working folder is target/server.
class JenoRestartTest {

    private static final Path CONFIG = Path.of("plugins/JenoRestart/config.txt");
    private final PrintStream console = System.out;
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private List<String> defaults;
    private Server server;

    @BeforeEach
    void captureOutput() throws Exception {
        // Clears any config left by an earlier test, so a test that wants its own config writes it
        // after this and before start.
        Files.deleteIfExists(CONFIG);
        defaults = Files.readAllLines(Path.of("../classes/config_default.txt"));
        // Autoflush is on, so each println is in the buffer as soon as it is printed.
        System.setOut(new PrintStream(out, true));
    }

    @AfterEach
    void restoreOutput() {
        System.setOut(console);
    }

    private void start(String... players) throws Exception {
        server = new Server(new File("../classes"), List.of(players));
    }

    private void run(String line) {
        server.dispatchCommand(server.getConsoleSender(), line);
    }

    private void ticks(int count) {
        // Stops early once the server has stopped, so tasks never run after the plugin is
        // disabled.
        for (int i = 0; i < count && server.isRunning(); i++) {
            server.getScheduler().tick();
        }
    }

    private List<String> lines() {
        return out.toString().lines().toList();
    }

    private String lastLine() {
        // Throws if nothing has been printed yet.
        return lines().get(lines().size() - 1);
    }

    @Test
    void firstEnableWritesDefaultConfigAndRsinfoAnswersIt() throws Exception {
        start();
        assertEquals(defaults, Files.readAllLines(CONFIG));
        run("rsinfo");
        assertEquals(defaults.get(38) + " " + defaults.get(7), lastLine());
    }

    @Test
    void rstimerSetsMinutesShowsUsageAndNeedsPermission() throws Exception {
        start("Alex");
        run("rstimer 7");
        // "x" is not a number, so the last output is the command's usage line.
        run("rstimer x");
        assertEquals("/rstimer <minutes>", lastLine());
        server.dispatchCommand(Bukkit.getOnlinePlayers().iterator().next(), "rstimer 2");
        run("rsinfo");
        assertEquals(defaults.get(38) + " 7", lastLine());
    }

    @Test
    void countdownShowsTitlesThenKicksAndStops() throws Exception {
        start("Alex");
        run("rstimer 3");
        // Drops the output of startup and rstimer, so only the countdown is compared.
        out.reset();
        // Five minutes is 6000 ticks, and ticks stops as soon as the server stops.
        ticks(5 * 60 * 20);
        assertFalse(server.isRunning());
        List<String> expected = new ArrayList<>();
        for (int i = 0; i < 13; i++) {
            expected.add("[run] gamerule sendCommandFeedback false");
            expected.add("[run] title @a times 10 " + (i < 2 ? 180 : 120) + " 10");
            expected.add("[run] title @a title {text:\"" + defaults.get(10) + "\",color:red,bold:true}");
            expected.add("[run] title @a subtitle {text:\"" + defaults.get(12 + i) + "\",color:yellow,bold:true}");
        }
        expected.add("Alex was kicked: " + defaults.get(26));
        expected.add("[run] gamerule sendCommandFeedback true");
        assertEquals(expected, lines());
    }

    @Test
    void rstimerCountsDownOneEachMinute() throws Exception {
        start();
        run("rstimer 5");
        // One minute is 1200 ticks, so 5 becomes 4.
        ticks(60 * 20);
        run("rsinfo");
        assertEquals(defaults.get(38) + " 4", lastLine());
        // At 4 minutes 30 seconds the server still runs. At 5 minutes 5 seconds it has stopped.
        ticks(210 * 20);
        assertTrue(server.isRunning());
        ticks(35 * 20);
        assertFalse(server.isRunning());
    }

    @Test
    void dailyRestartLaterInTheCurrentHourIsNotADayOff() throws Exception {
        // hh:59 of the hour two minutes from now: under 62 minutes away even if the minute turns.
        List<String> config = new ArrayList<>(defaults);
        config.set(32, "" + LocalTime.now().plusMinutes(2).getHour());
        config.set(34, "59");
        config.set(36, "1");
        Files.createDirectories(CONFIG.getParent());
        Files.write(CONFIG, config);
        start();
        run("rsinfo");
        // Reads the number after the rsinfo prefix and its space.
        int left = Integer.parseInt(lastLine().substring(defaults.get(38).length() + 1));
        // A restart later in the same hour must be 1 to 61 minutes away, not about a day.
        assertTrue(left >= 1 && left <= 61, "minutes left: " + left);
    }
}
