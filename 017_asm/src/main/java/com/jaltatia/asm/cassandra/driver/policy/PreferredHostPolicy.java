package com.jaltatia.asm.cassandra.driver.policy;

import com.datastax.driver.core.Cluster;
import com.datastax.driver.core.Host;
import com.datastax.driver.core.HostDistance;
import com.datastax.driver.core.Statement;
import com.datastax.driver.core.policies.ChainableLoadBalancingPolicy;
import com.datastax.driver.core.policies.LoadBalancingPolicy;
import com.google.common.collect.AbstractIterator;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Load-balancing policy which tries to send queries to a set of
 * pre-defined 'preferred' hosts before delegating to a child policy.
 * - hosts are matched by comparing their broadcast addresses
 * - hosts which are not up are not dropped from the end of the plan
 * - the preference list is known at creation only
 */
public class PreferredHostPolicy implements ChainableLoadBalancingPolicy {
    
    ArrayList<InetSocketAddress> preferredHosts = new ArrayList<InetSocketAddress>();
    
    LoadBalancingPolicy childPolicy;

    public PreferredHostPolicy(LoadBalancingPolicy childPolicy, Collection<InetSocketAddress> preference) {
        this.childPolicy = childPolicy;
        // The preference is copied once, so later changes to the passed collection have no effect.
        preferredHosts.addAll(preference);
    }

    public void close() {
        childPolicy.close();
    }

    public HostDistance distance(Host host) {
        return childPolicy.distance(host);
    }

    public void init(Cluster cluster, Collection<Host> hosts) {
        childPolicy.init(cluster, hosts);
    }

    /**
     * Each plan lists the preferred hosts first, then the rest in child order. Example: preference
     * [B, D] and child plan [A, B, C, D], all up, give B, D, A, C. An empty preference gives the
     * child plan unchanged.
     */
    public Iterator<Host> newQueryPlan(final String keyspace, final Statement statement) {
        final Iterator<Host> childIterator = childPolicy.newQueryPlan(keyspace, statement);
        
        return
        new AbstractIterator<Host>() {
            private List<Host> alreadySeen = null;   // hosts taken from the child plan while looking for a preferred one
            
            // Index of the next preferred address to try. Once it reaches the list size, each call
            // skips the preferred loop.
            private int curPrefIdx = 0;
            
            @Override
            protected Host computeNext() {
                // walk the preferred hosts first, return the first available match
                InetSocketAddress curAddr = null;
                while (curPrefIdx < preferredHosts.size()) {
                    curAddr = preferredHosts.get(curPrefIdx);
                    
                    // look for the preferred host among the hosts already taken from the child plan
                    boolean found = false;
                    if (alreadySeen != null) {
                        for (Iterator<Host> it = alreadySeen.iterator(); it.hasNext(); ) {
                            Host host = it.next();
                            // Only the InetAddress is compared. The port of the preferred
                            // InetSocketAddress is ignored.
                            if (host != null && host.getBroadcastAddress().equals(curAddr.getAddress())) {
                                found = true;
                                // Removed so that a matched preferred host is not returned again
                                // from the leftover list.
                                it.remove(); 
                                // if it's up, use it
                                if (host.isUp()) {
                                    // Advance before returning so the next call resumes with the
                                    // following preference.
                                    curPrefIdx++;
                                    return host;
                                }
                                // otherwise move on
                                break;
                            }
                        }
                    }
                    
                    // if found previously, we already know we don't have one that's up, so continue
                    if (!found) {
                        // else run the main iterator until we find it
                        while (true) {
                            if (!childIterator.hasNext()) {
                                // The child plan is exhausted, so this preference does not appear
                                // in it.
                                break;  // will move to alreadySeen or underlying iterator, if still possible
                            }
                            
                            Host host = childIterator.next();
                            if (host != null && host.getBroadcastAddress().equals(curAddr.getAddress())) {
                                if (host.isUp()) {
                                    curPrefIdx++;
                                    return host;
                                }
                                // not up, will move to next 
                                break;
                            }

                            // not the preferred host, keep it for later
                            if (alreadySeen==null)
                                alreadySeen = new ArrayList<Host>();
                            // Non-matching hosts are kept in child-plan order, nulls included, so
                            // they can be returned after the preferred hosts.
                            alreadySeen.add(host);
                        }
                    }
                    // next preferred
                    curPrefIdx++;
                }
                // no preferred choices left available
            
                // next consume the hosts which have been seen earlier
                if (alreadySeen != null) {
                    // alreadySeen is checked on each preferred iteration so entries here can be treated as the last resort (the next result)
                    if (!alreadySeen.isEmpty()) {
                        Iterator<Host> it = alreadySeen.iterator();
                        // Taken from the head to keep child-plan order.
                        Host next = it.next(); it.remove();
                        return next;
                    }
                    // Dropped once drained so later calls go straight to the child iterator.
                    alreadySeen = null;
                }

                // now go for the childIterator
                if (childIterator.hasNext()) {
                    return childIterator.next();
                }
            
                // no hosts left
                return endOfData();
            }
        };
    }


    public void onAdd(Host host) {
        childPolicy.onAdd(host);
    }

    public void onDown(Host host) {
        childPolicy.onDown(host);
    }

    public void onRemove(Host host) {
        childPolicy.onRemove(host);
    }

    public void onUp(Host host) {
        childPolicy.onUp(host);
    }

    public LoadBalancingPolicy getChildPolicy() {
        return childPolicy;
    }

}
