/*
 * Checked exception that wraps whatever failed while reading a service answer into its result
 * type, keeping that failure as the cause.
 */
package cyrarex.android.communication.api;

/**
 * A service answer that could not be read as the expected result.
 */
public class HttpResultParseException extends Exception
{
    private static final long serialVersionUID = 1L;

    public HttpResultParseException(Throwable cause)
    {
        super(cause);
    }
}
