/*
 * Response envelope with both a list of Bonus items and a single Bonus; each stays null when the
 * response omits it.
 */
package com.pelretor.homeLife.datareturn;

import com.pelretor.homeLife.data.Bonus;

import java.util.List;

public class BonusReturn extends Return {

    private List<Bonus> bonusList;
    private Bonus bonus;

    public List<Bonus> getBonusList() {
        return bonusList;
    }

    public Bonus getBonus() {
        return bonus;
    }
}
