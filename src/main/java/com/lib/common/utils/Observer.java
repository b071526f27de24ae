/*
 * Callback that ObserverManager calls with the action name, payload and user data.
 */
package com.lib.common.utils;

//观察者调用者必须实现的接口
public interface Observer {
    public void notify(String action, Object obj ,Object userdata);
}
