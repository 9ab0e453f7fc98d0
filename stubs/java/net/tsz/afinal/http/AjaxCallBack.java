/*
 * Replacement for afinal's AjaxCallBack (net.tsz.afinal, not served by a registry), written from
 * this app's callers: FinalHttp calls these on the main thread.
 */
package net.tsz.afinal.http;

public abstract class AjaxCallBack<T> {

	public void onStart() {
	}

	public void onSuccess(T t) {
	}

	public void onFailure(Throwable t, String strMsg) {
	}
}
