/*
 * Checks that a context class registered as a service replaces the default one. The provider is
 * built while the thread's context loader can see the services file that registers TestContext,
 * and then the context SampleFactory recorded is checked.
 */
package com.syveno.generic.library.api;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.syveno.generic.library.api.TestLibraries.SampleFactory;
import com.syveno.generic.library.api.TestLibraries.TestContext;
import java.net.URL;
import java.net.URLClassLoader;
import org.junit.jupiter.api.Test;

/**
 * <p>The provider with a context registered by the host (in a JVM of its own, as the provider is built once).</p>
 */
class LibraryContextTest
{
    @Test
    void providerUsesTheRegisteredContext()
    {
        Thread lThread = Thread.currentThread();
        ClassLoader lClassLoader = lThread.getContextClassLoader();
        // the folder "context" holds the services file that registers TestContext
        lThread.setContextClassLoader(new URLClassLoader(new URL[] {LibraryContextTest.class.getResource("/context/")}, lClassLoader));
        try
        {
            // The provider is built here, while the extra loader is in place, so that the loader
            // can find the context service.
            LibraryProvider.getProvider();
        }
        finally
        {
            lThread.setContextClassLoader(lClassLoader);
        }
        assertEquals(TestContext.class, SampleFactory.context.getClass());
    }
}
