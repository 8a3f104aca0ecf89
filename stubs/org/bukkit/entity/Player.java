// Stand-in for the Paper server: a player, who may be online or not.
package org.bukkit.entity;

public class Player extends HumanEntity
{
    private boolean glowing;

    public Player(String name)
    {
        super(name);
    }

    public boolean isGlowing()
    {
        return glowing;
    }

    public void setGlowing(boolean glowing)
    {
        this.glowing = glowing;
    }
}
