/*
 * Wraps the Hikvision network SDK behind IClient for one device channel, and a client holds at
 * most one SDK handle at a time. startPreview, startPlayback or startVoiceTalk opens the handle,
 * and the matching stop call or release() closes it; release picks the stop call from handleType.
 * SDK failures are turned into return codes through SdkManager.toErrorCode. Local refusals return
 * small codes instead: 2 for bad playback times, and 3 when nothing is open or the operation is
 * not offered. Preview and playback handles are registered in the static sessions map and removed
 * again on stop. Playback also starts a worker thread that polls progress once a second and
 * reports completion through the EZStreamCallback.
 */
package com.oblatix.hik;

import com.oblatix.stream.DownloadCloudParam;
import com.oblatix.stream.EZStreamCallback;
import com.oblatix.stream.IClient;
import com.oblatix.stream.InitParam;
import com.hik.CASClient.ST_DEV_INFO;
import com.hikvision.netsdk.HCNetSDK;
import com.hikvision.netsdk.NET_DVR_CLIENTINFO;
import com.hikvision.netsdk.NET_DVR_TIME;
import com.hikvision.netsdk.PlaybackCallBack;
import com.hikvision.netsdk.RealPlayCallBack;
import com.hikvision.netsdk.VoiceDataCallBack;

import java.util.HashMap;
import java.util.Map;

/**
 * 海康SDK封装类.SDK资源管理由SdkManager类完成
 */
public class HikClient implements IClient {

	/**
	 * Device login id, channels and link mode; the constructor rejects null, so later methods read
	 * it without checks.
	 */
	HikParam param = null;
	EZStreamCallback callback = null;
	
	/**
	 * Field initialisers run before the constructor body, so this calls SdkManager.getInstance()
	 * even when the constructor then throws for a null param; if getInstance() returns null, the
	 * next initialiser throws NullPointerException.
	 */
	SdkManager sdkManager = SdkManager.getInstance();
	HCNetSDK sdk = sdkManager.getSdk();
	
	/**
	 * -1 means no session is open; start methods overwrite it and each stop method that finds a
	 * handle resets it to -1.
	 */
	int handle = -1;
	/**
	 * Kind of the open handle: 0 preview, 1 playback, 2 voice talk.
	 */
	int handleType = 0;
	/**
	 * Shared by all clients; a key joins userId and handle with a dash, so userId 3 with handle 0
	 * gives "3-0". Preview and playback add an entry on success and their stop methods remove it;
	 * voice talk never adds one.
	 */
	static Map<String, HikClient> sessions = new HashMap<String, HikClient>();//以 "userId-句柄" 为键登记客户端
		
	public HikClient(HikParam param) {		
		this.param = param;
		
		if(param == null)
		{
			throw new RuntimeException("EZHCNetStreamParam cannot be null");
		}
	}
	@Override
	public int getClientType() {
		return -1;
	}

	@Override
	public ST_DEV_INFO getDevInfo(boolean refresh) {
		return null;
	}

	@Override
	public int inputVoiceTalkData(byte[] rawBuf, int len, int dataType) {
		
		if(handle == -1 )
		{
			return 3;
		}
		
		if(!this.sdk.NET_DVR_VoiceComSendData(handle, rawBuf, len))
		{
			return sdkManager.toErrorCode(this.sdk.NET_DVR_GetLastError());
		}
		return 0;
	}

	@Override
	public void release() {
		
		//stop the open session with the stop call matching its kind
		if(this.handle != -1)
		{
			// handleType defaults to 0, so any handle not marked as playback or voice talk is
			// stopped as a preview.
			if(this.handleType == 1) {
				stopPlayback();
			} else if(this.handleType == 2) {
				stopVoiceTalk();
			} else {
				stopPreview();
			}
		}
		
	}

	@Override
	public int setCallback(EZStreamCallback cb) {
		this.callback = cb;
		return 0;
	}

	@Override
	public void setPlayPort(int port) {

	}

	@Override
	public int setPlaybackRate(int val) {

		return 0;
	}

