/*
 * Base for service clients. invoke() builds the request url from a template, path values and query
 * parameters, then picks POST or GET. It sends the request through a fresh client from
 * createHttpClient() and hands the response to the given parser. Every value placed in the url or
 * body goes through the IParameterConvertor chosen by the subclass at construction.
 */
package cyrarex.android.communication.api;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;

/**
 * Calls a service over http and parses its answer.
 */
public abstract class ServiceInvokerBase
{
    /** Turns call parameters into url text and request bodies. */
    public interface IParameterConvertor
    {
        String convertObjectToString(Object obj);

        HttpEntity convertParamsToEntity(Map<String, Object> params);
    }

    private final IParameterConvertor m_convertor;

    protected ServiceInvokerBase(IParameterConvertor convertor)
    {
        m_convertor = convertor;
    }

    protected abstract HttpClient createHttpClient();

    /**
     * The url's %s places take the urlPathParams, params become the query string, and a POST
     * carries postData as its body; all values go through the convertor.
     */
    protected <TResult> TResult invoke(String method, String url, Object[] urlPathParams, HashMap<String, Object> params,
            HashMap<String, Object> postData, HttpResultParserBase<TResult> parser)
            throws IOException, ErrorCodeException, HttpResultParseException
    {
        StringBuilder sb = new StringBuilder(url);
        // Example: url "/items/%s" with a path value the convertor turns into "a b" becomes
        // "/items/a+b", because URLEncoder writes a space as a plus. Without path values the url
        // is used as given and no % in it is processed.
        if (urlPathParams != null)
        {
            Object[] encoded = new Object[urlPathParams.length];
            for (int i = 0; i < urlPathParams.length; i++)
            {
                encoded[i] = encode(urlPathParams[i]);
            }
            sb = new StringBuilder(String.format(url, encoded));
        }
        if (params != null)
        {
            // Query parameters start with '?' unless the url already holds one, in which case they
            // start with '&'. Their order follows the HashMap's iteration, which is not fixed, and
            // only the values go through the convertor.
            char separator = sb.indexOf("?") < 0 ? '?' : '&';
            for (Map.Entry<String, Object> entry : params.entrySet())
            {
                sb.append(separator).append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=').append(encode(entry.getValue()));
                separator = '&';
            }
        }

        HttpUriRequest request;
        // Any method other than POST, in any letter case, is sent as GET, and postData is then
        // ignored.
        if ("POST".equalsIgnoreCase(method))
        {
            HttpPost post = new HttpPost(sb.toString());
            if (postData != null)
            {
                post.setEntity(m_convertor.convertParamsToEntity(postData));
            }
            request = post;
        }
        else
        {
            request = new HttpGet(sb.toString());
        }
        return parser.parse(createHttpClient().execute(request));
    }

    private String encode(Object value) throws IOException
    {
        return URLEncoder.encode(m_convertor.convertObjectToString(value), "UTF-8");
    }
}
