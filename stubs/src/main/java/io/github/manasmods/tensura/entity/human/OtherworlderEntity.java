// Stand-in for Tensura's OtherworlderEntity (not served by any registry): a tamable humanoid NPC with an equipment inventory.
package io.github.manasmods.tensura.entity.human;

import io.github.manasmods.manascore.network.api.util.Changeable;
import io.github.manasmods.manascore.skill.api.EntityEvents;
import io.github.manasmods.tensura.entity.template.TensuraTamableEntity;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ProjectileDeflection;
import net.minecraft.world.item.ProjectileWeaponItem;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;

public abstract class OtherworlderEntity extends TensuraTamableEntity {
    protected final SimpleContainer inventory = new SimpleContainer(EquipmentSlot.values().length);

    protected OtherworlderEntity(EntityType<? extends OtherworlderEntity> type, Level level) { super(type, level); }

    public abstract ResourceLocation getTextureLocation();

    public int getSlotId(EquipmentSlot slot) { return slot.ordinal(); }

    public boolean shouldHeal() { return this.getHealth() < this.getMaxHealth() / 2.0F; }

    public boolean usingRangedWeapon() { return this.getMainHandItem().getItem() instanceof ProjectileWeaponItem; }

    public boolean shouldStopTarget(LivingEntity entity, LivingEntity target) {
        if (!target.isAlive() || target == entity || entity.isAlliedTo(target)) return true;
        if (target instanceof Player player && (player.isCreative() || player.isSpectator())) return true;
        return entity instanceof TamableAnimal tamable && tamable.isTame() && target.getUUID().equals(tamable.getOwnerUUID());
    }

    public void onProjectileImpact(EntityHitResult hitResult, Projectile projectile, Changeable<ProjectileDeflection> deflection, Changeable<EntityEvents.ProjectileHitResult> result) {
    }

}
