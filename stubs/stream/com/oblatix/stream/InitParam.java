// A plain stand-in for the stream SDK host's init parameters (com.oblatix.stream), not the real one.
package com.oblatix.stream;

/**
 * Parameters the host hands in through IClient.updateParam. No plug-in here reads its fields.
 */
public class InitParam {
}
