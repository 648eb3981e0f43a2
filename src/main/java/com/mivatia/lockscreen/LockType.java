package com.mivatia.lockscreen;

/**
 * Kind of entry a BlurLockView asks for.
 */
public enum LockType {
    PASSWORD
}
