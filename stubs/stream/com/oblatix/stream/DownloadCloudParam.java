// A plain stand-in for the stream SDK host's cloud download parameters (com.oblatix.stream), not the real one.
package com.oblatix.stream;

/**
 * Parameters the host hands in through IClient.startDownloadFromCloud. No plug-in here reads its
 * fields.
 */
public class DownloadCloudParam {
}
