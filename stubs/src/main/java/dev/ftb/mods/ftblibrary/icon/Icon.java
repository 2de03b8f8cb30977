// Stand-in for FTB Library's Icon (not served by any registry): an icon named by its texture id (draws nothing).
package dev.ftb.mods.ftblibrary.icon;

public abstract class Icon {
    private final String id;

    protected Icon(String id) { this.id = id; }

    public static Icon getIcon(String id) { return new Icon(id) {}; }

    @Override
    public String toString() { return id; }
}
