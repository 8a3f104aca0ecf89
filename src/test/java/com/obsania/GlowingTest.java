/*
 * Tests drive the Glowing plug-in end to end through StandInServer. Each test calls start to write
 * a patterns file (or none), enable the plug-in from plugin.yml and join an operator. It then
 * sends command lines, tab completions, menu clicks, joins and scheduler ticks, and checks
 * main-scoreboard teams, glowing flags, pending tasks and sent messages. Warnings logged to
 * "Glowing" are gathered by a handler that is added before each test and removed after it. Bukkit
 * answers for whichever server was built last, so calling start again mid-test moves every static
 * helper to the new server.
 */
package com.obsania;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.StandInServer;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.scoreboard.Team;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Each test runs Glowing as the stand-in server loads it: plugin.yml, onEnable, commands, clicks,
 * joins and ticks.
 */
class GlowingTest
{
    /**
     * The static field keeps the logger strongly referenced, so the handler added to it cannot be
     * lost if the logging manager drops loggers nobody holds.
     */
    private static final Logger LOGGER = Logger.getLogger("Glowing");

    /**
     * "fire" animates through three colors. "red" shares its id with a color and has one color and
     * no item.
     */
    private static final String PATTERNS = """
            patterns:
              fire:
                display-name: Fire
                item: BLAZE_POWDER
                colors: [red, gold, yellow]
              red:
                display-name: Crimson
                colors: [dark_red]
            """;

    /**
     * JUnit gives each test a fresh empty directory, so no patterns file exists unless start
     * writes one.
     */
    @TempDir
    File folder;

    /**
     * Only message text is kept, with no level, so every record the handler receives counts toward
     * the exact list a test compares.
     */
    private final List<String> warnings = new ArrayList<>();
    private final Handler warningHandler = new Handler()
    {
        @Override
        public void publish(LogRecord record)
        {
            // getMessage is the raw message, without level or parameter formatting.
            warnings.add(record.getMessage());
        }

        @Override
        public void flush()
        {}

        @Override
        public void close()
        {}
    };

    private StandInServer server;
    private Player alex;
    private CommandSender console;

    /**
     * This writes patterns.yml into the data folder unless yaml is null, enables Glowing and lets
     * the operator Alex join.
     */
    private void start(String yaml) throws Exception
    {
        // The constructor sets Bukkit.server, so team, tasks and tick act on this server from here
        // on.
        server = new StandInServer(folder);
        console = server.getConsoleSender();
        // The file is written before enable so the plug-in reads it while loading. With null, the
        // plug-in copies its bundled file, as the first test checks.
        if(yaml != null) writePatterns(yaml);
        server.enable();
        // The plug-in is already enabled here, so the join event reaches its listeners.
        alex = server.join("Alex");
        // Op is granted after the join, and StandInServer keeps the same Player for a rejoin, so
        // Alex stays an operator after quitting and joining again.
        alex.setOp(true);
    }

    @BeforeEach
    void addWarningHandler()
    {
        // The logger is static and shared by all tests, so without the matching removal, handlers
        // would pile up and feed lists from earlier tests.
        LOGGER.addHandler(warningHandler);
    }

    @AfterEach
    void removeWarningHandler()
    {
        LOGGER.removeHandler(warningHandler);
    }

    private File patternsFile()
    {
        return new File(folder, "plugins/Glowing/patterns.yml");
    }

    private void writePatterns(String yaml) throws IOException
    {
        // The temporary folder starts empty, and Files.writeString fails when the parent directory
        // is missing.
        patternsFile().getParentFile().mkdirs();
        Files.writeString(patternsFile().toPath(), yaml);
    }

    private void run(CommandSender sender, String line)
    {
        // StandInServer drops the leading slash and splits the rest on single spaces.
        server.command(sender, line);
    }

    private static String last(CommandSender sender)
    {
        // Messages are stored as MiniMessage text, so assertions compare tags such as "<red>".
        // This throws when the sender has received nothing.
        return sender.getMessages().get(sender.getMessages().size() - 1);
    }

