// Stand-in for the Testin crash SDK's app hook: called after a crash has been reported.
package com.testin.agent;

public interface TestinUncaughtExceptionHandler {
    void testinUncaughtException();
}
