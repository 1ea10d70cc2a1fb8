/*
 * Checked exception with an optional message, for problems with a file path.
 */
package com.midadex.eacscript;

public class FilePathException
    extends Exception
{
    public FilePathException() {
    }

    public FilePathException(String msg) {
        super(msg);
    }
}
