package com.midadex.eacscript;

/**
 * Represents an exception encountered by a EACScript-based utility.
 */
public class EACScriptException
    extends Exception
{
    /**
     * Carries no message, so callers printing getMessage() must handle null.
     */
    public EACScriptException() {
    }

    public EACScriptException(String msg) {
        super(msg);
    }
}
