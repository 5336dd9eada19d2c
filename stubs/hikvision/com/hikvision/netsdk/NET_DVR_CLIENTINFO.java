// A plain stand-in for the Hik device SDK (com.hikvision.netsdk), not the real one.
package com.hikvision.netsdk;

/**
 * What to preview: the channel, and in lLinkMode the high bit (0x80000000) for the sub stream.
 */
public class NET_DVR_CLIENTINFO {
    public int lChannel;
    public int lLinkMode;
}
