/*
 * Lets players glow in a chosen color by putting them on a main-scoreboard team named "<id>_glow",
 * since a glowing entity's outline takes its team color. Single colors come from the fixed
 * GUI_COLORS table, and patterns come from patterns.yml. A pattern with several colors is animated
 * by one shared repeating task that steps each pattern team's color, so all members of a team
 * change together. Players reach this through the /glowing command and through two inventory
 * menus, which the click handlers recognise by their holder classes. State is shared through the
 * scoreboard teams plus patterns, patternIndexes and patternTask: the task starts once an animated
 * pattern team has entries and is cancelled from removeGlow once none do.
 */
package com.obsania;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextColor;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.command.TabCompleter;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitTask;
import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.scoreboard.Team;
import org.jspecify.annotations.NonNull;

public class Glowing extends JavaPlugin implements Listener, CommandExecutor, TabCompleter
{

    /**
     * hasPermission grants an action to operators, to holders of ADMIN_PERMISSION, or to holders
     * of the specific node passed in.
     */
    private static final String ADMIN_PERMISSION = "glowing.*";
    private static final String GUI_PERMISSION = "glowing.gui";
    private static final String RELOAD_PERMISSION = "glowing.reload";
    /**
     * Guards every action a player takes on their own glow, through both the menus and the
     * command, including clear.
     */
    private static final String SELF_PERMISSION = "glowing.anycolor";
    /**
     * Required for any two-argument command, which acts on a named online player.
     */
    private static final String PLAYER_PERMISSION = "glowing.anycolor.player";

    private static final String GUI_TITLE = "Glow Colors";
    private static final Component GUI_TITLE_COMPONENT = Component.text(GUI_TITLE, NamedTextColor.BLUE);
    /**
     * Five rows make 45 slots, and every slot used by the menu (10 to 33) falls inside that range.
     */
    private static final int GUI_ROWS = 5;

    /**
     * color becomes the team color and so drives the glow outline. displayColor is used only for
     * menu and chat text, and differs from color only for gray, dark gray and black. teamId is the
     * team-name prefix and also a command alias matched by getGlowColor.
     */
    private record GlowColor(NamedTextColor color, TextColor displayColor, String teamId, String displayName)
    {}

    /**
     * Keys are raw slot numbers in the main menu: 10–16 and 19–25 are columns 1–7 of rows 1 and 2,
     * and 29–30 sit in row 3. The insertion order is the order that getGlowColor and tab
     * completion walk.
     */
    private static final Map<Integer, GlowColor> GUI_COLORS = new LinkedHashMap<>();
    /**
     * These two slots must not be keys of GUI_COLORS, because handleMainGUIClick looks up a color
     * before it tests for them.
     */
    private static final int PATTERN_SLOT = 32;
    private static final int CLEAR_SLOT = 33;

    static
    {
        GUI_COLORS.put(10, new GlowColor(NamedTextColor.DARK_RED, NamedTextColor.DARK_RED, "dred", "Dark Red"));
        GUI_COLORS.put(11, new GlowColor(NamedTextColor.RED, NamedTextColor.RED, "red", "Red"));
        GUI_COLORS.put(12, new GlowColor(NamedTextColor.GOLD, NamedTextColor.GOLD, "gold", "Gold"));
        GUI_COLORS.put(13, new GlowColor(NamedTextColor.YELLOW, NamedTextColor.YELLOW, "ylw", "Yellow"));
        GUI_COLORS.put(14, new GlowColor(NamedTextColor.GREEN, NamedTextColor.GREEN, "grn", "Green"));
        GUI_COLORS.put(15, new GlowColor(NamedTextColor.DARK_GREEN, NamedTextColor.DARK_GREEN, "dgrn", "Dark Green"));
        GUI_COLORS.put(16, new GlowColor(NamedTextColor.DARK_AQUA, NamedTextColor.DARK_AQUA, "cyan", "Cyan"));
        GUI_COLORS.put(19, new GlowColor(NamedTextColor.AQUA, NamedTextColor.AQUA, "aqua", "Aqua"));
        GUI_COLORS.put(20, new GlowColor(NamedTextColor.BLUE, NamedTextColor.BLUE, "blue", "Blue"));
        GUI_COLORS.put(21, new GlowColor(NamedTextColor.DARK_BLUE, NamedTextColor.DARK_BLUE, "dblu", "Dark Blue"));
        GUI_COLORS.put(22, new GlowColor(NamedTextColor.DARK_PURPLE, NamedTextColor.DARK_PURPLE, "purp", "Purple"));
        GUI_COLORS.put(23, new GlowColor(NamedTextColor.LIGHT_PURPLE, NamedTextColor.LIGHT_PURPLE, "pink", "Pink"));
        GUI_COLORS.put(24, new GlowColor(NamedTextColor.WHITE, NamedTextColor.WHITE, "wite", "White"));
        GUI_COLORS.put(25, new GlowColor(NamedTextColor.GRAY, TextColor.color(0xBFBFBF), "gray", "Gray"));
        GUI_COLORS.put(29, new GlowColor(NamedTextColor.DARK_GRAY, TextColor.color(0x808080), "dgry", "Dark Gray"));
        GUI_COLORS.put(30, new GlowColor(NamedTextColor.BLACK, TextColor.color(0x404040), "blak", "Black"));
    }

