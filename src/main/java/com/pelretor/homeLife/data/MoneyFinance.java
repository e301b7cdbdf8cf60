package com.pelretor.homeLife.data;

import java.io.Serializable;

/**
 * Read-only wrapper holding one FinanceMore entry, null when the source does not set it.
 */
public class MoneyFinance implements Serializable {
	private static final long serialVersionUID = -1694367090539751912L;

	private FinanceMore more;// "更多"项

	public FinanceMore getMore() {
		return more;
	}
}
