package com.elveza.threadpool;

/**
 * How soon a background task runs: IMMEDIATE gets a thread of its own at once, the others share
 * the pool (NORMAL before LOW in the queue).
 */
public enum ThreadPriority {
    IMMEDIATE,
    HIGH,
    NORMAL,
    LOW
}
