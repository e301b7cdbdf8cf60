// Stand-in for the Miaodou door-key SDK's com.hzblzx.miaodou.sdk.core.bluetooth.MDActionListener.
package com.hzblzx.miaodou.sdk.core.bluetooth;

import com.hzblzx.miaodou.sdk.core.model.MDVirtualKey;

public interface MDActionListener {

    void scaningDevices();

    void findAvaliableKey(MDVirtualKey key);

    void onComplete(int type, MDVirtualKey key);

    void onError(int errorType, int msgId);
}
