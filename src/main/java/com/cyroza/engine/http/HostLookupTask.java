/*
 * Resolves one host name when run and stores the address for another thread to read. Both
 * accessors are synchronized, so a result written on the worker thread is visible to the caller. A
 * failed lookup leaves the address null.
 */
package com.cyroza.engine.http;

import java.net.InetAddress;
import java.net.UnknownHostException;

public final class HostLookupTask implements Runnable {

    private InetAddress address;  //NOSONAR
    private String host;

    public HostLookupTask(String host) {
        super();
        this.host = host;
    }

    private synchronized void setAddress(InetAddress address) {
        this.address = address;
    }

    public final synchronized InetAddress getAddress() {
        return this.address;
    }

    @Override
    public final void run() {
        try {
            this.setAddress(InetAddress.getByName(this.host));
        } catch (UnknownHostException ignore) {
        }
    }

}
