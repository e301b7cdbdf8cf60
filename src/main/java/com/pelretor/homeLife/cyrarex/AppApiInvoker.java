/*
 * Base class for service invokers. Subclasses call invokeByGet or invokeByPost with a path
 * relative to a fixed service base URL. The request is handed to ServiceInvokerBase.invoke
 * together with a JacksonHttpResultParser built for the expected result class. The constructor
 * installs AppApiParameterConvertor, which turns parameters into strings or request bodies. GET
 * requests also carry the device's current language as a parameter, while POST requests send the
 * caller's params unchanged.
 */
package com.pelretor.homeLife.cyrarex;

import com.pelretor.homeLife.app.AppApplication;

import java.io.IOException;
import java.util.HashMap;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;

import cyrarex.android.communication.api.ErrorCodeException;
import cyrarex.android.communication.api.HttpResultParseException;
import cyrarex.android.communication.api.ServiceInvokerBase;

public abstract class AppApiInvoker extends ServiceInvokerBase
{
    protected AppApiInvoker()
    {
        super(new AppApiParameterConvertor());
    }

    @Override
    protected HttpClient createHttpClient()
    {
        return new DefaultHttpClient();
    }

    protected <TResult> TResult invokeByGet(String urlPath, Object[] urlPathParams,
            HashMap<String, Object> params, HashMap<String, Object> postData, Class<TResult> cls)
            throws IOException, ErrorCodeException, HttpResultParseException
    {
        return invoke(
                "GET",
                "http://203.0.113.10/efamilySvc/gwn" + urlPath,
                urlPathParams,
                prepareParametersWithLanguage(params),
                postData,
                new JacksonHttpResultParser<TResult>(cls));
    }

    protected <TResult> TResult invokeByPost(String urlPath, Object[] urlPathParams,
            HashMap<String, Object> params, HashMap<String, Object> postData, Class<TResult> cls)
            throws IOException, ErrorCodeException, HttpResultParseException
    {
        return invoke("POST", "http://203.0.113.10/efamilySvc/gwn" + urlPath, urlPathParams, params,
                postData, new JacksonHttpResultParser<TResult>(cls));
    }

    /**
     * The caller's map is modified in place rather than copied, so a map reused across calls keeps
     * the language entry.
     */
    protected HashMap<String, Object> prepareParametersWithLanguage(HashMap<String, Object> params)
    {
        // A null map is replaced so that the language is always sent.
        if (params == null)
        {
            params = new HashMap<String, Object>();
        }
        // Overwrites any "language" value the caller put in the map.
        params.put("language", AppApplication.getInstance().getResources().getConfiguration().locale.getLanguage());
        return params;
    }
}
