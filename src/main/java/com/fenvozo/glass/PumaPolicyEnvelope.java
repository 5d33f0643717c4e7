package com.fenvozo.glass;

import json.Initializer;

import java.io.Serializable;

/**
 * Serializable holder for the "permissions" object of the policy.
 */
public final class PumaPolicyEnvelope implements Serializable {
    @Initializer("permissions")
    public PumaPolicyValues permissions;
}
