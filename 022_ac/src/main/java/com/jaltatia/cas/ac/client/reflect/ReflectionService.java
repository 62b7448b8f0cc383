package com.jaltatia.cas.ac.client.reflect;

/**
 * Reflection service that creates new instances by class name.
 */
public interface ReflectionService
{

    /**
     * Creates new instance of the given class.
     * 
     * @param className name of the class.
     * @return new instance of the class.
     */
    public <T> T newInstance( String className );
}
