package server;

import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.After;

/** The start launcher shows the login screen and writes its screenshot. */
public class StartTest extends Start {

    @After
    public void screenshotWritten() {
        assertTrue(new File("target/screens/start.png").length() > 0);
    }
}
