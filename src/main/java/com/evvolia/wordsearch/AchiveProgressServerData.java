package com.evvolia.wordsearch;

/**
 * Steps of the incremental achievements as the games server holds them.
 */
public class AchiveProgressServerData {
    public int easy_clear = 0;
    public int normal_clear = 0;
    public int hard_clear = 0;
    public int multi_win = 0;
}
