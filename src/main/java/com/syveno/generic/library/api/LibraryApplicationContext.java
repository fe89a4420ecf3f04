package com.syveno.generic.library.api;

import java.util.logging.Logger;

/**
 * <p>Sorce file : LibraryApplicationContext.java</p>
 * <p> interface to receive execution context specifications from the host application using this library.</p>
 *
 */
public interface LibraryApplicationContext
{
    /**
     * returns the path of jarfile location itself.
     * @return LibraryPath
     */
    public abstract String getLibraryPath();

    /**
     * returns the path for storing application-specific data.
     * @return dataPath
     */
    public abstract String getDataPath();

    /**
     * returns the path for storing application-specific user data.
     * @return UserPath
     */
    public abstract String getUserPath();

    /**
     * returns the path to use for temporary files.
     * @return TempPath
     */
    public abstract String getTempPath();

    /**
     * returns the current working directory of the jvm process.
     * @return CurrentWorkingPath
     */
    public abstract String getCurrentWorkingPath();

    /**
     * returns a logger that will be used to log events by the library.
     * @return Logger
     */
    public abstract Logger getLogger();
}
