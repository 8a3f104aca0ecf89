// Stand-in for the Paper server: static access to the one running StandInServer.
package org.bukkit;

import java.util.Collection;
import java.util.List;

import net.kyori.adventure.text.Component;

import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scoreboard.ScoreboardManager;

public final class Bukkit
{
    static StandInServer server;

    private Bukkit()
    {}

    public static PluginManager getPluginManager()
    {
        return server.pluginManager;
    }

    public static BukkitScheduler getScheduler()
    {
        return server.scheduler;
    }

    public static ScoreboardManager getScoreboardManager()
    {
        return server.scoreboardManager;
    }

    /**
     * This finds an online player by the whole name, ignoring case, or answers null.
     */
    public static Player getPlayer(String name)
    {
        // Unlike Paper, there is no prefix match here; Paper's getPlayer also finds Bob from "Bo".
        return server.online.get(name.toLowerCase());
    }

    public static Collection<Player> getOnlinePlayers()
    {
        return List.copyOf(server.online.values());
    }

    public static Inventory createInventory(InventoryHolder holder, int size, Component title)
    {
        return new Inventory(holder, size, title);
    }
}
