/*
 * Drives the AntiXRay plug-in through a StandInServer with console lines, then checks the chat
 * text it prints and the config.yml it saves. Each test gets a new server over an empty temporary
 * folder. start points standard output at an in-memory buffer. run clears that buffer before each
 * batch, so an assertion sees only that batch's lines. A printed line is "[recipient] " plus the
 * message, so expected strings are built from the recipient's name, a colour code and the shared
 * fragments. A second call to start builds a new server and plug-in instance over the same folder,
 * so earlier timers and online players are gone.
 */
package me.ellevio.antixray;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.bukkit.configuration.file.FileConfiguration;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInServer;

/** Runs the plug-in in the stand-in server, as its start command does, and reads what it prints. */
class EventsTest
{
    /**
     * An alert is the recipient's colour code, ALERT, the same code with the count, then MINED;
     * the level at 25 reads "§e" + ALERT + "§e25" + MINED.
     */
    private static final String ALERT = "[Anti X-Ray] §fSteve§7 has mined ";
    private static final String MINED = "§7 diamond ore in the past 5 minutes.\n";

    @TempDir
    File folder;
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private StandInServer server;

    @BeforeEach
    void start() throws Exception
    {
        // Autoflush puts each println in the buffer before run reads it.
        System.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
        server = new StandInServer(folder);
        // load reads plugin.yml and the main class through this loader, so both must be on the
        // test class path.
        server.load(getClass().getClassLoader());
    }

    /** Runs console lines and returns what they printed. */
    private String run(String... lines) throws Exception
    {
        out.reset();
        for (String line : lines)
        {
            server.run(line);
        }
        return out.toString(StandardCharsets.UTF_8);
    }

    private FileConfiguration saved()
    {
        // A new instance reads the file on each call, so it shows only values already saved, and a
        // missing key reads as 0.
        return new FileConfiguration(new File(folder, "plugins/AntiXRay/config.yml"));
    }

    /** Writes config.yml as a server owner would, then starts the server again. */
    private void restartWith(String config) throws Exception
    {
        // A fresh temporary folder lacks this directory, and writeString would fail without it.
        Files.createDirectories(folder.toPath().resolve("plugins/AntiXRay"));
        Files.writeString(folder.toPath().resolve("plugins/AntiXRay/config.yml"), config);
        start();
    }

    private static String stats(int diamonds, int emeralds, int gold, int iron, int redstone, int lapis, int coal)
    {
        return "[Op] §eStats for Steve:\n[Op] §eDiamonds: " + diamonds + "\n[Op] §eEmeralds: " + emeralds + "\n[Op] §eGold: " + gold
            + "\n[Op] §eIron: " + iron + "\n[Op] §eRedstone: " + redstone + "\n[Op] §eLapis: " + lapis + "\n[Op] §eCoal: " + coal + "\n";
    }

    @Test
    void startLoadsTheConfigRegistersTheListenerAndTheCommand() throws Exception
    {
        // Seven stored iron plus one break gives 8, which needs the config read at start, the
        // listener and the command.
        restartWith("iron:\n  Steve: 7\n");
        assertEquals(stats(0, 0, 0, 8, 0, 0, 0), run("join Op op", "join Steve", "break Steve IRON_ORE", "Op /antixray stats Steve"));
    }

    @Test
    void oresAreCountedSavedAndKeptAfterARestart() throws Exception
    {
        // "stop" only makes run return false, so the 7 coal read next must already have been saved
        // by the breaks.
        run("join Steve", "break Steve DIAMOND_ORE", "break Steve EMERALD_ORE 2", "break Steve GOLD_ORE 3", "break Steve IRON_ORE 4",
            "break Steve REDSTONE_ORE 5", "break Steve LAPIS_ORE 6", "break Steve COAL_ORE 7", "break Steve STONE", "stop");
        assertEquals(7, saved().getInt("coal.Steve"));
        start();
        assertEquals(stats(1, 2, 3, 4, 5, 6, 7), run("join Op op", "Op /antixray stats Steve"));
        assertEquals(stats(0, 0, 0, 0, 0, 0, 0).replace("Steve", "Nobody"), run("Op /antixray stats Nobody"));
        assertEquals("", run("Op /antixray stats"));
    }