    private static Team team(String name)
    {
        // Answers null when no team has that name, which tests use to show that a glow team was
        // unregistered.
        return Bukkit.getScoreboardManager().getMainScoreboard().getTeam(name);
    }

    private static int tasks()
    {
        // Tests read this count to see whether the animation timer is scheduled.
        return Bukkit.getScheduler().getPendingTasks().size();
    }

    private static void tick(int ticks)
    {
        Bukkit.getScheduler().tick(ticks);
    }

    private static Inventory menu(Player player)
    {
        // This throws NullPointerException while no menu is open, because getOpenInventory then
        // answers null.
        return player.getOpenInventory().getTopInventory();
    }

    private static List<String> lore(Player player, int slot)
    {
        // Lore is serialized back to MiniMessage, so a blank spacer line compares as "".
        return menu(player).getItem(slot).getItemMeta().lore().stream().map(MiniMessage.miniMessage()::serialize).toList();
    }

    private static String title(Player player)
    {
        return MiniMessage.miniMessage().serialize(menu(player).title());
    }

    @Test
    void firstEnableCopiesBundledPatternsAndColorCommandGlows() throws Exception
    {
        start(null);

        // The bundled resource must be copied byte for byte when no file exists yet.
        assertArrayEquals(getClass().getResourceAsStream("/patterns.yml").readAllBytes(), Files.readAllBytes(patternsFile().toPath()));

        run(alex, "/glowing red");

        // A glow team is named from the color's short id plus "_glow", so red gives "red_glow".
        assertEquals(NamedTextColor.RED, team("red_glow").color());
        assertEquals(Set.of("Alex"), team("red_glow").getEntries());
        assertTrue(alex.isGlowing());
    }

    @Test
    void loadingKeepsTheFileAndDropsBrokenPatternsWithWarnings() throws Exception
    {
        // Mixed keeps red and gold, badItem is dropped as a whole, and noColors loses its only
        // color and is then dropped.
        String yaml = """
                patterns:
                  Mixed:
                    colors: [red, sparkle, gold]
                  badItem:
                    item: NOT_AN_ITEM
                    colors: [red]
                  noColors:
                    colors: [sparkle]
                """;
        start(yaml);

        // Loading must leave an existing file untouched, even one with errors.
        assertEquals(yaml, Files.readString(patternsFile().toPath()));
        // Warnings follow file order because ConfigurationSection keeps keys in a LinkedHashMap.
        assertEquals(List.of(
                "Pattern 'Mixed' has an unknown color 'sparkle', skipping that color.",
                "Pattern 'badItem' has an invalid item, skipping.",
                "Pattern 'noColors' has an unknown color 'sparkle', skipping that color.",
                "Pattern 'noColors' has no valid colors, skipping."), warnings);
        // Dropped patterns are not offered, and no color name starts with "ba" or "no".
        assertEquals(List.of(), server.tabComplete(alex, "/glowing ba"));
        assertEquals(List.of(), server.tabComplete(alex, "/glowing no"));

        // The pattern id matches in any case, but the team name is lowercase. Because sparkle was
        // skipped, the first tick moves from red to gold.
        run(alex, "/glowing MIXED");
        assertEquals(NamedTextColor.RED, team("mixed_glow").color());
        tick(1);
        assertEquals(NamedTextColor.GOLD, team("mixed_glow").color());

        warnings.clear();
        // A second server over the same folder reads a file with no patterns section, which only
        // produces this warning.
        start("other: {}\n");
        assertEquals(List.of("patterns.yml has no 'patterns' section - no patterns loaded."), warnings);
        // With no patterns loaded, the first argument offers only the sixteen named text colors
        // and three more words.
        assertEquals(16 + 3, server.tabComplete(alex, "/glowing ").size());
    }

