/*
 * Plain holder for a command's result code and its success and error messages.
 */
package com.lib.common.utils;

public class CommandResult {
    // 执行命令的结果
    public int result;
    // 执行成功的信息
    public String successMsg;
    // 执行失败的信息
    public String errorMsg;
}
