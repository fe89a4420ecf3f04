package com.syveno.generic.library.api;

import java.util.logging.Logger;

/**
 * <p>Sorce file : DefaultLibraryApplicationContext.java</p>
 * <p>Rôle du module : provides the default implementation of the LibraryApplicationContext interface</p>
 *
 */
public class DefaultLibraryApplicationContext implements LibraryApplicationContext {

    /**
     * returns the path for storing application-specific data.
     * @return The Path For Storing Application-specific Data.
     */
    @Override
    public String getDataPath() {
        // Data and library paths both resolve to the JVM working directory, so data files and
        // library files share one base directory.
        return System.getProperty("user.dir");
    }

    /**
     * returns the current working directory as the library path.
     * @return The Current Working Directory.
     */
    @Override
    public String getLibraryPath() {
        // The working directory stands in for the jar location, so each descriptor's properties
        // subdirectory must sit under the directory the JVM was started from.
        return System.getProperty("user.dir");
    }

    /**
     * returns the path to use for temporary files.
     * @return The Path To Use For Temporary Files.
     */
    @Override
    public String getTempPath() {
        return System.getProperty("java.io.tmpdir");
    }

    /**
     * returns the path for storing application-specific user data.
     * @return the user home directory
     */
    @Override
    public String getUserPath() {
        return System.getProperty("user.home");
    }

    /**
     * returns the current working directory of the jvm process.
     * @return the current working directory
     */
    @Override
    public String getCurrentWorkingPath() {
        return System.getProperty("user.dir");
    }

    /**
     * returns a logger that will be used to log events by the library.
     * @return the logger
     */
    @Override
    public Logger getLogger() {
        // Every call returns a newly created anonymous logger, so callers should not expect
        // handlers or levels set on one call to carry over.
        return Logger.getAnonymousLogger();
    }

}
