/*
 * Holds the player's position, movement tuning and timers. reset puts everything back to a
 * starting state for a given position and block theme, and it relies on resetPlayerSpeed for the
 * base horizontal speed, gravity and jump strength. setPlayerSpeedWithBox then overrides those
 * three values while a box is carried.
 */
package com.garnobex.parallelworlds.sprites;

public class Player {
    public float x, y, oldX, oldY;
    public int intX, intY;
    public boolean directionIsRight;
    public boolean isDeadAndDown, isMovingX, isJumpingY, hasBox;
    public byte boxKind;
    public float axSpeed, aySpeed, sxSpeed, sySpeed, stopAxSpeed, startSySpeed, sx, sy;
    public float paralyzeTime, throwTime, catchTime, flickeringTime;
    public boolean powerEnabled;
    public int magic, health;
    public int catchBlockX, catchBlockY;

    public void reset(float x, float y, int screenWidth, int themeOfBlocks) {
        this.x = x;
        this.y = y;
        oldX = x;
        oldY = y;
        sx = 0;
        sy = 0;
        // All four timers start at -1.
        paralyzeTime = -1;
        throwTime = -1;
        catchTime = -1;
        flickeringTime = -1;
        hasBox = false;
        isMovingX = false;
        isJumpingY = false;
        // The player faces right when x is at most screenWidth * 300.
        directionIsRight = (x <= screenWidth * 300);
        resetPlayerSpeed();
        // These values are set after resetPlayerSpeed and are not changed by it.
        sySpeed = 10;
        axSpeed = 2;
        stopAxSpeed = 1;
        // Block theme 2 has slower acceleration and braking, giving slippery movement.
        if (themeOfBlocks == 2) {
            axSpeed = 0.5f;
            stopAxSpeed = 0.2f;
        }
        isDeadAndDown = false;
    }

    public void resetPlayerSpeed() {
        sxSpeed = 13;
        aySpeed = 2;
        startSySpeed = -20;
    }

    public void setPlayerSpeedWithBox(byte kind) {
        // A kind -95 box without power gives the slowest movement. Any other box without power, or
        // a kind -95 box with power, gives the middle values. With power and any other kind,
        // nothing is changed, so the previous speeds remain.
        if ((kind == -95) && !powerEnabled) {
            sxSpeed = 6;
            aySpeed = 3.2f;
            startSySpeed = -16;
        } else if (!powerEnabled || (powerEnabled && (kind == -95))) {
            sxSpeed = 10;
            aySpeed = 2.3f;
            startSySpeed = -18;

        }
    }

}
