/*
 * Exercises the provider with the default context, whose library path is the working directory.
 * Before any test runs, two native libraries of the running JDK are copied into sample/1.0 so the
 * sample loads real files, and the missing library's file is deleted so its first load fails. All
 * tests share one provider and its cache of instances, so a test that needs a fresh creation
 * disposes the sample first. The tests cover factory discovery, load order and logging, caching,
 * failure handling, disposal, descriptors and the resource file paths.
 */
package com.syveno.generic.library.api;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syveno.generic.library.api.TestLibraries.Missing;
import com.syveno.generic.library.api.TestLibraries.Nothing;
import com.syveno.generic.library.api.TestLibraries.Sample;
import com.syveno.generic.library.api.TestLibraries.SampleFactory;
import com.syveno.generic.library.api.TestLibraries.SampleLibrary;
import com.syveno.generic.library.api.TestLibraries.Unregistered;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * <p>The provider as a host program uses it, with no context registered: the library path is the working directory.</p>
 */
class LibraryProviderTest
{
    /** the library path of the default context. */
    private static final File LIBRARY_PATH = new File(System.getProperty("user.dir"));

    /** where the sample's native libraries go. */
    private static final File SAMPLE_DIRECTORY = new File(LIBRARY_PATH, "sample" + File.separator + "1.0");

    /** the absent native library of the missing library. */
    private static final File ABSENT = nativeFile(new File(LIBRARY_PATH, "missing" + File.separator + "1.0"), "absent");

    private static File nativeFile(File aDirectory, String aName)
    {
        // System.mapLibraryName adds the platform's prefix and suffix, for example libprefs.so on
        // Linux or prefs.dll on Windows, so the file name matches what the loader looks for.
        return new File(aDirectory, System.mapLibraryName(aName));
    }

