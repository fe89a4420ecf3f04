package com.syveno.generic.library.api;

/**
 * <p>Sorce file : LibraryFactory.java</p>
 * <p> library factories implement the LibraryFactory abstract class specific to their context.</p>
 * <p> factories are registered as services so that they can be used by the provider at run-time.
 *  each factory supplies the LibraryDescriptor object that will be used by the library provider to create an instance of the library</p>
 * @param <L> the library interface type
 *
 */
public abstract class LibraryFactory<L extends Library>
{

    /**
     * returns a LibraryDescriptor instance for this factory.<br>
     * This method is called by the library provider to load-up information needed for creating a library instance.
     *
     * @param aLibraryApplicationContext where to log events
     * @return a library descriptor object
     */
    public abstract LibraryDescriptor<L> getLibraryDescriptor(LibraryApplicationContext aLibraryApplicationContext);

    /**
     * creates an instance of the library.<br>
     * This method is called by the library provider to create a library instance as per the api specifications and typecast them to the proper interface
     *
     * @param aLibraryApplicationContext application context for returned instance
     * @return library initialized to a default state
     * @throws LibraryProviderException Generic library exception
     */
    public abstract L createLibraryInstance(LibraryApplicationContext aLibraryApplicationContext) throws LibraryProviderException;
}
