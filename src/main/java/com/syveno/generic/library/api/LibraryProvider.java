package com.syveno.generic.library.api;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;

/**
 * <p>Sorce file : LibraryProvider.java</p>
 * <p> Rôle du module : used to instantiate concrete implementations of an abstract interface, based on its java class.</p>
 *
 */
public final class LibraryProvider
{
    /** The one and only instance of this class (that can be obtained using the static "getProvider" method*/
    private static LibraryProvider sProvider = null;

    /** registers all the library factories that have been registered and are available as resources in the current classpath.*/
    private final Map<Class<?>, LibraryFactory<?>> factoryMap;

    /** registers all the libraries that have been instantiated by the provider.*/
    private final Map<Class<?>, Library> libraryMap;

    /** keeps a copy of the library application context for the provider (the first library application context service found, or a default counterpart).*/
    private final LibraryApplicationContext libraryApplicationContext;

    /** keeps a copy of the global variable (that is set as per the system property with the same name).*/
    private final boolean noVersion;

    /**
     * return the singleton instance of the provider.
     *
     * @return provider instance
     */
    public static LibraryProvider getProvider()
    {
        // The class lock makes sure only one provider is built. Building it runs the service
        // lookups and reads every factory's descriptor.
        synchronized (LibraryProvider.class)
        {
            if (sProvider == null)
            {
                sProvider = new LibraryProvider();
            }
        }
        return sProvider;
    }


    /**
     * Private constructor (configures itself using the factories that have been registered for the current run-time).
     */

    private LibraryProvider()
    {   // create library application context service
        // Only the first registered context service is used, and any further ones are ignored.
        // Without one, the default context based on system properties applies.
        Iterator<LibraryApplicationContext> applicationContextIterator = ServiceLoader.load(LibraryApplicationContext.class).iterator();
        if (applicationContextIterator.hasNext())
        {
            libraryApplicationContext = applicationContextIterator.next();
        }
        else
        {
            libraryApplicationContext = new DefaultLibraryApplicationContext();
        }
        // create factory service
        ServiceLoader<LibraryFactory> factoryServiceLoader = ServiceLoader.load(LibraryFactory.class);
        // initialize maps
        factoryMap = new HashMap<Class<?>, LibraryFactory<?>>();
        libraryMap = new HashMap<Class<?>, Library>();
        // load classes
        for (LibraryFactory libraryFactory : factoryServiceLoader)
        {
            // Factories whose descriptor reports no interface class are skipped. When two
            // factories report the same class, the later one in ServiceLoader order replaces the
            // earlier one.
            LibraryDescriptor aLibraryDescriptor = libraryFactory.getLibraryDescriptor(libraryApplicationContext);
            Class aLibraryClass = aLibraryDescriptor.getLibraryInterfaceClass();
            if (aLibraryClass != null)
            {
                factoryMap.put(aLibraryClass, libraryFactory);
            }
        }

        // Consider a global variable here. This allows to omit version in path
         noVersion = System.getProperty("com.syveno.generic.library.api.LibraryProvider.noVersion") != null;

    }

    /**
     * returns the library descriptor instance corresponding to the passed java class identifier.<br>
     * a factory must be registered for the provided java class.
     *
     * @param aLibraryClass corresponding to library interface
     * @return LibraryDescriptor<?> corresponding to checks on the requested library
     */
    public LibraryDescriptor<?> getLibraryDescriptor(Class<?> aLibraryClass)
    {
        LibraryFactory libraryFactory = factoryMap.get(aLibraryClass);
        // Precondition: a factory must be registered for the class. Otherwise the lookup yields
        // null and this call throws NullPointerException.
        return libraryFactory.getLibraryDescriptor(libraryApplicationContext);
    }