    /** copies a native library of the running JDK to the given file. */
    private static void copyJdkLibrary(String aName, File aFile) throws IOException
    {
        // The version folder, sample/1.0 or missing/1.0, is created first because the copy needs
        // its parent folder to exist.
        aFile.getParentFile().mkdirs();
        // REPLACE_EXISTING lets a rerun overwrite the files left behind by an earlier run.
        Files.copy(Path.of(System.getProperty("java.home"), "lib", System.mapLibraryName(aName)), aFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    @BeforeAll
    static void layOutNativeLibraries() throws IOException
    {
        copyJdkLibrary("prefs", nativeFile(SAMPLE_DIRECTORY, "prefs"));
        copyJdkLibrary("extnet", nativeFile(SAMPLE_DIRECTORY, "extnet"));
        // The copy made by failedInstancesThrowAndAreNotCached survives a run, so deleting it
        // makes the first Missing load fail again on the next run.
        Files.deleteIfExists(ABSENT.toPath());
    }

    @Test
    void providerFindsEveryFactoryWithTheDefaultContext()
    {
        LibraryProvider lProvider = LibraryProvider.getProvider();
        assertSame(lProvider, LibraryProvider.getProvider());
        // Nothing shares sample.properties but still counts as its own interface, while
        // Unregistered has no factory and so is absent.
        assertEquals(Set.of(Sample.class, Missing.class, Nothing.class), Set.of(lProvider.getLibraryInterfaceByKeyFromFactories()));
        assertEquals(DefaultLibraryApplicationContext.class, SampleFactory.context.getClass());
    }

    @Test
    void instanceIsCreatedOnceAfterItsNativeLibrariesLoadInFileOrder() throws LibraryProviderException
    {
        LibraryProvider lProvider = LibraryProvider.getProvider();
        // Another test may already have cached the sample, so disposing it first makes creation,
        // and the logging of its loads, happen inside this test.
        lProvider.disposeLibraryInstance(Sample.class);
        List<String> lMessages = new ArrayList<>();
        Handler lHandler = new Handler()
        {
            @Override
            public void publish(LogRecord aRecord)
            {
                lMessages.add(aRecord.getMessage());
            }

            @Override
            public void flush()
            {
            }

            @Override
            public void close()
            {
            }
        };
        Logger lRootLogger = Logger.getLogger("");
        // The handler is on the root logger, so it receives the records the loading and the
        // factory's context logger pass up to it.
        lRootLogger.addHandler(lHandler);
        Sample lLibrary;
        try
        {
            lLibrary = lProvider.getLibraryInstance(Sample.class);
        }
        finally
        {
            // Removing the handler in finally stops it from collecting records from later tests,
            // even when loading throws.
            lRootLogger.removeHandler(lHandler);
        }
        String lPrefs = nativeFile(SAMPLE_DIRECTORY, "prefs").getPath();
        String lExtnet = nativeFile(SAMPLE_DIRECTORY, "extnet").getPath();
        // Each native library is tried and then loaded in the order the properties file lists it,
        // and all of them load before the factory logs "create".
        assertEquals(List.of("DLL load try: " + lPrefs, "DLL load success: " + lPrefs, "DLL load try: " + lExtnet, "DLL load success: " + lExtnet, "create"), lMessages);
        assertSame(lLibrary, lProvider.getLibraryInstance(Sample.class));
    }

    @Test
    void failedInstancesThrowAndAreNotCached() throws Exception
    {
        LibraryProvider lProvider = LibraryProvider.getProvider();
        // The first call fails because the absent file is missing; once the file is copied the
        // second call succeeds, which shows the failure was not cached.
        assertThrows(LibraryProviderException.class, () -> lProvider.getLibraryInstance(Missing.class));
        copyJdkLibrary("prefs", ABSENT);
        assertNotNull(lProvider.getLibraryInstance(Missing.class));
        assertThrows(LibraryProviderException.class, () -> lProvider.getLibraryInstance(Unregistered.class));
        // A factory that returns null is reported as a LibraryProviderException instead of handing
        // null back.
        assertThrows(LibraryProviderException.class, () -> lProvider.getLibraryInstance(Nothing.class));
    }

    @Test
    void disposeNotifiesTheInstanceAndDropsIt() throws LibraryProviderException
    {
        LibraryProvider lProvider = LibraryProvider.getProvider();
        SampleLibrary lFirst = (SampleLibrary) lProvider.getLibraryInstance(Sample.class);
        lProvider.disposeLibraryInstance(Sample.class);
        assertTrue(lFirst.disposed);
        assertNotSame(lFirst, lProvider.getLibraryInstance(Sample.class));
        // Disposing a library that has no factory is not an error.
        assertDoesNotThrow(() -> lProvider.disposeLibraryInstance(Unregistered.class));
    }

    @Test
    void descriptorIsReadFromTheFactoryPropertiesFile()
    {
        LibraryDescriptor<?> lDescriptor = LibraryProvider.getProvider().getLibraryDescriptor(Sample.class);
        assertEquals(Sample.class, lDescriptor.getLibraryInterfaceClass());
        assertEquals("sample", lDescriptor.getLibraryName());
    }

    @Test
    void resourceFilesLieUnderTheLibraryPathInFileOrder()
    {
        LibraryProvider lProvider = LibraryProvider.getProvider();
        // These files sit directly under the library path, not under sample/1.0 where the native
        // libraries load from, and keep the bare names the file lists.
        assertArrayEquals(new File[] {new File(LIBRARY_PATH, "prefs"), new File(LIBRARY_PATH, "extnet")}, lProvider.getNativeLibraryFiles(Sample.class));
        assertArrayEquals(new File[] {new File(LIBRARY_PATH, "words.dic"), new File(LIBRARY_PATH, "grammar.dat")}, lProvider.getLibraryDataFiles(Sample.class));
        assertArrayEquals(new File[] {new File(LIBRARY_PATH, "user.dic"), new File(LIBRARY_PATH, "user.aff")}, lProvider.getLibraryUserFiles(Sample.class));
        // A library with no factory gives null here, not an empty array.
        assertNull(lProvider.getNativeLibraryFiles(Unregistered.class));
        assertNull(lProvider.getLibraryDataFiles(Unregistered.class));
        assertNull(lProvider.getLibraryUserFiles(Unregistered.class));
    }
}