    /**
     * teamId is the lowercased config key and serves as both the team-name prefix and the command
     * name. loadPatterns only stores a pattern whose colors list is non-empty, so colors.get(0) is
     * always valid.
     */
    private record Pattern(String teamId, String displayName, Material item, List<NamedTextColor> colors)
    {}

    /**
     * Keyed by lowercased id and kept in file order, which fixes each pattern's page and slot in
     * the patterns menu. Reload clears the map and refills it.
     */
    private final Map<String, Pattern> patterns = new LinkedHashMap<>();

    /**
     * Current position in each pattern's color list. The color lives on the team, so one index is
     * shared by every player wearing that pattern. loadPatterns resets it to 0.
     */
    private final Map<String, Integer> patternIndexes = new HashMap<>();

    private static final String PATTERNS_GUI_TITLE = "Glow Patterns";
    private static final Component PATTERNS_GUI_TITLE_COMPONENT = Component.text(PATTERNS_GUI_TITLE, NamedTextColor.BLUE);
    private static final int PATTERNS_GUI_ROWS = 5;

    /**
     * Columns 1–7 of rows 0–2, giving 21 pattern slots per page.
     */
    private static final List<Integer> PATTERN_GRID_SLOTS =
            List.of(1, 2, 3, 4, 5, 6, 7,
                    10, 11, 12, 13, 14, 15, 16,
                    19, 20, 21, 22, 23, 24, 25);
    private static final int PATTERNS_PER_PAGE = PATTERN_GRID_SLOTS.size();
    /**
     * Slot 27 is the bottom-left corner, 31 the bottom-middle and 35 the bottom-right of the
     * five-row menu.
     */
    private static final int PATTERN_BACK_SLOT = 27;
    private static final int PATTERN_CLEAR_SLOT = 31;
    private static final int PATTERN_NEXT_PAGE_SLOT = 35;

    /**
     * Marks an inventory as the main menu. The click and drag handlers identify menus by holder
     * type, not by title. The inventory is set after construction because createInventory needs
     * the holder first.
     */
    private static class MainGUIHolder implements InventoryHolder
    {
        private Inventory inventory;

        public void setInventory(@NonNull Inventory inventory)
        {
            this.inventory = inventory;
        }

        @Override
        public @NonNull Inventory getInventory()
        {
            return inventory;
        }
    }

    /**
     * Carries the page being shown, so a click can map a grid slot back to a pattern index and
     * reopen the same page.
     */
    private static class PatternsGUIHolder implements InventoryHolder
    {
        private final int page;
        private Inventory inventory;

        public PatternsGUIHolder(int page)
        {
            this.page = page;
        }

        public int page()
        {
            return page;
        }

        public void setInventory(Inventory inventory)
        {
            this.inventory = inventory;
        }

        @Override
        public @NonNull Inventory getInventory()
        {
            return inventory;
        }
    }

    /**
     * Null whenever no animation timer is scheduled. startPatternTask relies on this to avoid
     * scheduling a second timer, so each place that cancels the timer also resets it to null.
     */
    private BukkitTask patternTask = null;

    @Override
    public void onEnable()
    {
        // loadPatterns runs before the command check, so the join handler and the menus have
        // patterns even when the command fails to register.
        Bukkit.getPluginManager().registerEvents(this, this);
        loadPatterns();

        PluginCommand command = getCommand("glowing");

        if(command == null)
        {
            getLogger().severe("Command /glowing is missing from plugin.yml!");
            return;
        }

        command.setExecutor(this);
        command.setTabCompleter(this);

        // Resumes animation for pattern teams that already have entries on the main scoreboard
        // when the plugin enables.
        startPatternTask();
    }

