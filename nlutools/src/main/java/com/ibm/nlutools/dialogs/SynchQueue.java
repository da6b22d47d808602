/*
 * Passes one string at a time between threads: put blocks while a value is waiting and get blocks
 * until one arrives. Each side flips valueSet under the object lock and wakes all waiters with
 * notifyAll so the other side can proceed.
 */
package com.ibm.nlutools.dialogs;

public class SynchQueue {
    public String value;
    private boolean valueSet = false;

    public synchronized String get() {
        while(valueSet==false) {
            try {
                // Interruptions are swallowed, so the loop keeps waiting until another thread
                // changes valueSet.
                wait();
            } catch (InterruptedException e) { }
        }
        System.out.println("Got: " + value); //$NON-NLS-1$
        valueSet = false;
        String ret = value;
        value = ""; //$NON-NLS-1$
        notifyAll();
        return ret;
    }

    public synchronized void put(String value2) {
        while(valueSet==true) {
            try {
                wait();
            } catch (InterruptedException e) { }
        }
        value = value2;
        valueSet = true;
        System.out.println("Put: " + value);  //$NON-NLS-1$
        notifyAll();
    }
}
