package com.elmeno.ble;

import com.elmeno.ble.observer.AbstractEventObserver;
import com.elmeno.ble.observer.BleEventObserver;

/**
 * 对于连接状态的的事件监听，需要外部业务实现的接口
 */
public abstract class NlsBleEventObserver extends AbstractEventObserver implements BleEventObserver {
}
