package com.midadex.eacscript;

/**
 * Represents an exception encountered by a EACScript-based utility.
 */
public class UsageException
    extends Exception
{
    /**
     * Carries no message, so callers printing getMessage() must handle null.
     */
    public UsageException() {
    }

    public UsageException(String msg) {
        super(msg);
    }
}
