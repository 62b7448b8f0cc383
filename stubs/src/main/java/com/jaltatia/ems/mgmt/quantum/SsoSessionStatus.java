// Stand-in for System Manager's SSO client (not in any registry): the states of an SSO session.
package com.jaltatia.ems.mgmt.quantum;

public enum SsoSessionStatus {
    active, expired, terminated, unknown
}
