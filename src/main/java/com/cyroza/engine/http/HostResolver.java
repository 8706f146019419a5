/*
 * Resolves the host of a URL, and can bound the wait with a timeout by running the lookup on a
 * separate thread. A null address after the wait, whether from the timeout or a failed lookup,
 * becomes a NetworkException. Every throwable, including MalformedURLException, is rethrown
 * without being declared.
 */
package com.cyroza.engine.http;

import com.cyroza.engine.net.error.NetworkException;

import java.net.InetAddress;
import java.net.URL;

public final class HostResolver {

    public static InetAddress resolve(String url, long timeoutMillis) {
        try {
            URL parsedUrl;
            final String host = (parsedUrl = new URL(url)).getHost();
            HostLookupTask task = new HostLookupTask(host);
            InetAddress address;
            // With a positive timeout, the lookup thread is joined for at most timeoutMillis. If
            // it is still running, it keeps going in the background and its result is ignored. A
            // zero or negative timeout runs the lookup inline with no limit.
            if (timeoutMillis > 0L) {
                Thread thread = new Thread(task);
                thread.start();
                address = null;

                try {
                    thread.join(timeoutMillis);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag. The address is still checked afterwards, so an
                    // interrupted wait usually ends in the NetworkException.
                    Thread.currentThread().interrupt();
                }
            } else {
                task.run();
            }
            if ((address = task.getAddress()) == null) {
                throw new NetworkException("Resolve Host IP Timedout");
            }
            return address;
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows any throwable, including checked ones, without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        throw (T) throwable;
    }
}
