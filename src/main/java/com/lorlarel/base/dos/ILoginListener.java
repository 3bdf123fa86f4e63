/*
 * Callback that receives whether a login attempt succeeded.
 */
package com.lorlarel.base.dos;

public interface ILoginListener 
{
	public void onLoginComplete(boolean result);
}
