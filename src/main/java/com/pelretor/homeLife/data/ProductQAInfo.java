/*
 * Read-only Serializable question and answer text pair; with no setters, both strings come only
 * from deserialized data.
 */
package com.pelretor.homeLife.data;

import java.io.Serializable;

public class ProductQAInfo implements Serializable {
	private static final long serialVersionUID = -6501618914144199029L;

	private String question;
	private String answer;

	public String getQuestion() {
		return question;
	}

	public String getAnswer() {
		return answer;
	}
}
