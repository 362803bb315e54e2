package com.dalbelio.inappimpl.util;

/**
 * Exception thrown when something went wrong with in-app billing.
 * An IabException has an associated IabResult (an error).
 * To determine what went wrong, call getResult() which gets you the IabResult.
 */
public class IabException extends Exception {
    private static final long serialVersionUID = 1L;
    IabResult mResult;

    /**
     * A null r throws NullPointerException here, since the delegated constructor reads
     * r.getMessage().
     */
    public IabException(IabResult r) {
        this(r, null);
    }
    
    public IabException(int response, String message) {
        this(new IabResult(response, message));
    }
    
    /**
     * The exception message is always the result's message, and getResult() returns r as given.
     */
    public IabException(IabResult r, Exception cause) {
        super(r.getMessage(), cause);
        mResult = r;
    }

    public IabException(int response, String message, Exception cause) {
        this(new IabResult(response, message), cause);
    }

    /** Returns the IabResult (and therefore the error) that this exception signals. */
    public IabResult getResult() { return mResult; }
}
