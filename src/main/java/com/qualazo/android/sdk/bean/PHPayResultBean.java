/*
 * Holds the fields of a payment result: int flags, a USD amount and a day count, with plain
 * getters and setters and a toString listing every field. isTrue turns one flag into a boolean.
 */
package com.qualazo.android.sdk.bean;

public class PHPayResultBean {

    /**
     * These int flags take their meaning through isTrue, where only 1 counts as true; zero,
     * negative values or 2 all read as false.
     */
    private int is_first;
    private int is_smaller;
    private double usd_amount;
    private int pay_days;
    private int is_monthly_card;
    private int is_lifetime_card;

    public int getIs_first() {
        return is_first;
    }

    public int getIs_lifetime_card() {
        return is_lifetime_card;
    }

    public int getIs_monthly_card() {
        return is_monthly_card;
    }

    public int getIs_smaller() {
        return is_smaller;
    }

    public int getPay_days() {
        return pay_days;
    }

    public double getUsd_amount() {
        return usd_amount;
    }

    public void setIs_first(int is_first) {
        this.is_first = is_first;
    }

    public void setIs_lifetime_card(int is_lifetime_card) {
        this.is_lifetime_card = is_lifetime_card;
    }

    public void setIs_monthly_card(int is_monthly_card) {
        this.is_monthly_card = is_monthly_card;
    }

    public void setIs_smaller(int is_smaller) {
        this.is_smaller = is_smaller;
    }

    public void setPay_days(int pay_days) {
        this.pay_days = pay_days;
    }

    public void setUsd_amount(double usd_amount) {
        this.usd_amount = usd_amount;
    }

    @Override
    public String toString() {
        return "PHPayResultBean{" +
                "is_first=" + is_first +
                ", is_smaller=" + is_smaller +
                ", usd_amount=" + usd_amount +
                ", pay_days=" + pay_days +
                ", is_monthly_card=" + is_monthly_card +
                ", is_lifetime_card=" + is_lifetime_card +
                '}';
    }

    /**
     * Reads no field itself: callers pass a flag, for example isTrue(getIs_first()), which gives
     * true only when is_first is exactly 1.
     */
    public boolean isTrue(int value) {
        return value == 1;
    }
}
