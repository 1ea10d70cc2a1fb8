/*
 * Stands in for the EAC client: what its four service locators share. The port that a locator
 * returns posts each call, its method's name and its arguments serialized, to the endpoint address
 * over HTTP, and reads back the answer, or the fault that the EAC answered.
 */
package com.midadex.eac.client;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.rmi.RemoteException;

public abstract class ServiceLocator {

    private final String m_serviceName;
    private String m_endpointAddress;

    protected ServiceLocator(String serviceName) {
        m_serviceName = serviceName;
    }

    public String getServiceName() {
        return m_serviceName;
    }

    /**
     * @param serviceName name of the service, as answered by getServiceName()
     * @param address URL that the ports returned from now on send their calls to
     */
    public void setEndpointAddress(String serviceName, String address) {
        m_endpointAddress = address;
    }

    protected <T> T getPort(Class<T> portClass) {
        String address = m_endpointAddress;
        return portClass.cast(Proxy.newProxyInstance(portClass.getClassLoader(), new Class<?>[] { portClass },
                                                     (proxy, method, args) -> call(address, method.getName(), args)));
    }

    /**
     * A connection that fails is a RemoteException carrying the cause; an answered fault is thrown
     * as it came.
     */
    private static Object call(String address, String methodName, Object[] args)
        throws Throwable
    {
        Object answer;
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(address).openConnection();
            conn.setDoOutput(true);
            try (ObjectOutputStream out = new ObjectOutputStream(conn.getOutputStream())) {
                out.writeObject(methodName);
                out.writeObject(args);
            }
            try (ObjectInputStream in = new ObjectInputStream(conn.getInputStream())) {
                answer = in.readObject();
            }
        } catch (IOException | ClassNotFoundException e) {
            throw new RemoteException("Connection to " + address + " failed", e);
        }
        if (answer instanceof Throwable) {
            throw (Throwable) answer;
        }
        return answer;
    }
}