    /**
     * Copies the bundled patterns.yml into the data folder only when it is absent, then reads each
     * key under "patterns". An unknown item skips the whole pattern, and an unknown color drops
     * only that color. A pattern whose colors all fail is skipped: for example, colors [red, nope]
     * yields [RED], while [nope] yields nothing and is skipped.
     */
    private void loadPatterns()
    {
        File file = new File(getDataFolder(), "patterns.yml");
        if(!file.exists()) saveResource("patterns.yml", false);

        YamlConfiguration config = YamlConfiguration.loadConfiguration(file);
        ConfigurationSection section = config.getConfigurationSection("patterns");
        if(section == null)
        {
            getLogger().warning("patterns.yml has no 'patterns' section - no patterns loaded.");
            return;
        }

        for(String rawId : section.getKeys(false))
        {
            ConfigurationSection pattern = section.getConfigurationSection(rawId);
            if(pattern == null) continue;

            // Lowercased so it matches command lookups, which lowercase their argument. Keys that
            // differ only in case collapse to one id: the later entry replaces the earlier one but
            // keeps its position in the map.
            String id = rawId.toLowerCase();
            // Without a display-name, the raw key is shown with its original case.
            String displayName = pattern.getString("display-name", rawId);

            // A missing item falls back to PAPER. matchMaterial returns null for a name it does
            // not know.
            Material item = Material.matchMaterial(pattern.getString("item", "PAPER"));
            if(item == null)
            {
                getLogger().warning("Pattern '" + rawId + "' has an invalid item, skipping.");
                continue;
            }

            List<NamedTextColor> colors = new ArrayList<>();
            for(String colorName : pattern.getStringList("colors"))
            {
                // Adventure's NAMES registry is keyed by lowercase names such as "dark_red", so
                // input like "Dark_Red" still resolves.
                NamedTextColor color = NamedTextColor.NAMES.value(colorName.toLowerCase());
                if(color == null)
                {
                    getLogger().warning("Pattern '" + rawId + "' has an unknown color '" + colorName + "', skipping that color.");
                    continue;
                }
                colors.add(color);
            }

            if(colors.isEmpty())
            {
                getLogger().warning("Pattern '" + rawId + "' has no valid colors, skipping.");
                continue;
            }

            patterns.put(id, new Pattern(id, displayName, item, colors));
            // Each pattern starts at its first color the first time it is applied.
            patternIndexes.put(id, 0);
        }
    }

    /**
     * Copies baseLore into a new list because the callers pass List.of lists, which cannot be
     * appended to. A selected item gets a green "Selected" line and a hidden Unbreaking enchant,
     * which gives it the enchantment glint. Color items' lore already ends with a blank line.
     * Animated pattern lore ends with "Click to select", so those callers ask for a blank line to
     * be inserted before "Selected".
     */
    private ItemStack buildGlowItem(Material material, Component displayName, List<Component> baseLore, boolean selected, boolean blankLineBeforeSelected)
    {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();

        meta.displayName(displayName);

        List<Component> lore = new ArrayList<>(baseLore);

        if(selected)
        {
            if(blankLineBeforeSelected) lore.add(Component.empty());
            lore.add(Component.text("Selected", NamedTextColor.GREEN));
            // The true flag ignores level restrictions. HIDE_ENCHANTS below keeps the enchant out
            // of the tooltip, leaving only the glint.
            meta.addEnchant(Enchantment.UNBREAKING, 1, true);
            meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
        }

        meta.lore(lore);
        item.setItemMeta(meta);
        return item;
    }

    private void openGUI(Player player)
    {
        MainGUIHolder holder = new MainGUIHolder();
        Inventory inv = Bukkit.createInventory(holder, GUI_ROWS * 9, GUI_TITLE_COMPONENT);
        holder.setInventory(inv);

        // Holds the player's team prefix, or an empty string when they are on no glow team.
        // Comparing it with each teamId decides which item shows as selected.
        String activeColor = getActiveColor(player);

        for(Map.Entry<Integer, GlowColor> entry : GUI_COLORS.entrySet())
        {
            int slot = entry.getKey();
            GlowColor glow = entry.getValue();
            boolean selected = activeColor.equals(glow.teamId());

            // Only the item whose teamId equals activeColor is built as selected.
            ItemStack item = buildGlowItem(Material.PAPER,
                    Component.text(glow.displayName(), glow.displayColor()),
                    List.of(Component.text("Click to select", NamedTextColor.BLUE), Component.empty()),
                    selected, false);

            inv.setItem(slot, item);
        }

        ItemStack patternsButton = new ItemStack(Material.NETHER_STAR);
        ItemMeta patternsMeta = patternsButton.getItemMeta();
        patternsMeta.displayName(Component.text("Patterns", NamedTextColor.LIGHT_PURPLE));
        patternsMeta.lore(List.of(Component.text("Animated multi-color glows", NamedTextColor.BLUE), Component.empty(), Component.text("Click to browse", NamedTextColor.BLUE)));
        patternsButton.setItemMeta(patternsMeta);
        inv.setItem(PATTERN_SLOT, patternsButton);

        ItemStack clear = new ItemStack(Material.WATER_BUCKET);
        ItemMeta clearMeta = clear.getItemMeta();
        clearMeta.displayName(Component.text("Clear Glow", NamedTextColor.RED));
        clearMeta.lore(List.of(Component.text("Remove your current glow", NamedTextColor.BLUE)));
        clear.setItemMeta(clearMeta);
        inv.setItem(CLEAR_SLOT, clear);

        player.openInventory(inv);
    }

