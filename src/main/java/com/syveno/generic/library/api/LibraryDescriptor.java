package com.syveno.generic.library.api;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.LinkedList;
import java.util.List;

/**
 * <p>Sorce file : LibraryDescriptor.java</p>
 * <p> LibraryDescriptor instance is a descriptor for a library.
 *  It is returned by the corresponding LibraryFactory method, and holds all the information needed for the library provider to actually create an instance of the library.</p>
 * @param <L> the library interface type
 *
 */
public class LibraryDescriptor<L extends Library>
{
    /**
     * reference to the library application context received at creation.
     */
    private final LibraryApplicationContext libraryApplicationContext;

    /**
     * name of the library properties file received at creation.
     */
    private final String libraryPropertiesFile;

    /**
     * class of the library interface.
     */
    private Class<L> libraryInterfaceClass;

    /**
     * name of the library (loaded from the properties file at creation).
     */
    private String libraryName;

    /**
     * version string for the library (loaded from the properties file at creation).
     */
    private String libraryVersion;

    /**
     * names of the native dynamically linked libraries to be loaded with the library (loaded from the properties file at creation).
     */
    private String[] nativeLibraryNames;
    /**
     * names of the resources associated with the library (loaded from the properties file at creation).
     */
    private String[] userResourceNames;
    /**
     * names of the data files needed by the library (loaded from the properties file at creation)
     */
    private String[] dataResourceNames;

    /**
     *  Constructor for the library descriptor (reads information from the library properties file at creation).<br>
     *  The properties file format is as follows :<br>
     *  <ul>
     *      <li>name=&lt;library name&gt;</li>
     *      <li>&lt;library name&gt;.version=&lt;version&gt;</li>
     *      <li>[optional] dependency=&lt;native library name&gt;</li>
     *      <li>[optional] data_resource=&lt;data resource file name&gt;</li>
     *      <li>[optional] user_resource=&lt;user resource file name&gt;</li>
     *  </ul>
     * @param aLibraryApplicationContext the library application context
     * @param aLibraryPropertiesFile the name of the library properties file
     * @param aLibraryInterfaceClass the library interface class
     */
    public LibraryDescriptor(LibraryApplicationContext aLibraryApplicationContext, String aLibraryPropertiesFile, Class<L> aLibraryInterfaceClass)
    {
        /* save library application context */
        libraryApplicationContext = aLibraryApplicationContext;
        /* save library property file name */
        libraryPropertiesFile = aLibraryPropertiesFile;
        /* load property file information */
        try
        {
            // Reading happens before the interface class is stored, so a missing properties file
            // aborts construction and no half-built descriptor escapes.
            loadPropertiesFile();
        }
        catch (LibraryProviderException pLibraryProviderException)
        {
            // The checked exception becomes an unchecked one with no message or cause; the details
            // are only in the logger output.
            throw new RuntimeException();
        }
        /* store library interface class */
        libraryInterfaceClass = aLibraryInterfaceClass;
    }

