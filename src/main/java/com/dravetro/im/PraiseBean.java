/*
 * Serializable pair of a user id and that user's nickname.
 */
package com.dravetro.im;

import java.io.Serializable;

public class PraiseBean implements Serializable{
	
	public String userId;
	public String userNick;
	
}
