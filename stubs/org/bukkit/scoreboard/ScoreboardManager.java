// Stand-in for the Paper server: holds the main scoreboard for as long as the server runs.
package org.bukkit.scoreboard;

public class ScoreboardManager
{
    private final Scoreboard mainScoreboard = new Scoreboard();

    public Scoreboard getMainScoreboard()
    {
        return mainScoreboard;
    }
}
