package com.pelretor.homeLife.datareturn;

/**
 * Response envelope adding one double average, which is 0.0 when absent.
 */
public class ScoreReturn extends Return {

    private double averageScore;

    public double getAverageScore() {
        return averageScore;
    }
}
