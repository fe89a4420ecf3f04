/*
 * Supplies the libraries, factories and context that the provider tests find as services. Each
 * factory pairs a library interface with a properties file and an instance, and each case takes
 * one path through the provider: a sample that loads, an absent native library, a factory that
 * returns null, an interface with no factory, and a context of the host's own. Public mutable
 * state in SampleLibrary and SampleFactory lets the tests see disposal and the context the
 * provider hands in.
 */
package com.syveno.generic.library.api;

/**
 * <p>Libraries, factories and context that the tests register as services.</p>
 */
public final class TestLibraries
{
    /** a library whose properties file lists two native libraries. */
    public interface Sample extends Library
    {
    }

    /** a library whose properties file lists an absent native library. */
    public interface Missing extends Library
    {
    }

    /** a library whose factory returns null. */
    public interface Nothing extends Library
    {
    }

    /** a library with no factory. */
    public interface Unregistered extends Library
    {
    }

    /** the sample implementation, which records its disposal. */
    public static final class SampleLibrary implements Sample, DisposableLibrary
    {
        /** true once dispose() has been called. */
        public boolean disposed;

        @Override
        public void dispose()
        {
            disposed = true;
        }
    }

    /** the factory of the sample library, which records the context that the provider hands it. */
    public static final class SampleFactory extends LibraryFactory<Sample>
    {
        /** the last context handed to getLibraryDescriptor. */
        public static LibraryApplicationContext context;

        @Override
        public LibraryDescriptor<Sample> getLibraryDescriptor(LibraryApplicationContext aLibraryApplicationContext)
        {
            // The field is overwritten on every call, so the tests see the context from the latest
            // descriptor request, made when the provider is built.
            context = aLibraryApplicationContext;
            return new LibraryDescriptor<>(aLibraryApplicationContext, "sample.properties", Sample.class);
        }

        @Override
        public Sample createLibraryInstance(LibraryApplicationContext aLibraryApplicationContext)
        {
            // The message goes through the context's logger so LibraryProviderTest can check that
            // creation comes after the native libraries load.
            aLibraryApplicationContext.getLogger().info("create");
            return new SampleLibrary();
        }
    }

    /** the factory of the library whose native library is absent. */
    public static final class MissingFactory extends LibraryFactory<Missing>
    {
        @Override
        public LibraryDescriptor<Missing> getLibraryDescriptor(LibraryApplicationContext aLibraryApplicationContext)
        {
            return new LibraryDescriptor<>(aLibraryApplicationContext, "missing.properties", Missing.class);
        }

        @Override
        public Missing createLibraryInstance(LibraryApplicationContext aLibraryApplicationContext)
        {
            // Creation never fails here, so only loading the absent native library can make this
            // library fail.
            return new Missing()
            {
            };
        }
    }

    /** a factory that creates nothing; it shares the sample's properties file. */
    public static final class NothingFactory extends LibraryFactory<Nothing>
    {
        @Override
        public LibraryDescriptor<Nothing> getLibraryDescriptor(LibraryApplicationContext aLibraryApplicationContext)
        {
            // Sharing sample.properties means the same native libraries load first, so returning
            // null is the only reason this library fails.
            return new LibraryDescriptor<>(aLibraryApplicationContext, "sample.properties", Nothing.class);
        }

        @Override
        public Nothing createLibraryInstance(LibraryApplicationContext aLibraryApplicationContext)
        {
            // LibraryProviderTest expects the provider to report this null as a
            // LibraryProviderException.
            return null;
        }
    }

    /** a context of the host's own, registered by LibraryContextTest only. */
    public static final class TestContext extends DefaultLibraryApplicationContext
    {
    }
}
