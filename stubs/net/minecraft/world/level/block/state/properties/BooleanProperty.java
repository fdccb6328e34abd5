// Stand-in for the game's BooleanProperty.
package net.minecraft.world.level.block.state.properties;

/**
 * Holds no set of allowed values, unlike the game's.
 */
public class BooleanProperty extends Property<Boolean> {
    protected BooleanProperty(String name) {
        super(name);
    }

    public static BooleanProperty create(String name) {
        return new BooleanProperty(name);
    }
}
