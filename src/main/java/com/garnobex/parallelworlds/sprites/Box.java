/*
 * Holds a box's position, previous position, speed and movement flags. The constructor derives the
 * starting horizontal speed from the push speed, the direction and the kind, and for a randomly
 * appearing box also shifts the start point.
 */
package com.garnobex.parallelworlds.sprites;

public class Box {
    public float x, y;
    public float oldX, oldY;
    public int layer;
    public byte kind;

    public float sx, sy;
    public boolean slideInGround;
    public boolean horizontalMovingEnabled;
    public boolean firstStep;

    public Box(int layer, float x, float y, float pushSpeed, boolean directionIsRight, byte type,
               boolean isHorizontalMovingEnabled, boolean appearRandomEnabled) {
        this.layer = layer;
        this.kind = type;
        this.x = x;

        // A speed pointing against the direction is dropped. With directionIsRight true, a negative
        // speed becomes 0.
        if (pushSpeed < 0 == directionIsRight)
            pushSpeed = 0f;

        // A randomly appearing box starts 500 units further along its direction.
        if (appearRandomEnabled)
            this.x += (directionIsRight ? 500 : -500);

        this.horizontalMovingEnabled = isHorizontalMovingEnabled;
        slideInGround = false;
        sy = 0;
        firstStep = true;

        float addHeight = 400;

        // Kind -96 ignores the given push and uses 50 in the facing direction, so sx becomes ±125.
        if (type == -96) {
            sx = 2.5f;
            pushSpeed = (directionIsRight ? 1 : -1) * 50;
        } else if (type == -95) {
            sx = 2.0f;
            addHeight = 300;
        } else if (type != -94 && type != -93 && type >= -128 && type <= -97) {
            addHeight = 0;
        } else {
            sx = 2.5f;
        }

        // For example, the default kind with a push of 10 gives sx = 25.
        sx *= pushSpeed;

        // Only randomly appearing boxes start raised: 400 units by default, 300 for kind -95.
        if (appearRandomEnabled) {
            y -= addHeight;
        }

        this.y = y;

        oldX = this.x;
        oldY = this.y;
    }
}
