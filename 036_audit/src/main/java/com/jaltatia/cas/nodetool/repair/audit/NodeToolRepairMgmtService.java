package com.jaltatia.cas.nodetool.repair.audit;

/**
 * Runs one repair pass; the implementation decides which node is repaired.
 */
public interface NodeToolRepairMgmtService {
    /**
     * This method will perform data distribution across nodes
     */
    void doDataDistribution();
}
