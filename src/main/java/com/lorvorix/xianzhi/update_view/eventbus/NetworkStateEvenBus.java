/*
 * Event that carries a connectivity flag; it starts true when built with no argument and changes
 * only through the setter.
 */
package com.lorvorix.xianzhi.update_view.eventbus;

/**
 * 网络状态改变
 */
public class NetworkStateEvenBus {

    Boolean isConnectivity;

    public NetworkStateEvenBus() {
        isConnectivity = true;
    }

    public Boolean getConnectivity() {
        return isConnectivity;
    }

    public void setConnectivity(Boolean connectivity) {
        isConnectivity = connectivity;
    }
}
