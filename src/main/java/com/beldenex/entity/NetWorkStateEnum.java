/*
 * Three network connection states that decide which servers the device may reach.
 */
package com.beldenex.entity;

public enum NetWorkStateEnum {
    NET_WORK_STATE_LOCAL, //没有网络状态(只能连接ecgai服务器)
    NET_WORK_STATE_AI, //在线状态 有网络（可以连接要个ecgcloud+ecgai服务器）
    NET_WORK_STATE_AI_OFFLINE; //在线状态+ai离线状态（有网络但是只能连接ecgcloud服务器）
}
