/*
 * Single-method check that decides whether a string is valid under a rule.
 */
package com.jaltatia.cas.ac.client.validation.rule;

public interface ValidationRule
{
    boolean validate( String toValidate );
}
