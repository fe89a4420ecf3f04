/*
 * Checks how LibraryDescriptor reads a library's properties file through a default context whose
 * library path is the working directory. The tests cover which keys it takes, that a missing file
 * throws, and how the tail path drops the version when a system property is set.
 */
package com.syveno.generic.library.api;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.syveno.generic.library.api.TestLibraries.Sample;
import java.io.File;
import org.junit.jupiter.api.Test;

/**
 * <p>Reading a properties file from &lt;library path&gt;/&lt;stem&gt;/&lt;stem&gt;.properties.</p>
 */
class LibraryDescriptorTest
{
    /** the system property that leaves the version out of paths. */
    private static final String NO_VERSION = "com.syveno.generic.library.api.LibraryProvider.noVersion";

    /** a context whose library path is the working directory. */
    private final LibraryApplicationContext context = new DefaultLibraryApplicationContext();

    @Test
    void readsEveryKeyAndSkipsCommentBlankAndIllFormedLines()
    {
        // The expected arrays keep the order in which the file lists the names, and the provider
        // later loads native libraries in that same order.
        LibraryDescriptor<Sample> lDescriptor = new LibraryDescriptor<>(context, "sample.properties", Sample.class);
        assertEquals("sample", lDescriptor.getLibraryName());
        assertEquals("1.0", lDescriptor.getLibraryVersion());
        assertArrayEquals(new String[] {"prefs", "extnet"}, lDescriptor.getNativeLibraryNames());
        assertArrayEquals(new String[] {"words.dic", "grammar.dat"}, lDescriptor.getDataResourceNames());
        assertArrayEquals(new String[] {"user.dic", "user.aff"}, lDescriptor.getUserResourceNames());
        // a version line before the name line is not taken
        LibraryDescriptor<Sample> lLate = new LibraryDescriptor<>(context, "late.properties", Sample.class);
        assertEquals("late", lLate.getLibraryName());
        assertNull(lLate.getLibraryVersion());
    }

    @Test
    void missingFileEndsTheConstructor()
    {
        // Only RuntimeException is asserted, so any unchecked exception type passes this test.
        assertThrows(RuntimeException.class, () -> new LibraryDescriptor<>(context, "none.properties", Sample.class));
    }

    @Test
    void tailPathLeavesTheVersionOutWhenNoVersionIsSet()
    {
        LibraryDescriptor<Sample> lDescriptor = new LibraryDescriptor<>(context, "sample.properties", Sample.class);
        // With a version, the tail path is the name and the version joined by the platform
        // separator, for example sample/1.0 on Unix.
        assertEquals("sample" + File.separator + "1.0", lDescriptor.getLibraryTailPath());
        // The same descriptor is asked again after the property is set, so the tail path is worked
        // out on each call and not fixed when the descriptor is built.
        System.setProperty(NO_VERSION, "");
        try
        {
            assertEquals("sample", lDescriptor.getLibraryTailPath());
        }
        finally
        {
            // Clearing the property in finally keeps it from reaching other tests in this JVM,
            // which would otherwise lose the version from their paths.
            System.clearProperty(NO_VERSION);
        }
    }
}
