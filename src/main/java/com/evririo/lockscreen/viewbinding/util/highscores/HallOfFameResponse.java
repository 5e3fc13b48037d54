package com.evririo.lockscreen.viewbinding.util.highscores;

/**
 * The best scores of a game, as the host has them.
 */
public class HallOfFameResponse {

    public static class Entry {

        private final int mRank;
        private final String mName;
        private final int mScore;

        public Entry(int rank, String name, int score) {
            mRank = rank;
            mName = name;
            mScore = score;
        }

        /** The line shown for the entry. */
        @Override
        public String toString() {
            return mRank + ". " + mName + "  " + mScore;
        }
    }

    private final String mGameName;
    private final Entry[] mScores;
    private final Entry mUserRank;

    /**
     * @param userRank the player's own entry, or null
     */
    public HallOfFameResponse(String gameName, Entry[] scores, Entry userRank) {
        mGameName = gameName;
        mScores = scores;
        mUserRank = userRank;
    }

    public String getGameName() {
        return mGameName;
    }

    public Entry[] getScores() {
        return mScores;
    }

    public Entry getUserRank() {
        return mUserRank;
    }
}
