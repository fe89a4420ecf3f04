package com.syveno.generic.library.api;

/**
 * <p>Sorce file : Library.java</p>
 * <p> Rôle du module : marker interface for libraries handled by the LibraryProvider.</p>
 *
 */
public interface Library
{
}
