package com.syveno.generic.library.api;

/**
 * <p>Sorce file : DisposableLibrary.java</p>
 * <p> Rôle du module : a library may optionally implement this interface to receive a notification of disposal by the LibraryProvider.disposeLibraryInstance method.</p>
 *
 */
public interface DisposableLibrary
{
    /**
     * Implements this method if this object releases expensive memory or file resources.
     */
    public abstract void dispose();
}
