/*
 * STAND-IN for the lifecycle listener of the iView XML API client library (outside code no registry
 * serves). Written from its callers, who use only its address holder.
 */
package com.jaltatia.iview.listener;

import java.util.Objects;

public interface IViewLifecycleListener {

    /** The configured iView address (host), compared by value to notice a change. */
    class IViewAddressHolder {

        private final String iViewAddress;

        public IViewAddressHolder(String iViewAddress) {
            this.iViewAddress = iViewAddress;
        }

        public String getiViewAddress() {
            return iViewAddress;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof IViewAddressHolder && Objects.equals(iViewAddress, ((IViewAddressHolder) o).iViewAddress);
        }

        @Override
        public int hashCode() {
            return Objects.hashCode(iViewAddress);
        }
    }
}
