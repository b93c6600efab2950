/*
 * Holds pause and resume data for granting gold nuts after the app resumes, along with flags for
 * completed free offers.
 */
package com.garnobex.parallelworlds.sprites;

public class Improvements {
    public long savedOnPauseTime = 0L;

    public long onResumeTime = 0L;
    public int countOfNewGoldNutsOnResume = 0;
    public long delayMSOfNewFreeGoldNutsOnResume = 0L;
    public int idOfFreePackOnResume = 0;

    public boolean freeGameIsRated = false;
    public boolean freeMoreGamesInstalled = false;
    public boolean freeTellAFriendCompleted = false;
    public boolean freeVideoWatched = false;

    /**
     * Stores the pending grant and stamps savedOnPauseTime with the current wall-clock time, so
     * later code can compare it against the resume time and the delay.
     */
    public void setNewGoldNutsOnResume(int countOfNewGoldNutsOnResume, int delayMSOfNewFreeGoldNutsOnResume, int idOfFreePackOnResume) {
        this.countOfNewGoldNutsOnResume = countOfNewGoldNutsOnResume;
        this.delayMSOfNewFreeGoldNutsOnResume = delayMSOfNewFreeGoldNutsOnResume;
        this.idOfFreePackOnResume = idOfFreePackOnResume;
        savedOnPauseTime = System.currentTimeMillis();
    }
}
