// A plain stand-in for Tencent push (com.tencent.android.tpush), not the real one.
package com.tencent.android.tpush;

/**
 * A notification was shown in the status bar.
 */
public class XGPushShowedResult {

    private final String title;
    private final String content;
    private final String customContent;

    XGPushShowedResult(String title, String content, String customContent) {
        this.title = title;
        this.content = content;
        this.customContent = customContent;
    }

    @Override
    public String toString() {
        return "XGPushShowedResult [title=" + title + ", content=" + content
                + ", customContent=" + customContent + "]";
    }
}
