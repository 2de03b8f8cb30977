// Stand-in for Minecraft's ReloadableServerResources (not served by any registry): the data-pack backed server resources (here the commands).
package net.minecraft.server;

import net.minecraft.commands.Commands;

public class ReloadableServerResources {
    private final Commands commands;

    public ReloadableServerResources(Commands commands) { this.commands = commands; }

    public Commands getCommands() { return commands; }
}
