/*
 * Empty model type with no fields or behaviour.
 */
package com.jaltatia.cas.oamp.client.oob;

import com.jaltatia.cas.ac.client.reflect.Reflection;

public class OOBModel implements Reflection {
}
