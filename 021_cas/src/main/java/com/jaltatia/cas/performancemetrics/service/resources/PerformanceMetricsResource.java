/*
 * Answers a GET with a JSON map of this node's figures, read from the JVM management beans and the
 * install directory when each request arrives. The CPU and physical memory figures are added only
 * when the platform bean offers the com.sun extension. Nothing is cached between calls.
 */
package com.jaltatia.cas.performancemetrics.service.resources;

import com.jaltatia.cas.cluster.admin.ClusterConstants;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.lang.management.MemoryUsage;
import java.lang.management.OperatingSystemMXBean;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.security.RolesAllowed;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.glassfish.jersey.server.ResourceConfig;

/**
 * The performance metrics and system information page's service: the current load, memory, disk
 * and uptime of this node, measured when asked.
 */
@Path("/performancemetrics")
@Produces(MediaType.APPLICATION_JSON)
public class PerformanceMetricsResource {

    @GET
    @RolesAllowed({ "ADMIN", "AUDITOR", "SERVICEADMIN", "SERVICEMAINTENANCE", "SECURITYADMIN" })
    public Response getPerformanceMetrics() {
        // LinkedHashMap keeps the keys in insertion order in the JSON.
        Map<String, Object> metrics = new LinkedHashMap<String, Object>();
        OperatingSystemMXBean os = ManagementFactory.getOperatingSystemMXBean();
        MemoryUsage heap = ManagementFactory.getMemoryMXBean().getHeapMemoryUsage();
        metrics.put("hostName", ClusterConstants.LOCAL_FQDN);
        metrics.put("uptimeMs", ManagementFactory.getRuntimeMXBean().getUptime());
        metrics.put("availableProcessors", os.getAvailableProcessors());
        // The JDK returns a negative load average where the platform has none.
        metrics.put("systemLoadAverage", os.getSystemLoadAverage());
        if (os instanceof com.sun.management.OperatingSystemMXBean) {
            com.sun.management.OperatingSystemMXBean system = (com.sun.management.OperatingSystemMXBean) os;
            // getCpuLoad gives a fraction from 0 to 1, or a negative value if it is unavailable.
            // The value is shown as a percentage with one decimal: 0.12345 becomes 123.45, rounds
            // to 123, and is sent as 12.3.
            metrics.put("cpuLoadPercent", Math.round(system.getCpuLoad() * 1000) / 10.0);
            metrics.put("memoryTotalBytes", system.getTotalMemorySize());
            metrics.put("memoryFreeBytes", system.getFreeMemorySize());
        }
        metrics.put("heapUsedBytes", heap.getUsed());
        // The maximum is -1 when the heap has no defined limit.
        metrics.put("heapMaxBytes", heap.getMax());
        metrics.put("threadCount", ManagementFactory.getThreadMXBean().getThreadCount());
        // Disk figures describe the partition that holds this directory; the system property
        // overrides the default path.
        File installDirectory = new File(System.getProperty("jaltatia.base.dir", "/opt/Jaltatia"));
        metrics.put("diskDirectory", installDirectory.getPath());
        metrics.put("diskTotalBytes", installDirectory.getTotalSpace());
        // Usable space counts only what this JVM may write, which can be less than the free space
        // of the partition.
        metrics.put("diskFreeBytes", installDirectory.getUsableSpace());
        return Response.ok(metrics).build();
    }

    /**
     * Registers the resource with the Jersey application passed in.
     */
    public static void registerWithApplication(ResourceConfig config) {
        config.register(PerformanceMetricsResource.class);
    }
}