    @Test
    void colorByNameOrShortIdInAnyCaseKeepsOneTeam() throws Exception
    {
        start(PATTERNS);

        run(alex, "/glowing DARK_RED");
        // DARK_RED is matched by name, and its team uses the short id "dred".
        assertEquals(NamedTextColor.DARK_RED, team("dred_glow").color());

        run(alex, "/glowing Ylw");
        // Choosing a new color removes the old team, so a player sits in one glow team at a time.
        assertNull(team("dred_glow"));
        assertEquals(NamedTextColor.YELLOW, team("ylw_glow").color());
        assertEquals(Set.of("Alex"), team("ylw_glow").getEntries());
        assertTrue(team("ylw_glow").allowFriendlyFire());
        assertEquals("<green>Glow set to <yellow>Yellow", last(alex));

        // An unknown color leaves the current glow in place.
        run(alex, "/glowing sparkle");
        assertEquals("<red>Invalid color.", last(alex));
        assertEquals(Set.of("Alex"), team("ylw_glow").getEntries());
    }

    @Test
    void permissionComesFromOpAdminNodeOrTheNodeItself() throws Exception
    {
        start(PATTERNS);
        Player bob = server.join("Bob");

        // Without op or a node the command does nothing and sends no message at all.
        run(bob, "/glowing gold");
        assertNull(team("gold_glow"));
        assertFalse(bob.isGlowing());
        assertEquals(List.of(), bob.getMessages());

        bob.addPermission("glowing.anycolor");
        run(bob, "/glowing gold");
        assertEquals(Set.of("Bob"), team("gold_glow").getEntries());

        Player carl = server.join("Carl");
        // CommandSender.hasPermission only matches exact nodes, so glowing.* working means the
        // plug-in asks for that node by name.
        carl.addPermission("glowing.*");
        run(carl, "/glowing gold");
        assertEquals(Set.of("Bob", "Carl"), team("gold_glow").getEntries());
    }

    @Test
    void patternAnimatesFromItsCurrentColorAndStopsWhenIdle() throws Exception
    {
        start(PATTERNS);

        run(alex, "/glowing fire");
        assertEquals(NamedTextColor.RED, team("fire_glow").color());
        assertEquals(1, tasks());
        // Colors step after the first tick and then every tenth tick: tick 1 gives gold, ticks 2
        // to 10 keep it, and tick 11 gives yellow.
        tick(1);
        assertEquals(NamedTextColor.GOLD, team("fire_glow").color());
        tick(9);
        assertEquals(NamedTextColor.GOLD, team("fire_glow").color());
        tick(1);
        assertEquals(NamedTextColor.YELLOW, team("fire_glow").color());

        run(alex, "/glowing clear");
        // With no animated glow left in use, the timer is cancelled.
        assertEquals(0, tasks());

        run(alex, "/glowing fire");
        // Selecting fire again resumes from its current color, yellow, and the next step wraps
        // around to red.
        assertEquals(NamedTextColor.YELLOW, team("fire_glow").color());
        tick(1);
        assertEquals(NamedTextColor.RED, team("fire_glow").color());

        run(alex, "/glowing red");
        // The pattern id "red" wins over the color red, giving dark_red. A single-color pattern
        // leaves no timer running.
        assertEquals(NamedTextColor.DARK_RED, team("red_glow").color());
        assertEquals(0, tasks());
    }

    @Test
    void anotherPlayerNeedsThePlayerNode() throws Exception
    {
        start(PATTERNS);
        Player bob = server.join("Bob");
        Player carl = server.join("Carl");
        carl.addPermission("glowing.anycolor");

        // Targeting another player also needs glowing.anycolor.player. Without it, no team is
        // made.
        run(carl, "/glowing gold Bob");
        assertNull(team("gold_glow"));

        carl.addPermission("glowing.anycolor.player");
        // The target name matches in any case, and the reply uses the stored name "Bob".
        run(carl, "/glowing fire bob");
        assertEquals(Set.of("Bob"), team("fire_glow").getEntries());
        assertTrue(last(carl).endsWith(" glow to Bob"));

        run(carl, "/glowing gold Bob");
        assertNull(team("fire_glow"));
        assertEquals(Set.of("Bob"), team("gold_glow").getEntries());

        run(carl, "/glowing sparkle Bob");
        assertEquals("<red>Invalid color.", last(carl));
        run(carl, "/glowing gold Nobody");
        assertEquals("<red>Player is not online.", last(carl));

        run(carl, "/glowing clear Bob");
        assertNull(team("gold_glow"));
        assertFalse(bob.isGlowing());
        assertEquals("<green>Cleared glow for Bob", last(carl));
    }

