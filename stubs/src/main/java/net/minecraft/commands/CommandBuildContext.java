// Stand-in for Minecraft's CommandBuildContext (not served by any registry): lookup context handed to command registration.
package net.minecraft.commands;

public interface CommandBuildContext {
    static CommandBuildContext simple() { return new CommandBuildContext() { }; }
}
