// Stand-in for the Paper server: a command that a plug-in declares.
package org.bukkit.command;

public abstract class Command
{}
