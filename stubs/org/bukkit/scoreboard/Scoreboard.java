// Stand-in for the Paper server: teams by name.
package org.bukkit.scoreboard;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class Scoreboard
{
    final Map<String, Team> teams = new LinkedHashMap<>();

    public Team getTeam(String name)
    {
        return teams.get(name);
    }

    /**
     * A name already taken is refused.
     */
    public Team registerNewTeam(String name)
    {
        if(teams.containsKey(name)) throw new IllegalArgumentException("Team " + name + " already exists");

        Team team = new Team(this, name);
        teams.put(name, team);
        return team;
    }

    /**
     * This answers a copy in the order the teams were registered.
     */
    public Set<Team> getTeams()
    {
        return new LinkedHashSet<>(teams.values());
    }
}