    /**
     * returns an instance of the library interface with a concrete implementation as per the passed java class.
     * If no factory can be found for the requested library, a LibraryProviderException is thrown.
     *
     * @param <L> the library interface type
     * @param aLibraryClass class corresponding to library interface
     * @return instance of native library
     * @throws LibraryProviderException error loading native library
     */
    public <L extends Library> L getLibraryInstance(Class<L> aLibraryClass) throws LibraryProviderException
    {
        // One lock covers lookup, native loading and creation, so each interface class gets at
        // most one cached instance even with concurrent callers. Factory code runs while the lock
        // is held.
        synchronized (libraryMap)
        {
            // Search for singleton in maintained maps
            Library aLibrary = libraryMap.get(aLibraryClass);
            if (aLibrary == null)
            {
                // find a library factory for the given class
                LibraryFactory libraryFactory = factoryMap.get(aLibraryClass);
                if (libraryFactory != null)
                {
                    // we need to load the corresponding native libraries
                    loadNativeLibraries(libraryFactory.getLibraryDescriptor(libraryApplicationContext));
                    // we need to instantiate the library using the provider
                    aLibrary = libraryFactory.createLibraryInstance(libraryApplicationContext);
                    // Register instance in map
                    libraryMap.put(aLibraryClass, aLibrary);
                }
            }
            // Reached when no factory is registered for the class, or when the factory returned
            // null. A stored null counts as absent, so a later call retries creation.
            if (aLibrary == null)
            {
                // throw a general provider exception
                String lErrorMessage = "FATAL ERROR: The requested library instance could not be loaded [" + aLibraryClass.getName() + "]";
                libraryApplicationContext.getLogger().severe(lErrorMessage);
                throw new LibraryProviderException();
            }
            // return a pre-cast instance.
            return aLibraryClass.cast(aLibrary);
        }
    }

    /**
     * disposes of the singleton instance of the given library interface.
     * This will call the dispose() method if the underlying library implements the DisposableLibrary interface.
     * This will have no effect if :
     *  <ul>
     *      <li>the library is not in the libraryMap</li>
     *      <li>it does not implement the DisposableLibrary interface.</li>
     *  </ul>
     *
     * @param <L> the library interface type
     * @param aLibraryClass the class of the library interface
     */
    public <L extends Library> void disposeLibraryInstance(Class<L> aLibraryClass)
    {
        synchronized (libraryMap)
        {
            // Note : if the interface has not already been registered for the current classpath, this library instance won't exist anyway.
            Library aLibrary = libraryMap.remove(aLibraryClass);
            // The entry is removed even when the instance is not disposable, so the next
            // getLibraryInstance creates a fresh one. instanceof is false for null, so an unknown
            // class is a no-op.
            if (aLibrary instanceof DisposableLibrary)
            {
                ((DisposableLibrary) aLibrary).dispose();
            }
        }
    }
        /*
         ** METHODS RELATED TO THE UNDERLYING LIBRARY ANATOMY : this information is read from the library descriptors.
        */

    /**
     * returns an array of library interfaces classes that have been identified when looking for library factories during construction of the LibraryProvider object.
     *
     * @return an array of the registered library interfaces classes
     */
    public Class<?>[] getLibraryInterfaceByKeyFromFactories()
    {
        // The order of the array follows the HashMap, which is unspecified.
        return factoryMap.keySet().toArray(new Class[0]);
    }

    /**
     * returns an array of locations for the dynamically linked libraries used by the library implementation.
     * the paths returned by this method are all based on the library application context.<br>
     * they can be different for the java class registered when constructing the library identification map of this class.<br>
     * if no library factory can be found for this library identifier, NULL is returned instead of the file array.
     *
     * @param aLibraryClass the library interface class
     * @return an array of pathnames, if any
     */
    public File[] getNativeLibraryFiles(Class<?> aLibraryClass)
    {
        File[] aNativeLibraryFiles = null;
        LibraryFactory<?> aLibraryFactory = factoryMap.get(aLibraryClass);
        if (aLibraryFactory != null)
        {
            // These files sit directly under the library path with the names as written.
            // loadNativeLibraries, by contrast, adds the name and version directories and applies
            // System.mapLibraryName.
            aNativeLibraryFiles = getLibraryFiles(libraryApplicationContext.getLibraryPath(), aLibraryFactory.getLibraryDescriptor(libraryApplicationContext).getNativeLibraryNames());
        }
        return aNativeLibraryFiles;
    }

    /**
     * returns an array of locations for the data files used by the library implementation.
     * the paths returned by this method are all based on the library application context.<br>
     * they can be different for the java class registered when constructing the library identification map of this class.<br>
     * if no library factory can be found for this library identifier, NULL is returned instead of the file array
     *
     * @param aLibraryClass the library interface class
     * @return an array of pathnames, if any
     */
    public File[] getLibraryDataFiles(Class<?> aLibraryClass)
    {
        File[] aLibraryDataFiles = null;
        LibraryFactory<?> aLibraryFactory = factoryMap.get(aLibraryClass);
        if (aLibraryFactory != null)
        {
            aLibraryDataFiles = getLibraryFiles(libraryApplicationContext.getLibraryPath(), aLibraryFactory.getLibraryDescriptor(libraryApplicationContext).getDataResourceNames());
        }
        return aLibraryDataFiles;
    }

