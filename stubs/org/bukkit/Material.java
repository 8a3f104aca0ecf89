// Stand-in for the Paper server: the materials that Glowing and its default patterns.yml name.
package org.bukkit;

public enum Material
{
    AMETHYST_SHARD,
    ARROW,
    BLAZE_POWDER,
    EMERALD,
    NETHER_STAR,
    PAPER,
    PRISMARINE_SHARD,
    WATER_BUCKET;

    /**
     * This ignores case and answers null for a name that is no material.
     */
    public static Material matchMaterial(String name)
    {
        for(Material material : values())
        {
            // Paper also strips a "minecraft:" prefix.
            if(material.name().equalsIgnoreCase(name)) return material;
        }

        return null;
    }
}
