/*
 * Mutable holder for the three parts of an api answer, with setters so a parser can fill it:
 * status code, data text and a message for the user.
 */
package com.pelretor.homeLife.data;

import java.io.Serializable;

/**
 * Envelope of an api answer, read by JacksonHttpResultParser.
 */
public class CodedResult implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * A String, so compare it with equals("0"), not ==.
	 */
	private String statusCode;// "0" 为正常
	/**
	 * Still text here; the caller parses it again into its own result type.
	 */
	private String data;// 结果数据的 JSON 文本
	private String displayMessage;// 给用户看的错误信息

	public String getStatusCode()
	{
		return statusCode;
	}

	public void setStatusCode(String statusCode)
	{
		this.statusCode = statusCode;
	}

	public String getData()
	{
		return data;
	}

	public void setData(String data)
	{
		this.data = data;
	}

	public String getDisplayMessage()
	{
		return displayMessage;
	}

	public void setDisplayMessage(String displayMessage)
	{
		this.displayMessage = displayMessage;
	}
}
