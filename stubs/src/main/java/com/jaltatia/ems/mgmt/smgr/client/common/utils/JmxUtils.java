// Stand-in for System Manager's JMX client helper (not in any registry): hands out one shared
// instance per bean class (made on first use), as the MBean proxies would be on the appliance.
package com.jaltatia.ems.mgmt.smgr.client.common.utils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class JmxUtils {
    private static final JmxUtils INSTANCE = new JmxUtils();
    private final Map<Class<?>, Object> beans = new ConcurrentHashMap<>();

    private JmxUtils() {
    }

    public static JmxUtils getInstance() {
        return INSTANCE;
    }

    public Object getBean(Class<?> type) throws Exception {
        Object bean = beans.get(type);
        if (bean == null) {
            bean = type.getDeclaredConstructor().newInstance();
            Object prev = beans.putIfAbsent(type, bean);
            bean = prev != null ? prev : bean;
        }
        return bean;
    }
}
