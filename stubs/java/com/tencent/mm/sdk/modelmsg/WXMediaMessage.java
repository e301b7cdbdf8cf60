// Stand-in for the old WeChat SDK's com.tencent.mm.sdk.modelmsg.WXMediaMessage (the message to share).
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {

    /**
     * The WeChat SDK types mediaObject as any IMediaObject, not only a web page.
     */
    public final WXWebpageObject mediaObject;
    public String title;
    public String description;
    public byte[] thumbData;

    public WXMediaMessage(WXWebpageObject mediaObject) {
        this.mediaObject = mediaObject;
    }
}