    @Test
    void alertsFireOnceAtEachLevelForTheStaffWhoseWarnLimitAllowsIt() throws Exception
    {
        // Two and Three keep their stored limits; None has no number stored, so gets every level.
        restartWith("warnlimit:\n  Two: 2\n  Three: 3\n  None: x\n");
        run("join One op", "join Two op", "join Three op", "join None op", "join Steve");
        // Twenty-four diamonds stay below the first level of 25. The 25th crosses it, with alerts
        // in join order and none for Steve, who is not op.
        assertEquals("", run("break Steve DIAMOND_ORE 24"));
        assertEquals("[One] §e" + ALERT + "§e25" + MINED + "[None] §e" + ALERT + "§e25" + MINED, run("break Steve DIAMOND_ORE"));
        // Reaching 49 repeats no 25 alert; the 50th gives the gold §6 level, which Three's limit
        // still skips.
        assertEquals("", run("break Steve DIAMOND_ORE 24"));
        assertEquals("[One] §6" + ALERT + "§650" + MINED + "[Two] §6" + ALERT + "§650" + MINED + "[None] §6" + ALERT + "§650" + MINED,
            run("break Steve DIAMOND_ORE"));
        String red = "§c" + ALERT + "§c100" + MINED;
        // Fifty breaks take the count from 50 to 100, yet each recipient gets one red alert, and
        // the 101st gives none.
        assertEquals("[One] " + red + "[Two] " + red + "[Three] " + red + "[None] " + red, run("break Steve DIAMOND_ORE 50"));
        assertEquals("", run("break Steve DIAMOND_ORE"));
    }

    @Test
    void silkTouchDiamondsCountInStatsButNotTowardAlerts() throws Exception
    {
        run("join Op op", "join Steve");
        // The silk word gives all 25 breaks a silk-touch item; the 25 plain breaks after them must
        // alert at 25, not 50.
        assertEquals(stats(25, 0, 0, 0, 0, 0, 0), run("break Steve DIAMOND_ORE 25 silk", "Op /antixray stats Steve"));
        assertEquals("[Op] §e" + ALERT + "§e25" + MINED, run("break Steve DIAMOND_ORE 25"));
    }

    @Test
    void eachJoinTimerResetsTheCounterEvery6000Ticks() throws Exception
    {
        // Both joins set timers due at tick 6000, so tick 5999 keeps the 20 and tick 6000 clears
        // them.
        run("join Op op", "join Steve", "break Steve DIAMOND_ORE 20", "tick 5999");
        assertEquals(20, saved().getInt("diamondsperfiveminutes.Steve"));
        run("tick 1");
        assertEquals(0, saved().getInt("diamondsperfiveminutes.Steve"));
        run("break Steve DIAMOND_ORE 20", "tick 6000");
        assertEquals(0, saved().getInt("diamondsperfiveminutes.Steve"));
        // A rejoin replaces the timer: the one from the first join no longer resets the count.
        run("tick 3000", "join Steve", "break Steve DIAMOND_ORE 20", "tick 3000");
        // The first join's timer would have fired at tick 18000; the rejoin at 15000 sets one due
        // at 21000.
        assertEquals(20, saved().getInt("diamondsperfiveminutes.Steve"));
    }

    @Test
    void staffGetAWarnLimitOnJoinAndSetTheirOwn() throws Exception
    {
        run("join Op op", "join Steve");
        // A joining op is expected to get limit 1 stored, and a player who is not op no entry.
        assertEquals(1, saved().getInt("warnlimit.Op"));
        assertFalse(saved().contains("warnlimit.Steve"));
        assertEquals("[Op] §aYour warn limit was set to 3\n", run("Op /antixray warnlimit 3"));
        assertEquals("", run("break Steve DIAMOND_ORE 50"));
        String wrong = "[Op] §cPlease provide a proper warn limit! (1-3)\n";
        assertEquals(wrong + wrong, run("Op /antixray warnlimit 4", "Op /antixray warnlimit"));
        // Rejoining keeps 3 rather than storing the default 1 again.
        run("join Op op");
        assertEquals(3, saved().getInt("warnlimit.Op"));
    }

    @Test
    void theCommandIsGatedAndShowsTheVersion() throws Exception
    {
        run("join Op op", "join Steve");
        assertEquals("[Op] §aAnti X-Ray v1.0\n", run("Op /antixray"));
        assertEquals("[Steve] §cYou do not have access to this command!\n", run("Steve /antixray"));
        // A line starting with the slash is sent as the console.
        assertEquals("[CONSOLE] §cYou must be a player to use this command!\n", run("/antixray"));
        assertEquals("[Op] §cIncorrect syntax!\nfoo", run("Op /antixray foo"));
    }
}
