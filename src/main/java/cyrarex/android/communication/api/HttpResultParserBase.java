/*
 * Base for parsers of http responses. parse() first runs checkError() on the status code and then,
 * only if that throws nothing, hands the same response to the subclass's extractValue().
 * Subclasses may override checkError() to look at the body as well. extractAsString() is the
 * shared helper that reads the body as text.
 */
package cyrarex.android.communication.api;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

/**
 * Turns an http response into the result of a service call.
 */
public abstract class HttpResultParserBase<TResult>
{
    /**
     * Checks the response for an error first, then extracts the value.
     */
    public TResult parse(HttpResponse response) throws IOException, ErrorCodeException, HttpResultParseException
    {
        checkError(response.getStatusLine().getStatusCode(), response);
        return extractValue(response);
    }

    /** By default an http status of 400 or above is an error. */
    protected void checkError(int responseCode, HttpResponse response) throws IOException, ErrorCodeException
    {
        // For example, a 404 answer throws ErrorCodeException(404, body text), while a 200 or a
        // 304 passes on to extractValue().
        if (responseCode >= 400)
        {
            throw new ErrorCodeException(responseCode, extractAsString(response));
        }
    }

    protected abstract TResult extractValue(HttpResponse response) throws IOException, HttpResultParseException, ErrorCodeException;

    /** The body as UTF-8 text, null when there is none. */
    protected String extractAsString(HttpResponse response) throws IOException
    {
        HttpEntity entity = response.getEntity();
        return entity == null ? null : EntityUtils.toString(entity, "UTF-8");
    }
}