    /**
     * returns an array of locations for the user files used by the library implementation.
     * the paths returned by this method are all based on the library application context.<br>
     * they can be different for the java class registered when constructing the library identification map of this class.<br>
     * if no library factory can be found for this library identifier, NULL is returned instead of the file array.
     * @param aLibraryClass the library interface java class
     * @return an array of pathname, if any.
     */
    public File[] getLibraryUserFiles(Class<?> aLibraryClass)
    {
        File[] aLibraryUserFiles = null;
        LibraryFactory<?> aLibraryFactory = factoryMap.get(aLibraryClass);
        if (aLibraryFactory != null)
        {
            aLibraryUserFiles = getLibraryFiles(libraryApplicationContext.getLibraryPath(), aLibraryFactory.getLibraryDescriptor(libraryApplicationContext).getUserResourceNames());
        }
        return aLibraryUserFiles;
    }

    /**
     * returns an array of File objects reflecting the locations of the given files (with the corresponding names), based on the given base path.
     * Names that can't be turned into a file are logged and skipped.
     * @param aLibraryBasePath the base path for searching files
     * @param aNameArray an array of file names
     * @return an array of resulting files
     */
    private File[] getLibraryFiles(String aLibraryBasePath, String[] aNameArray)
    {
        List<File> aFileList = new LinkedList<>();
        File[] aFileArray = null;
        // Let us convert the name array to a file by adding the project directory to the (omitted) path
        for (String aName : aNameArray)
        {
            try
            {
                // new File throws NullPointerException only for a null name. Such entries are
                // logged and left out, so the result can be shorter than the input.
                File aFile = new File(aLibraryBasePath, aName);
                aFileList.add(aFile);
            }
            catch (NullPointerException pNullPointerException)
            {
                libraryApplicationContext.getLogger().throwing(this.getClass().getName(), "getLibraryFiles", pNullPointerException);
                libraryApplicationContext.getLogger().severe("library resource missing: " + aName);
            }
        }
        aFileArray = aFileList.toArray(new File[0]);
        return aFileArray;
    }

    /**
     * loads the native libraries for the library by calling the load base Java system method.
     *
     * @param libraryDescriptor Library descriptor
     * @throws LibraryProviderException error while loading native libraries
     */
    private final void loadNativeLibraries(LibraryDescriptor<?> libraryDescriptor) throws LibraryProviderException
    {
        // Load DLLs
        String[] nativeLibNames = libraryDescriptor.getNativeLibraryNames();
        // Compute the directory using the library application context or the system property to omit version
        String libraryPath = libraryApplicationContext.getLibraryPath();
        // For example, library path /opt/app, name ocr, version 2.1 and dependency "engine" give
        // /opt/app/ocr/2.1/libengine.so on Linux. With noVersion set, the result is
        // /opt/app/ocr/libengine.so.
        File parentDir = new File(libraryPath);
        File dll_directory = new File(parentDir, libraryDescriptor.getLibraryName());
        // Only if the com.syveno.generic.library.api.LibraryProvider.noVersion system property is not defined : the version is included in the directory name
        if (!noVersion)
        {
            // noVersion was fixed when the provider was built, so setting the property later has
            // no effect here.
            dll_directory = new File(dll_directory, libraryDescriptor.getLibraryVersion());
        }
        // Load a dynamically linked library
        String dll_path;
        // Iterate on library names
        for (String nativeLibName : nativeLibNames)
        {
            // The below method can add lib prefix and appropriate suffix - see doc
            nativeLibName = System.mapLibraryName(nativeLibName);
            // Build the absolute path inside the library directory
            dll_path = new File(dll_directory, nativeLibName).getPath();
            try
            {
                // try it
                libraryApplicationContext.getLogger().info("DLL load try: " + dll_path);
                // System.load needs an absolute path, so the context must return an absolute
                // library path. Libraries load in the order of their dependency lines; the first
                // failure stops the loop, and the ones already loaded stay loaded.
                System.load(dll_path);
                libraryApplicationContext.getLogger().info("DLL load success: " + dll_path);
            }
            catch (UnsatisfiedLinkError pUnsatisfiedLinkError)
            {
                libraryApplicationContext.getLogger().throwing(this.getClass().getName(), "loadNativeLibraries", pUnsatisfiedLinkError);
                libraryApplicationContext.getLogger().severe("error loading DLL");
                // The thrown exception carries no message or cause; the link error is only visible
                // in the logger output.
                throw new LibraryProviderException();
            }
        }
    }
}
