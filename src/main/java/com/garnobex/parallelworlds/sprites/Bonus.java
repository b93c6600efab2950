/*
 * Stores a pickup's layer and kind, and turns grid cell (x, y) into 600-unit world coordinates: x
 * at the cell's centre, y at its bottom.
 */
package com.garnobex.parallelworlds.sprites;

public class Bonus {
    public int layer;
    public float x, y;
    public int width2, height2;
    public int kind;

    public Bonus(int layer, int x, int y, int kind) {
        this.layer = layer;
        this.x = (x * 600) + 300;
        this.y = (y + 1) * 600;
        this.kind = kind;

        width2 = 280;
        height2 = 370;
    }
}
