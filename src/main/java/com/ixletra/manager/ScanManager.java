/*
 * Keeps one lazily created ScanManager that destroy() drops.
 */
package com.ixletra.manager;

public class ScanManager {

    private static ScanManager instance;

    private ScanManager(){
    }

    public static ScanManager getInstance(){

        // The null check is not synchronized, and after destroy() the next call creates a new
        // instance.
        if(instance == null){
            instance = new ScanManager();
        }
        return instance;
    }

    public void init(){

    }

    public void destroy(){
        instance = null;
    }

}
