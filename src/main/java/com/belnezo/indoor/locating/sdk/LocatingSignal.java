package com.belnezo.indoor.locating.sdk;

/*
 * 启动定位接口
 * 定位中的步数输入接口
 * 停止定位接口
 */
interface LocatingSignal {
    
    /**
     * 启动定位
     */
    public boolean start();
    
    /**
     * 启动一步定位
     * @param paces 当前步数
     */
    public boolean step(int paces);
    
    /**
     * 停止定位
     */
    public boolean stop();
}
