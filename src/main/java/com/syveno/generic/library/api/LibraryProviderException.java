package com.syveno.generic.library.api;

/**
 * <p>Sorce file : LibraryProviderException.java</p>
 * <p> Rôle du module : implements generic library exception class (for use with the library provider).</p>
 *
 */
public class LibraryProviderException extends Exception
{
    /**
     * Creates a new instance of <code>LibraryProviderException</code> without detail message.
     */
    public LibraryProviderException()
    {
    }

    /**
     * Constructs an instance of <code>LibraryProviderException</code> with the specified detail message.
     *
     * @param msg the detail message.
     */
    public LibraryProviderException(String msg)
    {
        super(msg);
    }

    /**
     * Constructs an instance of <code>LibraryProviderException</code> with the specified detail message and cause.
     * The provider itself throws only the no-argument form and sends details to the logger.
     *
     * @param message the detail message.
     * @param cause the underlying error.
     */
    public LibraryProviderException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Constructs an instance of <code>LibraryProviderException</code> with the specified cause.
     *
     * @param cause the underlying error.
     */
    public LibraryProviderException(Throwable cause) {
        super(cause);
    }
}
