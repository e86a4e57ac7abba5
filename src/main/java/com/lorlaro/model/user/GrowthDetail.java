/*
 * Holds six int scores in two groups of three, surpass and advance, each group covering IQ, EQ and
 * idea.
 */
package com.lorlaro.model.user;

public class GrowthDetail {

    /**
     * Ints default to 0, so a score that was never set reads the same as a real zero; nothing here
     * keeps the percentage within 0 to 100.
     */
    private int surpassIQ;//超越了用户%，智商
    private int surpassEQ;//情商
    private int surpassIdea;//理念

    /**
     * The advance values have no range checks either and may be set negative.
     */
    private int advanceIQ;//距离提升(平均)
    private int advanceEQ;
    private int advanceIdea;

    public int getSurpassIQ() {
        return surpassIQ;
    }
    public void setSurpassIQ(int surpassIQ) {
        this.surpassIQ = surpassIQ;
    }
    public int getSurpassEQ() {
        return surpassEQ;
    }
    public void setSurpassEQ(int surpassEQ) {
        this.surpassEQ = surpassEQ;
    }
    public int getSurpassIdea() {
        return surpassIdea;
    }
    public void setSurpassIdea(int surpassIdea) {
        this.surpassIdea = surpassIdea;
    }
    public int getAdvanceIQ() {
        return advanceIQ;
    }
    public void setAdvanceIQ(int advanceIQ) {
        this.advanceIQ = advanceIQ;
    }
    public int getAdvanceEQ() {
        return advanceEQ;
    }
    public void setAdvanceEQ(int advanceEQ) {
        this.advanceEQ = advanceEQ;
    }
    public int getAdvanceIdea() {
        return advanceIdea;
    }
    public void setAdvanceIdea(int advanceIdea) {
        this.advanceIdea = advanceIdea;
    }
}
