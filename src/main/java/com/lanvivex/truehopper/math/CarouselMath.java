/*
 * Gives the slot after the last pushed one, wrapping around, so slot 4 of 5 gives 0.
 */
package com.lanvivex.truehopper.math;

public final class CarouselMath {
    private CarouselMath() {}

    public static int nextSlot(int lastPushedSlot, int totalSlots) {
        return Math.floorMod(lastPushedSlot + 1, totalSlots);
    }
}
