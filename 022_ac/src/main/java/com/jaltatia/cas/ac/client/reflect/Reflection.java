package com.jaltatia.cas.ac.client.reflect;

/**
 * Marker interface for all classes which uses java reflection.
 */
public interface Reflection
{
}