    private void openPatternsGUI(Player player, int page)
    {
        List<Pattern> patternList = new ArrayList<>(patterns.values());
        // There is always at least one page, so the menu still opens with an empty grid when no
        // patterns loaded. With 22 patterns, ceil(22/21) gives 2 pages.
        int totalPages = Math.max(1, (int) Math.ceil((double) patternList.size() / PATTERNS_PER_PAGE));
        // Clamps the page, so a page past the end (for example after a reload shrinks the list)
        // shows the last page instead.
        int clampedPage = Math.max(0, Math.min(page, totalPages - 1));

        PatternsGUIHolder holder = new PatternsGUIHolder(clampedPage);
        Inventory inv = Bukkit.createInventory(holder, PATTERNS_GUI_ROWS * 9, PATTERNS_GUI_TITLE_COMPONENT);
        holder.setInventory(inv);

        String activeColor = getActiveColor(player);

        // On page 1 with 22 patterns, start is 21 and end is 22, so only pattern 21 is shown, in
        // grid slot 1.
        int start = clampedPage * PATTERNS_PER_PAGE;
        int end = Math.min(start + PATTERNS_PER_PAGE, patternList.size());
        for(int i = start; i < end; i++)
        {
            Pattern pattern = patternList.get(i);
            int slot = PATTERN_GRID_SLOTS.get(i - start);
            boolean selected = activeColor.equals(pattern.teamId());
            // A single-color pattern gets the same lore as a plain color item. Only multi-color
            // patterns are labelled animated.
            boolean animated = pattern.colors().size() > 1;
            List<Component> lore = animated
                    ? List.of(Component.text("Animated glow", NamedTextColor.BLUE), Component.empty(), Component.text("Click to select", NamedTextColor.BLUE))
                    : List.of(Component.text("Click to select", NamedTextColor.BLUE), Component.empty());

            ItemStack item = buildGlowItem(pattern.item(), patternText(pattern), lore, selected, animated);
            inv.setItem(slot, item);
        }

        ItemStack back = new ItemStack(Material.ARROW);
        ItemMeta backMeta = back.getItemMeta();
        backMeta.displayName(Component.text("Back", NamedTextColor.RED));
        back.setItemMeta(backMeta);
        inv.setItem(PATTERN_BACK_SLOT, back);

        ItemStack clear = new ItemStack(Material.WATER_BUCKET);
        ItemMeta clearMeta = clear.getItemMeta();
        clearMeta.displayName(Component.text("Clear Glow", NamedTextColor.RED));
        clearMeta.lore(List.of(Component.text("Remove your current glow", NamedTextColor.BLUE)));
        clear.setItemMeta(clearMeta);
        inv.setItem(PATTERN_CLEAR_SLOT, clear);

        // Next Page appears only when a later page exists. There is no previous-page button, and
        // Back returns to the main menu.
        if(clampedPage + 1 < totalPages)
        {
            ItemStack next = new ItemStack(Material.ARROW);
            ItemMeta nextMeta = next.getItemMeta();
            nextMeta.displayName(Component.text("Next Page", NamedTextColor.GREEN));
            next.setItemMeta(nextMeta);
            inv.setItem(PATTERN_NEXT_PAGE_SLOT, next);
        }

        player.openInventory(inv);
    }

    /**
     * Returns the prefix of the first "_glow" team that lists the player's name, for example
     * "dred" from "dred_glow", or an empty string if there is none. applyGlow and applyPattern
     * remove the player from other glow teams first, so through this class a player is on at most
     * one.
     */
    private String getActiveColor(Player player)
    {
        Scoreboard scoreboard = Bukkit.getScoreboardManager().getMainScoreboard();
        for(Team team : scoreboard.getTeams())
        {
            if(team.getEntries().contains(player.getName()) && team.getName().endsWith("_glow"))
            {
                return team.getName().substring(0, team.getName().length() - "_glow".length());
            }
        }

        return "";
    }

