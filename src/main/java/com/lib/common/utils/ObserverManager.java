/*
 * Routes named actions to registered Observer callbacks, keeping one list per action name in a map
 * guarded by mLockObj. notify calls the observers at once on the caller's thread, while
 * notifyAsync copies the list and posts the calls to the main thread. Registrations stay until
 * they are removed or destory clears them.
 */
package com.lib.common.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;

//观察者管理
public class ObserverManager {
    private static ObserverManager mInstance = null;
    private Object mLockObj = null;
    private HashMap<String, ArrayList<Observer>> mMapping = null;
    private Handler mHandler = null;
    private ObserverManager() {
        mLockObj = new Object();
        mMapping = new HashMap<String, ArrayList<Observer>>();
        // Bound to the main looper, so posted events run on the UI thread whatever thread posted
        // them.
        mHandler = new Handler(Looper.getMainLooper());
    }

    synchronized public static ObserverManager getInstance() {
        if (null == mInstance) {
            mInstance = new ObserverManager();
        }
        return mInstance;
    }

    public void destory(){
        // Drops every registration but keeps the singleton, so it can be reused.
        synchronized (mLockObj) {
            mMapping.clear();
        }
    }
    public void log() {
        for (String key : mMapping.keySet()) {
            ArrayList<Observer> arr = mMapping.get(key);
            int size = arr.size();

        }

    }

    public void addObserver(final String actionName, Observer ob) {
        synchronized (mLockObj) {
            ArrayList<Observer> obArray = null;
            if (!mMapping.containsKey(actionName)) {
                obArray = new ArrayList<Observer>();
                mMapping.put(actionName, obArray);
            } else {
                obArray = mMapping.get(actionName);
            }
            // An observer already in the list is not added again, so it receives each action once.
            if (!obArray.contains(ob)) {
                obArray.add(ob);
            }
        }
    }

    //移除所有此观察者的action
    public void removeObserver(Observer ob) {
        synchronized (mLockObj) {
            for (String key : mMapping.keySet()) {
                ArrayList<Observer> arrObs = mMapping.get(key);
                // Lists left empty stay in the map, so notify then finds the key and calls no one.
                arrObs.remove(ob);

            }
            return;
        }
    }
    public void removeObserver(String keyName, Observer ob){
        synchronized (mLockObj){
            if (!mMapping.containsKey(keyName)){
                return;
            }else{
                mMapping.get(keyName).remove(ob);
            }
        }
    }

    public void removeObserver(String keyName){
        synchronized (mLockObj){
            mMapping.remove(keyName);
        }
    }


    public void notify(String actionName, Object obj,Object userData) {
        // Observers run on the caller's thread while the lock is held. Iteration runs over a copy,
        // so an observer may add or remove observers for the same action during its callback.
        synchronized (mLockObj) {

            if (mMapping.containsKey(actionName)) {
                ArrayList<Observer> arr = mMapping.get(actionName);
                for (Observer ob : new ArrayList<Observer>(arr)) {
                    ob.notify(actionName, obj, userData);
                }
                return;
            } else {

            }
        }

    }

    public void notifyAsync(final String actionName, final Object obj,final Object userData) {
        // Returns at once, and the observers run later on the main looper.
        syncDispatchEvent(actionName, obj, userData);
    }

    private void syncDispatchEvent(final String actionName, final Object obj,final Object userData) {
        synchronized (mLockObj) {
            if (mMapping.containsKey(actionName)) {
                // The clone is taken under the lock, so observers added or removed after this call
                // do not change this delivery, and an observer removed later still receives it.
                @SuppressWarnings("unchecked")
                final ArrayList<Observer> obs = (ArrayList<Observer>) (mMapping	.get(actionName)).clone();
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on the main thread without holding mLockObj. Even when called from
                        // the main thread, delivery waits for a later pass of the loop.
                        for (Observer ob : obs) {
                            ob.notify(actionName, obj, userData);
                        }
                    }
                });
            }
        }
    }
}
