package com.lanvotia.colavideo;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Sandbox;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import stubserver.StubServer;

/**
 * Robolectric, with a fresh stub server (from its seed) running for each test before App starts. The server's
 * classes stay outside the sandbox, so a test reaches the same server through {@link #server}.
 */
public class AppTestRunner extends RobolectricTestRunner {
    public static StubServer server;

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("stubserver.")
                .doNotAcquireClass(AppTestRunner.class)
                .build();
    }

    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
        server = StubServer.start(System.getProperty("stub.ip", "127.0.0.1"), 80,
                new File(System.getProperty("stub.seed", "stubs/seed.json")));
        super.beforeTest(sandbox, method, bootstrappedMethod);
        // ButterKnife drops clicks until a runnable posted by the last click has run; one that a past test's
        // ended activity never ran would drop every click of this test.
        Field enabled = sandbox.getRobolectricClassLoader()
                .loadClass("butterknife.internal.DebouncingOnClickListener").getDeclaredField("enabled");
        enabled.setAccessible(true);
        enabled.setBoolean(null, true);
    }

    @Override
    @SuppressWarnings("removal")
    protected void finallyAfterTest(FrameworkMethod method) {
        super.finallyAfterTest(method);
        server.stop();
        // Countdowns and players the screens leave running would post into the next test's start.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().startsWith("Timer-")) {
                thread.stop();
            }
        }
    }
}
