/*
 * Initialises the Hikvision SADP and network SDKs and gives HikClient helpers to map SDK error
 * numbers to return codes and to fill NET_DVR_TIME from text. Every getInstance() call repeats the
 * setup: it runs NET_DVR_Init, sets a 10-second connect timeout and returns a new SdkManager. It
 * returns null if either SDK instance is missing, and cleans up SADP when only the network SDK is
 * missing.
 */
package com.oblatix.hik;

import com.hikvision.netsdk.HCNetSDK;
import com.hikvision.netsdk.NET_DVR_TIME;
import com.hikvision.sadp.Sadp;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 海康SDK管理器。
 */
public class SdkManager {

	static HCNetSDK sdk = null;
	static Sadp sadp = null;

	public static SdkManager getInstance(){
		sadp = Sadp.getInstance();
		if(sadp == null){
			return null;
		}

		sdk = HCNetSDK.getInstance();
		if(sdk == null){
			if(sadp != null){
				sadp.SADP_Clearup();
				sadp = null;
			}
			return null;
		}

		sdk.NET_DVR_Init();
		sdk.NET_DVR_SetConnectTime(10000);//10s
		instance = new SdkManager();
		return instance;
	}
	
	static SdkManager instance = null;
	private SdkManager(){}
	
	final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
	
	/**
	 * Zero maps to 0 and any other value is offset by 50000, so SDK error 7 becomes 50007.
	 */
	int toErrorCode(final int e){
		
		int code = 0;
		
		if(e != 0){
			//非 0 错误码偏移 50000.
			return 50000 + e;
		}
		
		return code;
	}
	
	boolean fillTime(final String timeTxt, NET_DVR_TIME destTime){
		//时间格式:yyyyMMddHHmmss，去掉其中的 T、Z 后解析
		if(timeTxt == null || destTime == null)
		{
			return false;
		}
		
		String beginTime = timeTxt.replace("T", "").replace("Z", "");
		try{
			Date date = dateFormat.parse(beginTime);
			Calendar cal = Calendar.getInstance();
			cal.setTime(date);
			destTime.dwYear = cal.get(Calendar.YEAR);
			// Calendar months count from 0, hence the +1.
			destTime.dwMonth = cal.get(Calendar.MONTH) + 1;
			destTime.dwDay = cal.get(Calendar.DAY_OF_MONTH);
			destTime.dwHour = cal.get(Calendar.HOUR_OF_DAY);
			destTime.dwMinute = cal.get(Calendar.MINUTE);
			destTime.dwSecond = cal.get(Calendar.SECOND);
			
		}catch(ParseException e){
			e.printStackTrace();
			return false;
		}
		
		return true;
	}

	public HCNetSDK getSdk(){
		return sdk;
	}
	
	
}