    @Test
    void clearRemovesOwnGlowAndRefusesTheConsole() throws Exception
    {
        start(PATTERNS);

        run(alex, "/glowing gold");
        run(alex, "/glowing clear");
        assertNull(team("gold_glow"));
        assertFalse(alex.isGlowing());
        assertEquals("<green>Glow removed.", last(alex));

        run(console, "/glowing clear");
        assertEquals("<red>Only players can use this command.", last(console));
    }

    @Test
    void reloadNeedsItsNodeReadsTheEditedFileAndRestartsPositions() throws Exception
    {
        start(PATTERNS);
        Player bob = server.join("Bob");

        // Bob lacks the reload node and gets a refusal message, unlike the silent refusal for
        // colors.
        run(bob, "/glowing reload");
        assertEquals("<red>You do not have permission.", last(bob));

        run(alex, "/glowing fire");
        tick(1);
        // The appended ice entry is indented two spaces, which places it under patterns.
        writePatterns(PATTERNS + "  ice:\n    colors: [aqua, white]\n");
        run(console, "/glowing reload");
        assertEquals("<green>Glowing patterns reloaded.", last(console));
        // Fire is still in use, so the timer survives the reload.
        assertEquals(1, tasks());

        run(alex, "/glowing ice");
        assertEquals(NamedTextColor.AQUA, team("ice_glow").color());
        run(alex, "/glowing fire");
        // Fire was at gold before the reload and starts again from red, so reload resets
        // positions.
        assertEquals(NamedTextColor.RED, team("fire_glow").color());
    }

    @Test
    void helpListsTheFiveForms() throws Exception
    {
        start(PATTERNS);

        run(alex, "/glowing help");

        // "\\<" is how MiniMessage serializes a literal "<" in plain text.
        assertEquals(List.of("<white>/glowing - open menu", "<white>/glowing \\<color|pattern>", "<white>/glowing \\<color|pattern> \\<player>",
                "<white>/glowing clear", "<white>/glowing reload"), alex.getMessages());
    }

    @Test
    void tabCompletesColorsPatternsAndWordsThenPlayers() throws Exception
    {
        start(PATTERNS);
        server.join("Bob");

        // Prefix matching ignores case, and colors come back in NamedTextColor order.
        assertEquals(List.of("dark_red", "dark_green", "dark_aqua", "dark_blue", "dark_purple", "dark_gray"), server.tabComplete(alex, "/glowing D"));
        assertEquals(List.of("fire"), server.tabComplete(alex, "/glowing f"));
        assertEquals(List.of("help"), server.tabComplete(alex, "/glowing h"));
        // Player names follow join order, which online keeps in a LinkedHashMap.
        assertEquals(List.of("Alex", "Bob"), server.tabComplete(alex, "/glowing red "));
        assertEquals(List.of("Bob"), server.tabComplete(alex, "/glowing red b"));
        assertEquals(List.of(), server.tabComplete(alex, "/glowing red Bob "));
    }