	@Override
	public int startDownloadFromCloud(DownloadCloudParam downloadCloudParam) {
		return 3;
	}

	@Override
	public int startPlayback(String beginTime, String endTime,
			String cloudRecordId) {
		

		// 时间格式:yyyyMMddHHmmss，可带 T、Z，解析前去掉
		
		int code = 0;
		// The length check counts raw characters before T and Z are stripped; a null or shorter
		// time returns 2 without touching the SDK.
		if(beginTime == null || beginTime.length() < 14
			||endTime == null || endTime.length() < 14)
		{
			return 2;
		}
		
		
		// The callback discards data, but it is still attached below before the start control
		// call.
		PlaybackCallBack cb = new PlaybackCallBack() {
			
			public void fPlayDataCallBack(int iPlaybackHandle, byte[] pDataBuffer, int iDataSize)
			{
				// 回放数据不在此处理
			}

		};
		
		NET_DVR_TIME startTm = new NET_DVR_TIME();
		NET_DVR_TIME stopTm = new NET_DVR_TIME();
		
		// A time that does not parse as yyyyMMddHHmmss after stripping also returns 2.
		if(!SdkManager.getInstance().fillTime(beginTime, startTm) ||
		!SdkManager.getInstance().fillTime(endTime, stopTm) )
		{
			return 2;
		}
		
		this.handle = this.sdk.NET_DVR_PlayBackByTime(param.userId, 
				param.channel, 
				startTm, 
				stopTm);
		
		if(this.handle == -1)
		{
			
			final int lastError = this.sdk.NET_DVR_GetLastError();
			
			// 失败时按 userId 注销回放数据回调
			sdk.NET_DVR_SetPlayDataCallBack(param.userId, null);
			code = sdkManager.toErrorCode(lastError);
			
			return code;
		}
		
		// If the data callback cannot be attached, the playback just opened is stopped and the
		// handle reset, so no open handle is left behind.
		if(!sdk.NET_DVR_SetPlayDataCallBack(this.handle, cb))
		{
			final int lastError = this.sdk.NET_DVR_GetLastError();
			code = sdkManager.toErrorCode(lastError);
			sdk.NET_DVR_StopPlayBack(this.handle);
			this.handle = -1;
			
			return code;
		}
		
		// The start control code is sent after the callback is attached. On failure, the callback and the
		// playback are torn down in that order.
		if(!sdk.NET_DVR_PlayBackControl_V40(this.handle, HCNetSDK.NET_DVR_PLAYSTART, null, 0, null))
		{
			final int lastError = this.sdk.NET_DVR_GetLastError();
			code = sdkManager.toErrorCode(lastError);
			
			sdk.NET_DVR_SetPlayDataCallBack(this.handle, null);
			sdk.NET_DVR_StopPlayBack(this.handle);
			this.handle = -1;
			return code;
		}
		
		
		//成功情况下设置异常回调
		sdk.NET_DVR_SetExceptionCallBack(HikExceptionCallback.getInstance());
		// Registration, handleType and the worker happen only after all three SDK calls succeed,
		// so a failed start leaves no sessions entry.
		sessions.put("" + param.userId + "-" + this.handle, this);
		this.handleType = 1;

		running = true;
		// A worker still alive from an earlier playback is reused; it reads handle and running on
		// every pass, so it follows the new session.
		if(worker == null || !worker.isAlive()) {
			worker = new Thread(new Runnable() {

				@Override
				public void run() {
					// The loop ends when stopPlayback clears running or the handle, when progress
					// reaches 100 with a callback set, or on interrupt; at 100 with no callback it
					// keeps polling.
					while(handle > -1 && running) {

						final int aPos = sdk.NET_DVR_GetPlayBackPos(handle);
						// 进度到 100 且已设置回调时通知 100 并结束轮询
						if(aPos == 100 && callback != null) {
							callback.onDataCallBack(100, null, 0);
							break;
						}

						try{
							Thread.sleep(1000);
						}catch(InterruptedException e)
						{
							break;
						}

					}
				}
				
			});
			worker.start();
		}

		
		return code;
	}
	