    /**
     * Builds one text component per character, cycling through the colors by index modulo their
     * count. For example, "Fire" with [RED, GOLD] gives F red, i gold, r red, e gold. An empty
     * display name gives an empty component.
     */
    private Component patternText(Pattern pattern)
    {
        Component component = Component.empty();
        String text = pattern.displayName();
        List<NamedTextColor> colors = pattern.colors();

        for(int i = 0; i < text.length(); i++)
        {
            component = component.append(Component.text(String.valueOf(text.charAt(i)),
                    colors.get(i % colors.size())));
        }

        return component;
    }

    /**
     * Accepts either the color's string form (the same form that tab completion lowercases and
     * offers) or the short teamId, ignoring case. Returns null when neither matches.
     */
    private GlowColor getGlowColor(String input)
    {
        for(GlowColor glow : GUI_COLORS.values())
        {
            if(glow.color().toString().equalsIgnoreCase(input) || glow.teamId().equalsIgnoreCase(input))
                return glow;
        }

        return null;
    }

    /**
     * removeGlow runs first so the player leaves any other glow team, and teams left empty are
     * unregistered. The team is then fetched or created, and its color is set each time.
     * Reapplying the same color to a team's only member unregisters and re-creates that team.
     */
    private void applyGlow(Player player, GlowColor glow)
    {
        removeGlow(player);

        Scoreboard scoreboard = Bukkit.getScoreboardManager().getMainScoreboard();
        String teamName = glow.teamId() + "_glow";
        Team team = scoreboard.getTeam(teamName);

        if(team == null) team = scoreboard.registerNewTeam(teamName);

        team.color(glow.color());
        team.setAllowFriendlyFire(true);
        team.addEntry(player.getName());
        player.setGlowing(true);
    }

    /**
     * Works like applyGlow, but starts from the pattern's current shared index so a newcomer
     * matches existing members. startPatternTask must come after addEntry, because it only
     * schedules when a team already has entries.
     */
    private void applyPattern(Player player, Pattern pattern)
    {
        removeGlow(player);
        Scoreboard scoreboard = Bukkit.getScoreboardManager().getMainScoreboard();
        String teamName = pattern.teamId() + "_glow";
        Team team = scoreboard.getTeam(teamName);

        if(team == null) team = scoreboard.registerNewTeam(teamName);

        int index = patternIndexes.getOrDefault(pattern.teamId(), 0);
        team.color(pattern.colors().get(index));
        team.setAllowFriendlyFire(true);
        team.addEntry(player.getName());
        player.setGlowing(true);

        if(pattern.colors().size() > 1) startPatternTask();
    }

    /**
     * Does nothing when a timer already exists, or when no multi-color pattern team has members.
     * The timer first fires after 1 tick and then every 10, using the scoreboard captured here.
     */
    private void startPatternTask()
    {
        if(patternTask != null) return;

        Scoreboard scoreboard = Bukkit.getScoreboardManager().getMainScoreboard();
        boolean anyActive = false;
        for(Pattern pattern : patterns.values())
        {
            if(pattern.colors().size() <= 1) continue;
            Team team = scoreboard.getTeam(pattern.teamId() + "_glow");
            if(team != null && !team.getEntries().isEmpty())
            {
                anyActive = true;
                break;
            }
        }
        if(!anyActive) return;

        // Every 10 ticks, step each animated pattern that has members to its next color
        patternTask = Bukkit.getScheduler().runTaskTimer(this, () ->
        {
            for(Pattern pattern : patterns.values())
            {
                if(pattern.colors().size() <= 1) continue;
                Team team = scoreboard.getTeam(pattern.teamId() + "_glow");
                if(team == null || team.getEntries().isEmpty()) continue;

                int index = patternIndexes.getOrDefault(pattern.teamId(), 0) + 1;
                // Wraps around the list: with three colors, index 2 steps to 3, which resets to 0.
                if(index >= pattern.colors().size()) index = 0;
                patternIndexes.put(pattern.teamId(), index);

                team.color(pattern.colors().get(index));
            }
        }, 1L, 10L);
    }

    /**
     * Keeps the timer while any multi-color pattern team still has entries. Otherwise it cancels
     * the timer and nulls it, so a later startPatternTask can schedule a fresh one.
     */
    private void stopPatternTaskIfIdle()
    {
        if(patternTask == null) return;

        Scoreboard scoreboard = Bukkit.getScoreboardManager().getMainScoreboard();
        for(Pattern pattern : patterns.values())
        {
            if(pattern.colors().size() <= 1) continue;
            Team team = scoreboard.getTeam(pattern.teamId() + "_glow");
            if(team != null && !team.getEntries().isEmpty()) return;
        }

        patternTask.cancel();
        patternTask = null;
    }

