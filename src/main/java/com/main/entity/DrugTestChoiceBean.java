/*
 * Pairs a ChoiceBean with an int realTime value in a mutable holder. The constructor sets both
 * fields, and the getters and setters read or replace them without any checks.
 */
package com.main.entity;

import com.beldenex.entity.ChoiceBean;

public class DrugTestChoiceBean {

    private ChoiceBean choiceBean;
    private int  realTime;

    public DrugTestChoiceBean(ChoiceBean choiceBean, int realTime) {
        this.choiceBean = choiceBean;
        this.realTime = realTime;
    }

    public ChoiceBean getChoiceBean() {
        return choiceBean;
    }

    public void setChoiceBean(ChoiceBean choiceBean) {
        this.choiceBean = choiceBean;
    }

    public int getRealTime() {
        return realTime;
    }

    public void setRealTime(int realTime) {
        this.realTime = realTime;
    }
}
