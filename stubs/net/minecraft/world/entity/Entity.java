// Stand-in for the game's Entity: a level, a position and whether it was removed.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

/**
 * Here, discard only sets the flag that Level filters on; the game also removes the entity from
 * its level.
 */
public abstract class Entity {
    private final Level level;
    private double x;
    private double y;
    private double z;
    private boolean removed;

    protected Entity(Level level) {
        this.level = level;
    }

    public Level level() { return level; }
    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public boolean isRemoved() { return removed; }

    public void discard() {
        removed = true;
    }
}