    /**
     * Removes the player from every "_glow" team and unregisters each one left empty, including
     * empty glow teams the player was never on. Unregistering happens after the scan, so the set
     * being iterated is not changed during the loop.
     */
    private void removeGlow(Player player)
    {
        Scoreboard scoreboard = Bukkit.getScoreboardManager().getMainScoreboard();

        List<Team> remove = new ArrayList<>();

        for(Team team : scoreboard.getTeams())
        {
            if(!team.getName().endsWith("_glow")) continue;

            if(team.hasEntry(player.getName())) team.removeEntry(player.getName());

            if(team.getEntries().isEmpty()) remove.add(team);
        }

        remove.forEach(Team::unregister);
        player.setGlowing(false);
        // Called after the unregister step, so teams that were just emptied no longer keep the
        // timer alive.
        stopPatternTaskIfIdle();
    }

    @EventHandler
    public void inventoryClick(InventoryClickEvent event)
    {
        if(!(event.getWhoClicked() instanceof Player player)) return;

        // Uses the top inventory's holder, so a menu is recognised even when the click lands in
        // the player's own inventory below it.
        InventoryHolder holder = event.getView().getTopInventory().getHolder();
        if(holder instanceof MainGUIHolder) handleMainGUIClick(event, player);
        else if(holder instanceof PatternsGUIHolder patternsHolder) handlePatternsGUIClick(event, player, patternsHolder.page());
    }

    private void handleMainGUIClick(InventoryClickEvent event, Player player)
    {
        // Clicks in the player's own inventory are not cancelled, except shift-clicks, which would
        // move the item into the menu. Only the menu's slots are locked.
        if(event.isShiftClick()) event.setCancelled(true);
        // Raw slots at or above the top inventory's size belong to the player's inventory, where
        // ordinary clicks are left to proceed.
        if(event.getRawSlot() >= event.getView().getTopInventory().getSize()) return;

        event.setCancelled(true);

        int slot = event.getRawSlot();
        boolean changed = false;

        // The lookup is null for any slot that is not a color, such as empty border slots.
        GlowColor glow = GUI_COLORS.get(slot);
        if(glow != null)
        {
            // A missing permission returns silently, and the click stays cancelled.
            if(!hasPermission(player, SELF_PERMISSION)) return;

            // Clicking the color already selected turns the glow off instead of reapplying it.
            if(getActiveColor(player).equals(glow.teamId()))
            {
                removeGlow(player);
            }
            else
            {
                applyGlow(player, glow);
            }
            changed = true;
        }

        if(slot == PATTERN_SLOT)
        {
            if(!hasPermission(player, SELF_PERMISSION)) return;
            // Opening the next menu is deferred to the next tick rather than done while the click
            // event is still being processed.
            Bukkit.getScheduler().runTask(this, () -> openPatternsGUI(player, 0));
            return;
        }

        if (slot == CLEAR_SLOT)
        {
            if (!hasPermission(player, SELF_PERMISSION)) return;
            removeGlow(player);
            changed = true;
        }

        // Color and clear clicks rebuild the menu so the Selected marker reflects the new state.
        // Clicks on empty slots change nothing.
        if(changed) Bukkit.getScheduler().runTask(this, () -> openGUI(player));
    }

    private void handlePatternsGUIClick(InventoryClickEvent event, Player player, int page)
    {
        if(event.isShiftClick()) event.setCancelled(true);
        if(event.getRawSlot() >= event.getView().getTopInventory().getSize()) return;

        event.setCancelled(true);

        int slot = event.getRawSlot();

        // Back and Next Page need no permission, since they only navigate.
        if(slot == PATTERN_BACK_SLOT)
        {
            Bukkit.getScheduler().runTask(this, () -> openGUI(player));
            return;
        }

        if(slot == PATTERN_NEXT_PAGE_SLOT)
        {
            Bukkit.getScheduler().runTask(this, () -> openPatternsGUI(player, page + 1));
            return;
        }

        if(slot == PATTERN_CLEAR_SLOT)
        {
            if(!hasPermission(player, SELF_PERMISSION)) return;
            removeGlow(player);
            Bukkit.getScheduler().runTask(this, () -> openPatternsGUI(player, page));
            return;
        }

        // Returns -1 for any slot outside the 21-slot grid.
        int gridIndex = PATTERN_GRID_SLOTS.indexOf(slot);
        if(gridIndex == -1) return;

        List<Pattern> patternList = new ArrayList<>(patterns.values());
        // For example, page 1 with slot 10 gives gridIndex 7, and 1 * 21 + 7 gives pattern 28.
        int patternIndex = page * PATTERNS_PER_PAGE + gridIndex;
        // Skips empty grid slots on the last page.
        if(patternIndex >= patternList.size()) return;

        if(!hasPermission(player, SELF_PERMISSION)) return;

        Pattern pattern = patternList.get(patternIndex);
        // Clicking the pattern already worn clears it; any other pattern replaces the current
        // glow.
        if(getActiveColor(player).equals(pattern.teamId())) removeGlow(player);
        else applyPattern(player, pattern);


        Bukkit.getScheduler().runTask(this, () -> openPatternsGUI(player, page));
    }

