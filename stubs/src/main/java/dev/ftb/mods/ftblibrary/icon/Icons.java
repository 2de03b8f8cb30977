// Stand-in for FTB Library's Icons (not served by any registry): the built-in icons the mod names.
package dev.ftb.mods.ftblibrary.icon;

public interface Icons {
    Icon CHECK = Icon.getIcon("ftblibrary:icons/check");
    Icon MAP = Icon.getIcon("ftblibrary:icons/map");
    Icon FRIENDS_GROUP = Icon.getIcon("ftblibrary:icons/friends_group");
    Icon STAR = Icon.getIcon("ftblibrary:icons/star");
}
