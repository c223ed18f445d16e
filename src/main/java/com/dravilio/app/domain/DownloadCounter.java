/*
 * Serializable value holder that pairs a date string with an integer amount, set through the
 * two-argument constructor or the setters; the no-argument constructor leaves the date null and
 * the amount zero.
 */
package com.dravilio.app.domain;

import java.io.Serializable;

public class DownloadCounter implements Serializable {
    public static final int DEFAULT_AMOUNT = 2;
    private String dateCurrent;
    private int ammount;

    public DownloadCounter() {
    }

    public DownloadCounter(String dateCurrent, int ammount) {
        this.dateCurrent = dateCurrent;
        this.ammount = ammount;
    }

    public String getDateCurrent() {
        return dateCurrent;
    }

    public void setDateCurrent(String dateCurrent) {
        this.dateCurrent = dateCurrent;
    }

    public int getAmmount() {
        return ammount;
    }

    public void setAmmount(int ammount) {
        this.ammount = ammount;
    }
}
