/*
 * Runs cluster commands on a fixed pool and keeps the latest Future per ClusterCommand, so a
 * command cannot start again while its previous run is going. addCommand asks isCommandRunning
 * before submitting, and isCommandRunning drops an entry once its task has finished, rethrowing
 * that task's failure to the one caller that sees it.
 */
package com.jaltatia.cas.cluster.service.resources;

import com.jaltatia.cas.cluster.service.ClusterCommand;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;

import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Put all received commands in execution-able list 
 */
public class CommandExecutionList {
    private static final Logger LOGGER = LoggerManager.getLogger(CommandExecutionList.class.getName());
    private final Map<ClusterCommand, Future<Boolean>> commandsMap = new ConcurrentHashMap<>();
    /**
     * At most three submitted tasks run at once; further ones wait in the pool's queue.
     */
    private final ExecutorService executorsPool = Executors.newFixedThreadPool(3);
    
    /**
     * Execute callable asynchronously
     * @param command command type to execute
     * @param task the code associated with command
     * @throws ClusterServiceServerException
     */
    public synchronized void addCommand(ClusterCommand command, Callable<Boolean> task) throws ClusterServiceServerException {
        // synchronized makes this check and the put one step for concurrent adders. If the
        // previous run failed, the check throws that failure but has already removed the entry, so
        // a retry succeeds.
        if (isCommandRunning(command)) {
            throw new ClusterServiceServerException("Command " + command + " is already executing");
        }
        Future<Boolean> future = executorsPool.submit(task);
        commandsMap.put(command, future);
    }
    
    /**
     * Check for execution status of command
     * @param command the command to be checked
     * @return true if would be executing otherwise false
     * @throws ClusterServiceServerException
     */
    public boolean isCommandRunning(ClusterCommand command) throws ClusterServiceServerException {
        try {
            Future<Boolean> proc = commandsMap.get(command);
            if (proc != null) {
                if (!proc.isDone() && !proc.isCancelled()) {
                    LOGGER.logBuilderFinest("Executing in progress: ", command);
                    return true;
                }
                
                // The two-argument remove deletes only if this Future is still mapped, so a run
                // submitted meanwhile is kept; get returns at once on a finished task and rethrows
                // its exception, and its Boolean is ignored.
                commandsMap.remove(command, proc);
                proc.get();
                LOGGER.logBuilderFinest("Executing is completed: ", command);
                return false;
            }
            LOGGER.logBuilderFinest("Command was not executed: ", command);
            return false;
        } catch (ExecutionException | InterruptedException e) {
            LOGGER.logException(e, "Command execution completed with exception: ", command, " : ", e.getMessage());
            throw new ClusterServiceServerException("Command execution completed with exception: " + command, e.getCause());
        }
    }
}