    @Test
    void colorMenuSelectsTogglesAndClears() throws Exception
    {
        start(PATTERNS);
        run(console, "/glowing");
        assertEquals("<red>Only players can use this.", last(console));
        Player bob = server.join("Bob");
        run(bob, "/glowing");
        // Bob has no permission, so no menu opens for him.
        assertNull(bob.getOpenInventory());

        run(alex, "/glowing");
        Inventory first = menu(alex);
        assertEquals("<blue>Glow Colors", title(alex));
        // A menu click is cancelled and selects the color at once.
        assertTrue(server.click(alex, 10));
        assertEquals(Set.of("Alex"), team("dred_glow").getEntries());
        tick(1);
        // The menu is rebuilt a tick later as a new inventory that shows the selection.
        assertNotSame(first, menu(alex));
        assertEquals(List.of("<blue>Click to select", "", "<green>Selected"), lore(alex, 10));
        assertFalse(menu(alex).getItem(10).getItemMeta().getEnchants().isEmpty());

        // Clicking the selected entry again turns the glow off.
        server.click(alex, 10);
        assertNull(team("dred_glow"));
        assertFalse(alex.isGlowing());

        server.click(alex, 12);
        server.click(alex, 33);
        assertNull(team("gold_glow"));
        // At raw slot 50, the test expects a plain click to stay uncancelled while a shift-click
        // and any drag are cancelled.
        assertFalse(server.click(alex, 50));
        assertTrue(server.click(alex, 50, true));
        assertTrue(server.drag(alex));
    }

    @Test
    void patternsMenuPagesSelectsTogglesClearsAndGoesBack() throws Exception
    {
        StringBuilder yaml = new StringBuilder("patterns:\n");
        // 22 two-color patterns are more than one page can hold.
        for(int i = 1; i <= 22; i++) yaml.append("  p").append(i).append(": {colors: [red, gold]}\n");
        start(yaml.toString());

        run(alex, "/glowing");
        server.click(alex, 32);
        tick(1);
        assertEquals("<blue>Glow Patterns", title(alex));
        // A pattern with no item is shown as paper.
        assertEquals(Material.PAPER, menu(alex).getItem(1).getType());

        server.click(alex, 35);
        tick(1);
        // Page two is the last page, so slot 35 is empty there.
        assertNull(menu(alex).getItem(35));
        server.click(alex, 1);
        // p22 is first on page two, so a page holds 21 patterns.
        assertEquals(Set.of("Alex"), team("p22_glow").getEntries());
        tick(1);
        assertEquals(List.of("<blue>Animated glow", "", "<blue>Click to select", "", "<green>Selected"), lore(alex, 1));
        server.click(alex, 1);
        assertNull(team("p22_glow"));

        server.click(alex, 1);
        server.click(alex, 31);
        assertNull(team("p22_glow"));

        assertTrue(server.click(alex, 50, true));
        server.click(alex, 27);
        tick(1);
        assertEquals("<blue>Glow Colors", title(alex));
    }

    @Test
    void joinRestoresTheGlowAndResumesAnimation() throws Exception
    {
        start(PATTERNS);

        run(alex, "/glowing gold");
        // StandInServer.quit clears the glowing flag, and the join must restore it from the team
        // membership.
        server.quit("Alex");
        assertFalse(alex.isGlowing());
        server.join("Alex");
        assertTrue(alex.isGlowing());

        // A team kept on the main scoreboard from before, whose member was offline.
        Bukkit.getScoreboardManager().getMainScoreboard().registerNewTeam("fire_glow").addEntry("Bob");
        // Before Bob joins, the fire team has no online member, so no timer runs.
        assertEquals(0, tasks());
        Player bob = server.join("Bob");
        assertTrue(bob.isGlowing());
        // A joining member of an animated team gets the glow back and starts the timer.
        assertEquals(1, tasks());
    }

    @Test
    void restartCancelsTheTimerAndResumesIt() throws Exception
    {
        start(PATTERNS);
        run(alex, "/glowing fire");

        server.disable();
        // Disabling the plug-in must cancel its pending tasks.
        assertEquals(0, tasks());

        server.enable();
        assertEquals(1, tasks());
        tick(1);
        // After the restart, fire starts again from red, so one tick gives gold.
        assertEquals(NamedTextColor.GOLD, team("fire_glow").color());
    }
}
