package com.elveza.android.berlin.home;

import org.junit.Before;

import stubserver.StubServer;

/** A home test with the stand-in server running (one for all of them) and the app pointed at it. */
abstract class HomeStubTest {

    protected StubServer stub;

    @Before
    public void startStub() throws Exception {
        stub = HomeTestSupport.start();
    }
}
