// Stand-in for the Paper server: a scoreboard team with its color, friendly fire and entries by player name.
package org.bukkit.scoreboard;

import java.util.LinkedHashSet;
import java.util.Set;

import net.kyori.adventure.text.format.NamedTextColor;

public class Team
{
    private final Scoreboard scoreboard;
    private final String name;
    private final Set<String> entries = new LinkedHashSet<>();
    private NamedTextColor color;
    private boolean allowFriendlyFire;

    Team(Scoreboard scoreboard, String name)
    {
        this.scoreboard = scoreboard;
        this.name = name;
    }

    public String getName()
    {
        return name;
    }

    /**
     * This answers null until a color is set.
     */
    public NamedTextColor color()
    {
        return color;
    }

    public void color(NamedTextColor color)
    {
        this.color = color;
    }

    public boolean allowFriendlyFire()
    {
        return allowFriendlyFire;
    }

    public void setAllowFriendlyFire(boolean allowFriendlyFire)
    {
        this.allowFriendlyFire = allowFriendlyFire;
    }

    public Set<String> getEntries()
    {
        return new LinkedHashSet<>(entries);
    }

    public boolean hasEntry(String entry)
    {
        return entries.contains(entry);
    }

    public void addEntry(String entry)
    {
        // Paper moves the entry out of its previous team; this keeps both.
        entries.add(entry);
    }

    public void removeEntry(String entry)
    {
        entries.remove(entry);
    }

    public void unregister()
    {
        // Paper's team methods then throw IllegalStateException; this keeps working.
        scoreboard.teams.remove(name);
    }
}