	private Thread worker = null;
	/**
	 * Cleared by stopPlayback so the poller exits at its next check, within about one second.
	 */
	private boolean running = false;
	

	@Override
	public int startPreview() {
		
		 RealPlayCallBack cb = new RealPlayCallBack() {

			 public void fRealDataCallBack(int iRealHandle, int iDataType, byte[] pDataBuffer, int iDataSize)

			{
				// 预览数据不在此处理

			}
		};
		
		NET_DVR_CLIENTINFO clientInfo = new NET_DVR_CLIENTINFO();
		clientInfo.lChannel = param.channel;
		// linkMode 1 selects lLinkMode 0x00; every other value, including the default 0, selects
		// 0x80000000.
		if(param.linkMode == 1)
		{
			clientInfo.lLinkMode = 0x00;
		}else
		{
			clientInfo.lLinkMode = 0x80000000;
		}
		
		this.handle = this.sdk.NET_DVR_RealPlay_V30(param.userId, clientInfo, cb, true);
		
		if(this.handle == -1)
		{
			final int lastError = this.sdk.NET_DVR_GetLastError();
			return sdkManager.toErrorCode(lastError);
		}
		
		this.sdk.NET_DVR_SetExceptionCallBack(HikExceptionCallback.getInstance());
		
		sessions.put("" + param.userId + "-" + handle, this);
		this.handleType = 0;
		return 0;
	}

	@Override
	public int startVoiceTalk() {
		
	    VoiceDataCallBack cb = new VoiceDataCallBack() {

	 		 public void fVoiceDataCallBack(int lVoiceComHandle, byte[] pRecvDataBuffer, int dwBufSize, int byAudioFlag)

			{
				// 对讲数据不在此处理
			}
		};
		
		// Any open preview, playback or voice session is stopped first, since this client keeps
		// only one handle.
		release();
		// Set before the SDK call; if the call fails the handle stays -1, and release() checks the
		// handle first, so the type is then ignored.
		this.handleType = 2;
		this.handle = this.sdk.NET_DVR_StartVoiceCom_MR_V30(param.userId, param.voiceChannel, cb);
		
		if(this.handle == -1)
		{
			final int lastError = this.sdk.NET_DVR_GetLastError();
			return sdkManager.toErrorCode(lastError);
		}
		
		return 0;
	}
	
	@Override
	public String startVoiceTalkV2() {
		
		return null;
	}

	@Override
	public int stopDownloadFromCloud() {
		
		return 3;
	}

	@Override
	public int stopPlayback() {
		int code = 0;
		
		if(this.handle == -1)
		{
			return 3;
		}
		
		this.running = false;
		
		// The sessions entry and handle are cleared even when the SDK stop fails; only the
		// returned code reports the failure.
		if(!sdk.NET_DVR_StopPlayBack(this.handle))
		{
			final int lastError = this.sdk.NET_DVR_GetLastError();
			code = sdkManager.toErrorCode(lastError);
		}
		
		sessions.remove("" + param.userId + "-" + handle);
		
		this.handle = -1;
		
		return code;
	}

	@Override
	public int stopPreview() {
		
		int code = 3;
		if(this.handle != -1) {
			// As in stopPlayback, the entry and handle are cleared whatever the SDK returns.
			code = this.sdk.NET_DVR_StopRealPlay(this.handle) ? 0 : this.sdkManager.toErrorCode(this.sdk.NET_DVR_GetLastError());
			this.sessions.remove("" + this.param.userId + "-" + this.handle);
			this.handle = -1;
		}
		return code;
	}

	@Override
	public int stopVoiceTalk() {
		
		int code = 3;
		if(this.handle == -1){
			return code;
		}
		
		code = 0;
		if(!this.sdk.NET_DVR_StopVoiceCom(this.handle)) {
			final int lastError = this.sdk.NET_DVR_GetLastError();
			code = this.sdkManager.toErrorCode(lastError);
		}
		
		
		
		this.handle = -1;
		return code;
	}

	@Override
	public int updateParam(InitParam initParam) {
		
		return 3;
	}


}
