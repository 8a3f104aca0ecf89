// Stand-in for the Paper server: loads the plug-in that plugin.yml names and drives it from typed lines.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.kyori.adventure.text.Component;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.inventory.InventoryInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.InventoryView;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scoreboard.ScoreboardManager;
import org.bukkit.scoreboard.Team;
import org.yaml.snakeyaml.Yaml;

public class StandInServer
{
    final PluginManager pluginManager = new PluginManager();
    final BukkitScheduler scheduler = new BukkitScheduler();
    final ScoreboardManager scoreboardManager = new ScoreboardManager();
    final Map<String, Player> online = new LinkedHashMap<>();
    private final Map<String, Player> known = new HashMap<>();
    private final CommandSender console = new CommandSender("console");
    private final File folder;
    private JavaPlugin plugin;

    /**
     * The new server becomes the one that Bukkit answers for. The folder holds plugins/.
     */
    public StandInServer(File folder)
    {
        this.folder = folder;
        console.setOp(true);
        // Paper's Bukkit.setServer refuses a second server; here each new one replaces the last.
        Bukkit.server = this;
    }

    /**
     * The working directory is the server's folder. Each line of standard input is one action,
     * and the plug-in is disabled when input ends.
     */
    public static void main(String[] args) throws Exception
    {
        StandInServer server = new StandInServer(new File("."));
        server.enable();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for(String line = in.readLine(); line != null; line = in.readLine())
        {
            try
            {
                server.run(line);
            }
            catch(Exception e)
            {
                System.out.println("Could not run '" + line + "': " + e);
            }
        }
        server.disable();
    }

    private void run(String line) throws ReflectiveOperationException
    {
        String[] words = line.trim().split(" +");
        switch(words[0])
        {
            case "" ->
            {}
            case "join" -> join(words[1]);
            case "quit" -> quit(words[1]);
            case "op" -> player(words[1]).setOp(true);
            case "perm" -> player(words[1]).addPermission(words[2]);
            case "tab" -> System.out.println(tabComplete(player(words[1]), line.substring(line.indexOf('/'))));
            case "click" -> System.out.println("click " + words[2] + cancelled(click(player(words[1]), Integer.parseInt(words[2]), words.length > 3 && words[3].equals("shift"))));
            case "drag" -> System.out.println("drag" + cancelled(drag(player(words[1]))));
            case "tick" -> scheduler.tick(words.length > 1 ? Integer.parseInt(words[1]) : 1);
            case "teams" -> printTeams();
            case "restart" ->
            {
                disable();
                enable();
            }
            default ->
            {
                if(words[0].startsWith("/")) command(console, line.trim());
                else if(words.length > 1 && words[1].startsWith("/")) command(player(words[0]), line.substring(line.indexOf('/')).trim());
                else System.out.println("Unknown line: " + line);
            }
        }
    }

    private static String cancelled(boolean cancelled)
    {
        return cancelled ? ": cancelled" : ": not cancelled";
    }

    private void printTeams()
    {
        for(Team team : scoreboardManager.getMainScoreboard().getTeams())
        {
            System.out.println("team " + team.getName() + " color " + team.color() + " entries " + team.getEntries());
        }
        for(Player player : online.values()) System.out.println("player " + player.getName() + " glowing " + player.isGlowing());
    }

    private static Player player(String name)
    {
        return Objects.requireNonNull(Bukkit.getPlayer(name), name + " is not online");
    }

    /**
     * This reads plugin.yml from the classpath, creates the class that its main names, sets it up
     * and enables it.
     */
    public JavaPlugin enable() throws ReflectiveOperationException
    {
        Map<String, Object> description = new Yaml().load(StandInServer.class.getResourceAsStream("/plugin.yml"));
        plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(description, folder);
        plugin.onEnable();
        return plugin;
    }

    public void disable()
    {
        pluginManager.disablePlugin(plugin);
    }

    /**
     * A player who was online before comes back with the same op status and permission nodes.
     */
    public Player join(String name)
    {
        // Paper makes a new Player on each login, but here the same object returns, so tests keep
        // their reference.
        Player player = known.computeIfAbsent(name.toLowerCase(), key -> new Player(name));
        online.put(name.toLowerCase(), player);
        pluginManager.callEvent(new PlayerJoinEvent(player));
        return player;
    }

    /**
     * The glowing flag and the open menu belong to the player's entity, so both go when it leaves.
     */
    public void quit(String name)
    {
        Player player = player(name);
        // No PlayerQuitEvent is called here, unlike Paper.
        online.remove(name.toLowerCase());
        player.setGlowing(false);
        player.closeInventory();
    }

    public CommandSender getConsoleSender()
    {
        return console;
    }

    /**
     * This runs a typed line such as "/glowing red" as the sender. A command that plugin.yml does
     * not declare gets an unknown-command message.
     */
    public void command(CommandSender sender, String line)
    {
        String[] words = line.substring(1).split(" ");
        PluginCommand command = plugin.getCommand(words[0]);
        if(command == null) sender.sendMessage(Component.text("Unknown command: /" + words[0]));
        else command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    /**
     * A trailing space means an empty last argument, as a client sends it.
     */
    public List<String> tabComplete(CommandSender sender, String line)
    {
        String[] words = line.substring(1).split(" ", -1);
        PluginCommand command = plugin.getCommand(words[0]);
        return command == null ? List.of() : command.tabComplete(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    /**
     * This clicks a raw slot of the menu the player has open and answers whether the event ended
     * cancelled.
     */
    public boolean click(Player player, int rawSlot)
    {
        return click(player, rawSlot, false);
    }

    public boolean click(Player player, int rawSlot, boolean shiftClick)
    {
        return call(new InventoryClickEvent(openView(player), player, rawSlot, shiftClick));
    }

    public boolean drag(Player player)
    {
        return call(new InventoryDragEvent(openView(player), player));
    }

    private boolean call(InventoryInteractEvent event)
    {
        pluginManager.callEvent(event);
        return event.isCancelled();
    }

    private static InventoryView openView(Player player)
    {
        return Objects.requireNonNull(player.getOpenInventory(), player.getName() + " has no menu open");
    }
}