    /**
     * loads information from the property file.<br>
     * The Format is as follows:<br>
     *  <ul>
     *      <li>name=&lt;library name&gt;</li>
     *      <li>&lt;library name&gt;.version=&lt;version&gt;</li>
     *      <li>[optional] dependency=&lt;native library name&gt;</li>
     *      <li>[optional] data_resource=&lt;data resource file name&gt;</li>
     *      <li>[optional] user_resource=&lt;user resource file name&gt;</li>
     *  </ul>
     * @throws LibraryProviderException error while opening the property file
     */
    private void loadPropertiesFile() throws LibraryProviderException
    {
        List<String> lNativeLibraryNames = new LinkedList<String>();
        List<String> lUserResourceNames = new LinkedList<String>();
        List<String> lDataResourceNames = new LinkedList<String>();
        String lLine;
        String[] lTokens;
        // Built up front because the missing-file case below logs it from two separate places.
        String lNotFoundMessage = "Library properties file cannot be found (" + libraryPropertiesFile + ")";
        /* Get the path to the property resources */
        String lLibraryPropertiesDir = null;
        try
        {
            /* remove properties file extension */
            String[] result = libraryPropertiesFile.split(".properties");
            // split takes a regular expression, so the dot matches any character. For example,
            // "ocr.properties" gives "ocr". A name made only of ".properties" splits into an empty
            // array, so this index throws and the directory stays null.
            lLibraryPropertiesDir = result[0];
        }
        catch (IndexOutOfBoundsException pIndexOutOfBoundsException)
        {
            libraryApplicationContext.getLogger().throwing(LibraryDescriptor.class.getName(), "loadPropertiesFile", pIndexOutOfBoundsException);
            libraryApplicationContext.getLogger().severe(libraryPropertiesFile + " does not contain '.properties'");
        }
        // The subdirectory named after the properties file, under the library path
        String libraryPath = libraryApplicationContext.getLibraryPath();
        // For example, library path /opt/app and file ocr.properties give
        // /opt/app/ocr/ocr.properties. If the prefix stayed null, string concatenation makes the
        // segment read "null".
        File propertiesDirectory = new File(libraryPath+File.separator+lLibraryPropertiesDir);
        /* open the property file for reading */
        File resourceFile = new File(propertiesDirectory, libraryPropertiesFile);
        FileInputStream fstreamResourceFile = null;
        try
        {
            fstreamResourceFile = new FileInputStream(resourceFile);
        }
        catch (FileNotFoundException pFileNotFoundException)
        {
            libraryApplicationContext.getLogger().throwing(LibraryDescriptor.class.getName(), "loadPropertiesFile", pFileNotFoundException);
            libraryApplicationContext.getLogger().severe(lNotFoundMessage);
        }
        /* ensure that the file input stream object is actually instantiated */
        if (fstreamResourceFile == null)
        {
            LibraryProviderException lLibraryProviderException = new LibraryProviderException();
            libraryApplicationContext.getLogger().throwing(LibraryDescriptor.class.getName(), "loadPropertiesFile", lLibraryProviderException);
            libraryApplicationContext.getLogger().severe(lNotFoundMessage);
            throw lLibraryProviderException;
        }
        // Get the object of DataInputStream
        DataInputStream in = new DataInputStream(fstreamResourceFile);
        // The reader decodes with the platform default charset.
        BufferedReader br = new BufferedReader(new InputStreamReader(in));
        /* read the entire property file line by line */
        try
        {
            try
            {
                while ((lLine = br.readLine()) != null)
                {
                    /* trim the read line and ignore comment and empty lines */
                    lLine = lLine.trim();
                    // Only '#' marks a comment here, and only once the line has been trimmed.
                    if (lLine.length() == 0 || lLine.charAt(0) == '#')
                    {
                        continue;
                    }
                    /* split the current line in tokens */
                    lTokens = lLine.split("=");
                    /* ignore ill-formatted lines */
                    if (lTokens.length > 1)
                    {
                        /* get information from the tokens */
                        if (lTokens[0].trim().equals("name"))
                        {
                            // split("=") cuts at every '=', so "name=a=b" keeps only "a". "name="
                            // yields a single token and the line is ignored. If "name" appears
                            // more than once, the last one wins.
                            libraryName = lTokens[1].trim();
                        }
                        // The version key is built from the name read so far, so the name line
                        // must come before the version line. For example, "name=ocr" followed by
                        // "ocr.version=2.1". A version line seen before any name is compared
                        // against "null.version".
                        if (lTokens[0].trim().equals(libraryName + ".version"))
                        {
                            libraryVersion = lTokens[1].trim();
                        }
                        if (lTokens[0].trim().equals("dependency"))
                        {
                            // Repeated keys add up in file order, and this order later decides the
                            // order in which native libraries are loaded.
                            lNativeLibraryNames.add(lTokens[1].trim());
                        }
                        if (lTokens[0].trim().equals("data_resource"))
                        {
                            lDataResourceNames.add(lTokens[1].trim());
                        }
                        if (lTokens[0].trim().equals("user_resource"))
                        {
                            lUserResourceNames.add(lTokens[1].trim());
                        }
                    }
                }
                /* extract array-based resource information */
                nativeLibraryNames = lNativeLibraryNames.toArray(new String[0]);
                // When reading completes, the arrays are empty rather than null if a key never
                // appears.
                dataResourceNames = lDataResourceNames.toArray(new String[0]);
                userResourceNames = lUserResourceNames.toArray(new String[0]);
            }
            finally
            {
                // Closing the underlying file stream is enough; the reader wrappers hold no other
                // resource.
                fstreamResourceFile.close();
            }
        }
        catch (IOException pIOException)
        {
            // A read error is only logged, so the descriptor is still built. The arrays stay null
            // if the failure came before they were assigned.
            libraryApplicationContext.getLogger().throwing(LibraryDescriptor.class.getName(), "loadPropertiesFile", pIOException);
            libraryApplicationContext.getLogger().severe("Library properties file read error on " + libraryPropertiesFile);
        }
    }

    /**
     * @return the libraryInterfaceClass
     */
    public Class<L> getLibraryInterfaceClass()
    {
        return libraryInterfaceClass;
    }

    /**
     * @return the libraryName
     */
    public String getLibraryName()
    {
        return libraryName;
    }

    /**
     * @return the libraryVersion
     */
    public String getLibraryVersion()
    {
        return libraryVersion;
    }

    /**
     * @return the nativeLibraryNames
     */
    public String[] getNativeLibraryNames()
    {
        return nativeLibraryNames;
    }

    /**
     * @return the dataResourceNames
     */
    public String[] getDataResourceNames()
    {
        return dataResourceNames;
    }

    /**
     * @return the userResourceNames
     */
    public String[] getUserResourceNames()
    {
        return userResourceNames;
    }

    /**
     * Get the tail of a library data path
     * May be one of the following, depending on a Java property.
     * @return the library name and version separated by the proper character, or the library name alone
     * if the Java system property com.syveno.generic.library.api.LibraryProvider.noVersion is set, then the version is omitted from the directory name
     */
    public String getLibraryTailPath()
    {
        String lLibraryTailPath = getLibraryName();
        // Only the presence of the property counts, not its value. It is read on every call,
        // unlike LibraryProvider, which captures it once at construction.
        if (System.getProperty("com.syveno.generic.library.api.LibraryProvider.noVersion") == null)
        {
            // For example, name "ocr" and version "2.1" give "ocr/2.1" on Unix. With the property
            // set, the result is just "ocr".
            lLibraryTailPath = lLibraryTailPath + File.separator + getLibraryVersion();
        }
        return lLibraryTailPath;
    }
}
