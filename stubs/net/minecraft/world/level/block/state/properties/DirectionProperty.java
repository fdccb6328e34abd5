// Stand-in for the game's DirectionProperty.
package net.minecraft.world.level.block.state.properties;

import net.minecraft.core.Direction;

/**
 * Extends Property directly, while the game's extends EnumProperty.
 */
public class DirectionProperty extends Property<Direction> {
    protected DirectionProperty(String name) {
        super(name);
    }

    public static DirectionProperty create(String name) {
        return new DirectionProperty(name);
    }
}
