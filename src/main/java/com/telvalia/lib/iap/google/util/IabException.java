package com.telvalia.lib.iap.google.util;

/**
 * Exception thrown when something went wrong with in-app billing. An IabException has associated
 * with it an IabResult (an error).
 * To get the IAB result that caused this exception to be thrown, call {@link #getResult()}.
 */
public class IabException extends Exception {

	/**
	 * Gives the error code of the exception
	 */
    IabResult mResult;

    /**
     * Constructs an IabException with the given error result.
     *
     * @param result IAB result
     */
    public IabException(final IabResult result) {
        // No underlying throwable is attached, so getCause() returns null for exceptions built
        // this way.
        this(result, null);
    }

    /**
     * Constructs an IabException with the given error code and message;
     *
     * @param response  The IabHelper error code
     * @param message   A human readable description of the error
     */
    public IabException(final int response, final String message) {
        // The code and message are wrapped in a new IabResult, so getResult() always has a value
        // for this constructor.
        this(new IabResult(response, message));
    }

    /**
     * Constructs an IabException with the given error result.
     *
     * @param result    IAB result
     * @param cause     Throwable object from which this stems
     */
    public IabException(final IabResult result, final Exception cause) {
        // The result must not be null, because its message becomes the exception message and a
        // null result throws NullPointerException here.
        super(result.getMessage(), cause);
        mResult = result;
    }

    /**
     * Constructs an IabException with the given error code and message;
     *
     * @param response  The IabHelper error code
     * @param message   A human readable description of the error
     * @param cause     Throwable object from which this stems
     */
    public IabException(final int response, final String message, final Exception cause) {
        // This has the same wrapping as the two-argument form, but keeps the given cause.
        this(new IabResult(response, message), cause);
    }

    /** Returns the IabResult (error) that this exception signals. */
    public IabResult getResult() { return mResult; }
}
