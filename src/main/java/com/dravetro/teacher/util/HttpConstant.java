/*
 * Values sent as the acctid and acctkey headers, plus the reply code treated as success.
 */
package com.dravetro.teacher.util;

public interface HttpConstant {

	String ACCTID = "YOUR_ACCT_ID";
	String ACCTKEY = "YOUR_ACCT_KEY";

	String SUCESS_CODE = "1006";
}
