/*
 * Holds one channel's settings as plain fields with preset defaults, mostly text values plus byte
 * flags taken from the FLAG_* constants. Every field has a final getter. Only mode and the two
 * frequencies have setters here, so the other fields can change only through direct field access
 * from this package or a subclass.
 */
package com.bellenix.rtv.data.model;

public final class ChannelConfig {
    /**
     * These constants are public static but not final, so any code can reassign them. Fields
     * initialised from them take whatever value the constant holds at the moment an instance is
     * constructed.
     */
    public static String DEFAULT_TEXT_0 = "0";
    public static String DEFAULT_TEXT_1 = "1";
    public static String DEFAULT_TEXT_2 = "2";
    public static byte FLAG_A_OFF = 0;
    public static byte FLAG_A_ON = 1;
    public static byte FLAG_C_OFF = 0;
    public static byte FLAG_C_ON = 1;
    public static byte FLAG_E_OFF = 0;
    public static byte FLAG_E_ON = 1;
    public static byte FLAG_G_OFF = 0;
    public static byte FLAG_G_ON = 1;
    public static byte FLAG_G_TWO = 2;
    public static byte FLAG_J_OFF = 0;
    public static byte FLAG_J_ON = 1;
    public static byte FLAG_J_THREE = 3;
    public static byte FLAG_M_OFF = 0;
    public static byte FLAG_M_ON = 1;
    protected String channelIndex = "1";
    protected String colorCode = "1";
    /**
     * Each flag field starts at its family's OFF value except timeSlot, which starts at FLAG_M_ON.
     */
    protected byte callType = FLAG_J_OFF;
    protected String contactId = "0";
    protected String contactName = "0";
    protected byte dmrMode = FLAG_G_OFF;
    protected String groupName = DEFAULT_TEXT_0;
    protected String hangTime = "1";
    protected byte mode = FLAG_A_OFF;
    protected byte power = FLAG_C_OFF;
    /**
     * Receive and transmit frequencies share the same six-decimal text default. Their setters
     * store whatever string they get, with no parsing or range check.
     */
    protected String rxFrequency = "409.025000";
    protected String rxGroupList = "1";
    protected byte squelchType = FLAG_E_OFF;
    protected String talkgroupId = "1";
    protected byte timeSlot = FLAG_M_ON;
    protected String tgIndex = "1";
    protected String txFrequency = "409.025000";
    protected String zoneIndex = "1";

    public final String getZoneIndex() {
        return this.zoneIndex;
    }

    public final String getTalkgroupId() {
        return this.talkgroupId;
    }

    public final String getTgIndex() {
        return this.tgIndex;
    }

    public final String getChannelIndex() {
        return this.channelIndex;
    }

    public final byte getMode() {
        return this.mode;
    }

    public final byte getPower() {
        return this.power;
    }

    public final byte getSquelchType() {
        return this.squelchType;
    }

    public final String getRxFrequency() {
        return this.rxFrequency;
    }

    public final String getTxFrequency() {
        return this.txFrequency;
    }

    public final String getColorCode() {
        return this.colorCode;
    }

    public final String getContactId() {
        return this.contactId;
    }

    public final byte getCallType() {
        return this.callType;
    }

    public final String getContactName() {
        return this.contactName;
    }

    public final byte getTimeSlot() {
        return this.timeSlot;
    }

    public final String getGroupName() {
        return this.groupName;
    }

    public final String getHangTime() {
        return this.hangTime;
    }

    public final String getRxGroupList() {
        return this.rxGroupList;
    }

    public final byte getDmrMode() {
        return this.dmrMode;
    }

    /**
     * Accepts any byte, not only the FLAG_A values.
     */
    public final void setMode(byte b) {
        this.mode = b;
    }

    public final void setRxFrequency(String str) {
        this.rxFrequency = str;
    }

    public final void setTxFrequency(String str) {
        this.txFrequency = str;
    }
}
