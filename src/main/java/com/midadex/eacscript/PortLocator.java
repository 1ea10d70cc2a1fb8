package com.midadex.eacscript;

import com.midadex.eac.client.ComponentControlPort;
import com.midadex.eac.client.ComponentControlServiceLocator;
import com.midadex.eac.client.ProvisioningPort;
import com.midadex.eac.client.ProvisioningServiceLocator;
import com.midadex.eac.client.SynchronizationPort;
import com.midadex.eac.client.SynchronizationServiceLocator;
import com.midadex.eac.client.UtilityPort;
import com.midadex.eac.client.UtilityServiceLocator;

/**
 * Contains information about the ports used by the Midadex Application Controller
 * in order to make calls of various types.
 */
public class PortLocator {

    /**
     * Public and mutable; the getters read it on every call, so changes after construction affect
     * later ports.
     */
    public String m_host;
    public String m_port;

    /**
     *
     * @param host name of the host where the EAC is running
     * @param port port of the EAC
     */
    public PortLocator(String host, String port) {
        // Values are stored as given; no check for null or format happens here, so a bad host only
        // fails when a port is requested.
        m_host = host;
        m_port = port;
    }

    /**
     * Get port for instructing the EAC to start/stop/status components.
     *
     * @return port for executing ComponentControlService calls on the EAC
     * @throws Exception
     */
    public ComponentControlPort getComponentControlPort()
        throws Exception
    {
        // A new locator is built on each call, so every call returns a separate port bound to the
        // current host and port.
        ComponentControlServiceLocator ccsLocator = new ComponentControlServiceLocator();
        ccsLocator.setEndpointAddress(ccsLocator.getServiceName(), "http://" + m_host + ":" + m_port
                                                                   + "/eac/ComponentControlService");
        return ccsLocator.getComponentControlService();
    }

    /**
     * Get port for interrogating the EAC about its application configurations.
     *
     * @return port for executing ProvisioningService calls on the EAC
     * @throws Exception
     */
    public ProvisioningPort getProvisioningPort()
        throws Exception
    {
        ProvisioningServiceLocator provisionLocator = new ProvisioningServiceLocator();
        provisionLocator.setEndpointAddress(provisionLocator.getServiceName(), "http://" + m_host + ":" + m_port
                                                                               + "/eac/ProvisioningService");
        return provisionLocator.getProvisioningService();
    }

    /**
     * Get port for making syncronization requests from the EAC.
     *
     * @return port for executing SynchronizationService calls on the EAC
     * @throws Exception
     */
    public SynchronizationPort getSynchronizationPort()
        throws Exception
    {
        SynchronizationServiceLocator synchLocator = new SynchronizationServiceLocator();
        synchLocator.setEndpointAddress(synchLocator.getServiceName(), "http://" + m_host + ":" + m_port
                                                                       + "/eac/SynchronizationService");
        return synchLocator.getSynchronizationService();
    }

    /**
     * Get port for making calls to the EAC Utility services.
     *
     * @return port for executing UtilityService calls on the EAC
     * @throws Exception
     */
    public UtilityPort getUtilityPort()
        throws Exception
    {
        UtilityServiceLocator serviceLocator = new UtilityServiceLocator();
        serviceLocator.setEndpointAddress(serviceLocator.getServiceName(), "http://" + m_host + ":" + m_port
                                                                           + "/eac/UtilityService");
        return serviceLocator.getUtilityService();
    }
}
