// Stand-in for Tensura's TeleportToEntity (not served by any registry): teleports next to a followed entity once it is too far away.
package io.github.manasmods.tensura.entity.ai.behaviour.movement;

import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.function.Function;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.tslat.smartbrainlib.api.core.behaviour.ExtendedBehaviour;

public class TeleportToEntity<E extends LivingEntity> extends ExtendedBehaviour<E> {
    private Function<E, ? extends Entity> following = entity -> null;
    private BiFunction<E, Entity, Integer> teleportRadius = (entity, target) -> 2;
    private BiFunction<E, Entity, Double> teleportAfter = (entity, target) -> 16.0;
    private BiConsumer<E, Entity> onSuccess = (entity, target) -> {};

    public TeleportToEntity<E> following(Function<E, ? extends Entity> following) { this.following = following; return this; }
    public TeleportToEntity<E> teleportRadius(BiFunction<E, Entity, Integer> radius) { this.teleportRadius = radius; return this; }
    public TeleportToEntity<E> teleportToTargetAfter(BiFunction<E, Entity, Double> distance) { this.teleportAfter = distance; return this; }
    public TeleportToEntity<E> onSuccessTeleport(BiConsumer<E, Entity> callback) { this.onSuccess = callback; return this; }

    @Override
    protected boolean checkExtraStartConditions(ServerLevel level, E entity) {
        Entity target = following.apply(entity);
        if (target == null || !super.checkExtraStartConditions(level, entity)) return false;
        double after = teleportAfter.apply(entity, target);
        return entity.distanceToSqr(target) > after * after;
    }

    @Override
    protected void start(ServerLevel level, E entity, long gameTime) {
        super.start(level, entity, gameTime);
        Entity target = following.apply(entity);
        if (target == null) return;
        int radius = Math.max(1, teleportRadius.apply(entity, target));
        double angle = entity.getRandom().nextDouble() * Math.PI * 2.0;
        entity.moveTo(target.getX() + Math.cos(angle) * radius, target.getY(), target.getZ() + Math.sin(angle) * radius, entity.getYRot(), 0.0F);
        onSuccess.accept(entity, target);
    }
}