    @EventHandler
    public void inventoryDrag(InventoryDragEvent event)
    {
        InventoryHolder holder = event.getView().getTopInventory().getHolder();
        // Cancels every drag while either menu is open, including drags that stay inside the
        // player's own inventory.
        if(holder instanceof MainGUIHolder || holder instanceof PatternsGUIHolder) event.setCancelled(true);
    }

    @EventHandler
    public void join(PlayerJoinEvent event)
    {
        // Team entries stay on the main scoreboard across logins, but the entity glowing flag is
        // set again here. Only the first matching glow team is used, and the animation restarts
        // when that team belongs to a multi-color pattern.
        Player player = event.getPlayer();

        Scoreboard scoreboard = Bukkit.getScoreboardManager().getMainScoreboard();

        for(Team team : scoreboard.getTeams())
        {
            if(team.hasEntry(player.getName()) && team.getName().endsWith("_glow"))
            {
                player.setGlowing(true);
                String id = team.getName().substring(0, team.getName().length() - "_glow".length()).toLowerCase();
                Pattern pattern = patterns.get(id);
                if(pattern != null && pattern.colors().size() > 1) startPatternTask();
                return;
            }
        }

    }

    /**
     * Operator status alone is enough, and so is the wildcard node, whatever permission is asked
     * for.
     */
    private boolean hasPermission(CommandSender sender, String permission)
    {
        return sender.isOp()
                || sender.hasPermission(ADMIN_PERMISSION)
                || sender.hasPermission(permission);
    }

