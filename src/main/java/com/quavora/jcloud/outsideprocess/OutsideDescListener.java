/*
 * Host contract that the progress fragment casts its attaching context to: read-only flag, process
 * updates, loading toggles and reload requests.
 */
package com.quavora.jcloud.outsideprocess;

import com.quavora.jcloud.common.bean.OutsideProcessBean;

public interface OutsideDescListener {

    boolean isReadOnly();

    void onProcessChanged(OutsideProcessBean process);

    void onBidClicked();

    void onCancelClicked();

    void reload();

}
