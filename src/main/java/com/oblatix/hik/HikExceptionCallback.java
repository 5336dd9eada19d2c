package com.oblatix.hik;

import com.hikvision.netsdk.ExceptionCallBack;

/**
 * SDK exception callback shared by all clients. It finds the client by "userId-handle" in
 * HikClient.sessions and passes the exception type on to that client's callback.
 */
public class HikExceptionCallback implements ExceptionCallBack {

	static HikExceptionCallback instance = new HikExceptionCallback();

	public static HikExceptionCallback getInstance(){
		return instance;
	}

	@Override
	public void fExceptionCallBack(int iType, int iUserID, int iHandle) {
		// The key must match the "userId-handle" form the client was stored under; with no match
		// or no callback, the exception is dropped.
		HikClient client = HikClient.sessions.get("" + iUserID + "-" + iHandle);
		if(client != null && client.callback != null)
		{
			client.callback.onMessageCallBack(iType, 0);
		}
	}
}
