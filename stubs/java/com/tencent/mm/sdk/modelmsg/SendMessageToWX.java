// Stand-in for the old WeChat SDK's com.tencent.mm.sdk.modelmsg.SendMessageToWX (a share request).
package com.tencent.mm.sdk.modelmsg;

public class SendMessageToWX {

    /**
     * The WeChat SDK's Req also has WXSceneFavorite, 2, for saving to favourites.
     */
    public static class Req {

        /** To a chat (BuyActivity passes 0 for it). */
        public static final int WXSceneSession = 0;
        /** To the friends' timeline (BuyActivity passes 1 for it). */
        public static final int WXSceneTimeline = 1;

        public String transaction;
        public WXMediaMessage message;
        public int scene;
    }
}
