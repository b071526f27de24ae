/*
 * Holds one shared FTP timeout constant; 50 * 1000 evaluates to 50000.
 */
package com.main.utils.ftp;

/**
 * 功能：FTP 配置信息
 */
public class ConstValue
{
    public static final int FTP_TIME_OUT = 50 * 1000;
}
