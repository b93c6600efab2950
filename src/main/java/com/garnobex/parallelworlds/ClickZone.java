/*
 * Keeps a fixed-size table of rectangular touch zones, each tagged with an id, and reports which
 * zone a finished tap landed in. After reset, callers add zones, then call getClickZone once per
 * frame with the current Control state. An id is returned only for a release (mode 2) inside the
 * zone that was also pressed (mode 0); buttonIdOnDown carries the pressed id between calls.
 */
package com.garnobex.parallelworlds;

import android.graphics.Rect;

public class ClickZone {
	public int count;			// счётчик зон
	public int selectedId;		// текущая id-шка выделенной зоны
	public int[] id;			// список id-шек
	public int[] x;			// x-координата зоны
	public int[] y;			// y-координата зоны
	public Rect[] zone;		// зона
	public static int MAX_CLICK_ZONES=32;
	public int buttonIdOnDown;		// id кнопки на которую нажали (чтобы проверить корректен ли UP в той же зоне)
	
	public ClickZone() {
		zone = new Rect[MAX_CLICK_ZONES];
		x = new int[MAX_CLICK_ZONES];
		y = new int[MAX_CLICK_ZONES];
		id = new int[MAX_CLICK_ZONES];
		buttonIdOnDown=0;
	    reset();
	}
	
	
    public void addBackButton(Game game) {
        addClickZone(1, 340, 280, 360, 300);
    }
    
    
    /**
     * w and h are half-extents, so the zone spans x±w and y±h; for example (340, 280, 360, 300)
     * gives Rect(-20, -20, 700, 580). count is not checked, so a 33rd add throws
     * ArrayIndexOutOfBoundsException.
     */
    public void addClickZone(int id, int x, int y, int w, int h) {
    	this.x[count]=x; this.y[count]=y; this.id[count]=id;
    	zone[count] = new Rect(x - w, y - h, x + w, y + h);
		count++;
    }
    
    
    public void addExitButton(Game game) {
        addClickZone(4, 340, 280, 360, 300);
    }
    
    
    public void addNextButton(Game game) {
    	addClickZone(5, game.screenWidth - 340, 280, 360, 300);
    }
    
    
    public void addPauseButton(Game game) {
        addClickZone(2, 340, 280, 360, 300);
    }
    
    
    public void addScrollButton(Game game) {
    	addClickZone(3, game.screenWidth - 340, 280, 360, 300);
    }
    
    
    /**
     * Mode 0 records the pressed zone's id, and mode 3 leaves selectedId at 0. A press on zone A
     * released over zone B returns 0, because the release id must equal buttonIdOnDown.
     * Overlapping zones resolve to the first match in insertion order.
     */
    public int getClickZone(Control control) {
		int i;
		
		selectedId=0;
		if (control.mouseMode==0) buttonIdOnDown=0;
		for (i=0; i<count; i++) {
			if (zone[i].contains(control.mouseX, control.mouseY)) {
				if (control.mouseMode!=3) {
					if (control.mouseMode==0) buttonIdOnDown=id[i];
					selectedId=id[i];
				}
				if (control.mouseMode==2 && selectedId==buttonIdOnDown) return id[i];
			}
		}
		return 0;
	}
	
    
	/**
	 * Old array entries are left in place; only count matters, and later adds overwrite them.
	 */
	public void reset() {
		count=0;
        selectedId=0;
    }

}
