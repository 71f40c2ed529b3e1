/*
 * Stand-in for the langke connection library (not served here): a request that has been sent,
 * known by its id; the answer's event carries the same id.
 */
package com.langke.connect;

import java.util.concurrent.atomic.AtomicInteger;

public class Request {

    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    public final int requestId = NEXT_ID.getAndIncrement();
}