    /**
     * The one-argument keywords are checked before the generic lookup, so a pattern named clear,
     * reload or help cannot be chosen with one argument. Patterns are looked up before colors, so
     * a pattern id equal to a color name wins. Every path returns true, so Bukkit never prints a
     * usage message.
     */
    @Override
    public boolean onCommand(@NonNull CommandSender sender, @NonNull Command command, @NonNull String label, String @NonNull [] args)
    {
        if(args.length == 1 && args[0].equalsIgnoreCase("clear"))
        {
            if(sender instanceof Player player)
            {
                // Without permission the command does nothing and sends no message, unlike reload.
                if(!hasPermission(player, SELF_PERMISSION)) return true;

                removeGlow(player);
                player.sendMessage(Component.text("Glow removed.", NamedTextColor.GREEN));
            }
            else
            {
                sender.sendMessage(Component.text("Only players can use this command.", NamedTextColor.RED));
            }

            return true;
        }

        if(args.length == 1 && args[0].equalsIgnoreCase("reload"))
        {
            if(!hasPermission(sender, RELOAD_PERMISSION))
            {
                sender.sendMessage(Component.text("You do not have permission.", NamedTextColor.RED));
                return true;
            }

            // The timer is cancelled and then restarted through startPatternTask, so after reload
            // it runs only if a loaded multi-color pattern has members. Indexes restart at 0, so
            // the next step moves each team to its pattern's second color.
            if(patternTask != null)
            {
                patternTask.cancel();
                patternTask = null;
            }

            patterns.clear();
            patternIndexes.clear();
            loadPatterns();
            startPatternTask();

            sender.sendMessage(Component.text("Glowing patterns reloaded.", NamedTextColor.GREEN));
            return true;
        }

        if(args.length == 1 && args[0].equalsIgnoreCase("help"))
        {
            sender.sendMessage(Component.text("/glowing - open menu", NamedTextColor.WHITE));
            sender.sendMessage(Component.text("/glowing <color|pattern>", NamedTextColor.WHITE));
            sender.sendMessage(Component.text("/glowing <color|pattern> <player>", NamedTextColor.WHITE));
            sender.sendMessage(Component.text("/glowing clear", NamedTextColor.WHITE));
            sender.sendMessage(Component.text("/glowing reload", NamedTextColor.WHITE));
            return true;
        }

        // Two arguments act on another online player and need PLAYER_PERMISSION whatever the first
        // argument is. A "clear" first argument is handled before any pattern or color lookup.
        if(args.length == 2)
        {
            if(!hasPermission(sender, PLAYER_PERMISSION)) return true;

            Player target = Bukkit.getPlayer(args[1]);
            if(target == null)
            {
                sender.sendMessage(Component.text("Player is not online.", NamedTextColor.RED));
                return true;
            }

            if(args[0].equalsIgnoreCase("clear"))
            {
                removeGlow(target);
                sender.sendMessage(Component.text("Cleared glow for " + target.getName(), NamedTextColor.GREEN));
                return true;
            }

            Pattern pattern = patterns.get(args[0].toLowerCase());
            if(pattern != null)
            {
                applyPattern(target, pattern);
                sender.sendMessage(Component.text("Applied ", NamedTextColor.GREEN).append(patternText(pattern))
                        .append(Component.text(" glow to " + target.getName(), NamedTextColor.GREEN)));
                return true;
            }

            GlowColor glow = getGlowColor(args[0]);
            if(glow == null)
            {
                sender.sendMessage(Component.text("Invalid color.", NamedTextColor.RED));
                return true;
            }

            applyGlow(target, glow);
            sender.sendMessage(Component.text("Applied ", NamedTextColor.GREEN).append(Component.text(glow.displayName(), glow.displayColor()))
                    .append(Component.text(" glow to " + target.getName(), NamedTextColor.GREEN)));
            return true;
        }

        if(args.length == 1)
        {
            if(sender instanceof Player player)
            {
                if(!hasPermission(player, SELF_PERMISSION)) return true;

                // The argument is lowercased to match pattern ids. getGlowColor ignores case on
                // its own.
                Pattern pattern = patterns.get(args[0].toLowerCase());
                if(pattern != null)
                {
                    applyPattern(player, pattern);
                    player.sendMessage(Component.text("Glow set to ", NamedTextColor.GREEN)
                            .append(patternText(pattern)));
                    return true;
                }

                GlowColor glow = getGlowColor(args[0]);
                if(glow == null)
                {
                    sender.sendMessage(Component.text("Invalid color.", NamedTextColor.RED));
                    return true;
                }

                applyGlow(player, glow);
                player.sendMessage(Component.text("Glow set to ", NamedTextColor.GREEN).append(Component.text(glow.displayName(), glow.displayColor())));
                return true;
            }
            else
            {
                sender.sendMessage(Component.text("Only players can use this.", NamedTextColor.RED));
                return true;
            }
        }

        // No arguments opens the main menu, which needs GUI_PERMISSION instead of SELF_PERMISSION.
        // Three or more arguments fall through to the final return and do nothing.
        if(args.length == 0)
        {
            if(sender instanceof Player player)
            {
                if(!hasPermission(player, GUI_PERMISSION)) return true;
                openGUI(player);
                return true;
            }
            else
            {
                sender.sendMessage(Component.text("Only players can use this.", NamedTextColor.RED));
                return true;
            }
        }

        return true;

    }

    /**
     * For the first argument, offers lowercased color names, pattern ids and the three keywords,
     * kept when they start with the lowercased input; the list is not filtered by permission. For
     * the second, offers online player names with a case-insensitive prefix match. Any other
     * position gets an empty list.
     */
    @Override
    public List<String> onTabComplete(@NonNull CommandSender sender, @NonNull Command command, @NonNull String alias, String[] args)
    {
        List<String> list = new ArrayList<>();

        if(args.length == 1)
        {
            for(GlowColor glow : GUI_COLORS.values())
            {
                list.add(glow.color().toString().toLowerCase());
            }

            for(Pattern pattern : patterns.values())
            {
                list.add(pattern.teamId());
            }

            list.add("clear");
            list.add("reload");
            list.add("help");
            return list.stream().filter(s -> s.startsWith(args[0].toLowerCase())).toList();
        }

        if(args.length == 2)
        {
            for(Player player : Bukkit.getOnlinePlayers()) list.add(player.getName());

            return list.stream().filter(s -> s.toLowerCase().startsWith(args[1].toLowerCase())).toList();
        }

        return list;
    }

    /**
     * Only the timer is cancelled. Glow teams and their entries stay on the main scoreboard, so
     * onEnable and the join handler can restore glows and animation later.
     */
    @Override
    public void onDisable()
    {
        if(patternTask != null)
        {
            patternTask.cancel();
            patternTask = null;
        }
    }
}
