package com.velderia.huntfishar;

import org.junit.After;
import org.junit.Before;

/** What every screen test starts and ends with: a new database, and the agency stand-in serving its data. */
public abstract class AppTestBase {

    @Before
    public void startClean() throws Exception {
        TestSupport.resetDatabase();
        TestSupport.serve(TestSupport.DATA);
    }

    @After
    public void dropDatabase() throws Exception {
        TestSupport.resetDatabase();
    }
}
