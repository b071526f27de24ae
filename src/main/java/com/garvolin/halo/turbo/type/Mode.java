package com.garvolin.halo.turbo.type;

/**
 * How a Halo endpoint reaches its peers.
 */
public enum Mode {
    /** UDP to a group address (a unicast address works too: the group is joined only if it is one). */
    MULTICAST
}
