/*
 * Checked exception that carries the numeric error code of a failed service call next to its
 * message. HttpResultParserBase throws it with the http status and the body text.
 */
package cyrarex.android.communication.api;

/**
 * A service call that answered with an error code.
 */
public class ErrorCodeException extends Exception
{
    private static final long serialVersionUID = 1L;

    private final int errorCode;

    public ErrorCodeException(int errorCode, String message)
    {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode()
    {
        return errorCode;
    }
}
