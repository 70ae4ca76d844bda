/* Stand-in for afinal's HttpHandler (the library is not served): a running request that can be stopped. */
package net.tsz.afinal.http;

public class HttpHandler<T> {
	volatile boolean stopped;

	public void stop() {
		stopped = true;
	}

	public boolean isStop() {
		return stopped;
	}
}
