/*
 * Holds one collection row as CollectionRepository reads it: number, name, level counts and score,
 * plus an enabled flag that MyLoadTask sets on the first unfinished collection. isCompleted is
 * fixed when the full constructor runs; for example, 10 levels with 10 completed gives true.
 */
package com.md.findwords.app;

/**
 * Item for choice collection
 */
public class CollectionItem {

    private int num;
    private String name;
    private int countAllLevels;
    private int countCompletedLevels;
    private int score;
    private boolean isCompleted;
    /**
     * False by default, so list taps are ignored until the loader enables the item.
     */
    private boolean isEnabled = false;


    /**
     * Leaves name null and every count 0, and isCompleted stays false.
     */
    public CollectionItem(int num) {
        this.num = num;
    }

    public CollectionItem(int num, String name, int countAllLevels, int countCompletedLevels,
                          int score) {
        this.num = num;
        this.name = name;
        this.countAllLevels = countAllLevels;
        this.countCompletedLevels = countCompletedLevels;
        this.score = score;
        // isCompleted is computed only here; setCountCompletedLevels does not recompute it.
        this.isCompleted = countAllLevels == countCompletedLevels;
    }

    int getNum() {
        return this.num;
    }

    String getName() {
        return name;
    }

    int getCountAllLevels() {
        return countAllLevels;
    }

    int getCountCompletedLevels() {
        return countCompletedLevels;
    }

    void setCountCompletedLevels(int countCompletedLevels) {
        this.countCompletedLevels = countCompletedLevels;
    }

    boolean isCompleted() {
        return isCompleted;
    }

    boolean isEnabled() {
        return isEnabled;
    }

    void setEnabled(boolean enabled) {
        isEnabled = enabled;
    }

}
