// Stand-in for Minecraft's DamageSource (not served by any registry): a damage type with its direct and causing entity.
package net.minecraft.world.damagesource;

import javax.annotation.Nullable;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

public class DamageSource {
    private final Holder<DamageType> type;
    @Nullable private final ResourceKey<DamageType> key;
    @Nullable private final Entity causingEntity;
    @Nullable private final Entity directEntity;
    @Nullable private final Vec3 damageSourcePosition;

    public DamageSource(Holder<DamageType> type, @Nullable Entity directEntity, @Nullable Entity causingEntity, @Nullable Vec3 pos) {
        this(type, null, directEntity, causingEntity, pos);
    }

    public DamageSource(Holder<DamageType> type, @Nullable Entity directEntity, @Nullable Entity causingEntity) { this(type, directEntity, causingEntity, null); }
    public DamageSource(Holder<DamageType> type, Vec3 pos) { this(type, null, null, pos); }
    public DamageSource(Holder<DamageType> type, @Nullable Entity entity) { this(type, entity, entity); }
    public DamageSource(Holder<DamageType> type) { this(type, null, null, null); }

    DamageSource(Holder<DamageType> type, @Nullable ResourceKey<DamageType> key, @Nullable Entity directEntity, @Nullable Entity causingEntity, @Nullable Vec3 pos) {
        this.type = type; this.key = key; this.directEntity = directEntity; this.causingEntity = causingEntity; this.damageSourcePosition = pos;
    }

    @Nullable public Entity getEntity() { return causingEntity; }
    public boolean isDirect() { return causingEntity == directEntity; }
    public DamageType type() { return type.value(); }
    public String getMsgId() { return type().msgId(); }
    /**
     * This compares only the stored key, so a source built by a public constructor (key null)
     * never matches. Minecraft checks the type holder itself.
     */
    public boolean is(ResourceKey<DamageType> typeKey) { return typeKey.equals(key); }
    public boolean isCreativePlayer() { return causingEntity instanceof Player p && p.getAbilities().instabuild; }

    public String toString() { return "DamageSource (" + getMsgId() + ")"; }
}
