package com.ixneren.reader.ui;

/**
 * 主界面的各个标签页实现它，按返回键时由标签页决定是否退出程序
 */
public interface IExitApp {
    boolean isSupportExit();

    void setExit(boolean isSupport);
}
