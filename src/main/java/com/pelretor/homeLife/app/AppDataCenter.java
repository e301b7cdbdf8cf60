/*
 * Keeps one boolean, read through isLoaded and written through setLoaded; it starts false.
 */
package com.pelretor.homeLife.app;

import cyrarex.android.app.extend.ExtendedApplicationCenterManager;

/**
 * 应用运行期数据: 是否已经过 SplashActivity 完成初始加载 (只在内存中, 进程重启后为 false).
 */
public class AppDataCenter
{
    /**
     * volatile makes a write on one thread visible to readers on other threads; no other locking
     * is used.
     */
    private volatile boolean loaded;

    public AppDataCenter(ExtendedApplicationCenterManager manager)
    {
    }

    public boolean isLoaded()
    {
        return loaded;
    }

    public void setLoaded(boolean loaded)
    {
        this.loaded = loaded;
    }
}
