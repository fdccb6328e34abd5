/*
 * Computes stack limits and transfer sizes, clamping negative inputs so that no result is ever
 * below zero.
 */
package com.lanvivex.truehopper.math;

public final class TransferMath {
    private TransferMath() {}

    public static int calculateMaxCapacity(int containerMaxStack, int itemMaxStack) {
        return Math.min(Math.max(0, containerMaxStack), Math.max(0, itemMaxStack));
    }

    /**
     * Free room is the smaller of the two limits minus the current count: limits 64 and 16 with 10
     * items present leave 6.
     */
    public static int calculateAvailableSpace(int containerMaxStack, int itemMaxStack, int currentCount) {
        int maxAllowed = calculateMaxCapacity(containerMaxStack, itemMaxStack);
        return Math.max(0, maxAllowed - Math.max(0, currentCount));
    }

    public static int calculateTransferAmount(int spaceAvailable, int sourceAvailable) {
        return Math.max(0, Math.min(spaceAvailable, sourceAvailable));
    }

    /**
     * A slot counts as full when no room is left, which includes a limit of zero.
     */
    public static boolean isSlotFull(int containerMaxStack, int itemMaxStack, int currentCount) {
        return calculateAvailableSpace(containerMaxStack, itemMaxStack, currentCount) == 0;
    }
}
