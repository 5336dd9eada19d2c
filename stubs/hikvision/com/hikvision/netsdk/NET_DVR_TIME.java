// A plain stand-in for the Hik device SDK (com.hikvision.netsdk), not the real one.
package com.hikvision.netsdk;

/**
 * A device time; the month counts from 1.
 */
public class NET_DVR_TIME {
    public int dwYear;
    public int dwMonth;
    public int dwDay;
    public int dwHour;
    public int dwMinute;
    public int dwSecond;
}
