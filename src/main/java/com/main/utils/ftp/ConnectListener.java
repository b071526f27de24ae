/*
 * Callback interface that hands over a connection result as a boolean flag and a message.
 */
package com.main.utils.ftp;

/**
 * 功能：连接服务器提示
 */
public interface ConnectListener
{
    void connectListener(boolean type, String message);
}
