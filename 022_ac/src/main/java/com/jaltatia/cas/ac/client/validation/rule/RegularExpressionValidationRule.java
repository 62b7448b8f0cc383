/*
 * ValidationRule that accepts a string only if all of it matches the stored pattern, so "[0-9]+"
 * accepts "12" but rejects "12a".
 */
package com.jaltatia.cas.ac.client.validation.rule;

public class RegularExpressionValidationRule implements ValidationRule
{

    private final String regularExpression;

    public RegularExpressionValidationRule( String regularExpression )
    {
        this.regularExpression = regularExpression;
    }

    @Override
    public boolean validate( String toValidate )
    {
        return toValidate.matches( regularExpression );
    }
}
