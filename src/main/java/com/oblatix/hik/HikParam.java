package com.oblatix.hik;

public class HikParam {
	
	/**
	 * 取流方式：为 1 时 lLinkMode 取 0，否则取 0x80000000
	 */
	public int linkMode = 0;
	
	
	/**
	 * 设备通道
	 */
	
	public int channel = 0;
	
	/**
	 *  设备登录用户
	 */
	public int userId = 0;
	
	/**
	 * 语音对讲通道
	 */
    public int voiceChannel = 0;
}
