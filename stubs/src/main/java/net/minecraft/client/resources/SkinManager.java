// Stand-in for Minecraft's SkinManager (not served by any registry): no skin downloads, so the default skin chosen from the UUID.
package net.minecraft.client.resources;

import com.mojang.authlib.GameProfile;
import net.minecraft.resources.ResourceLocation;

public class SkinManager {
    private static final String[] NAMES = {"alex", "ari", "efe", "kai", "makena", "noor", "steve", "sunny", "zuri"};

    public PlayerSkin getInsecureSkin(GameProfile profile) {
        int index = Math.floorMod(profile.getId().hashCode(), NAMES.length * 2);
        PlayerSkin.Model model = index < NAMES.length ? PlayerSkin.Model.SLIM : PlayerSkin.Model.WIDE;
        String path = "textures/entity/player/" + (model == PlayerSkin.Model.SLIM ? "slim/" : "wide/") + NAMES[index % NAMES.length] + ".png";
        return new PlayerSkin(ResourceLocation.withDefaultNamespace(path), model);
    }
}
