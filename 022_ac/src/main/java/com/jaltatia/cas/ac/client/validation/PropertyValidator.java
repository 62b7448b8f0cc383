package com.jaltatia.cas.ac.client.validation;

import com.jaltatia.cas.ac.client.components.view.ErrorDialog;

/**
 * Utility class for property validation.
 */
public final class PropertyValidator
{
    private PropertyValidator()
    {

    }

    /**
     * Validates an optional value.
     *
     * @param type             type to validate
     * @param value            value to validate
     * @param showErrorMessage show error popup in case validation fails
     * @return true in case value is valid.
     */
    public static boolean validate( ValidationType type, String value, boolean showErrorMessage )
    {
        // A null type returns false without any popup.
        return type != null && validate( type, value, false, showErrorMessage );
    }

    /**
     * @param type             type to validate
     * @param value            value to validate
     * @param showErrorMessage show error popup in case validation fails
     * @return true in case value is valid.
     */
    public static boolean validateMandatory( ValidationType type, String value, boolean showErrorMessage )
    {
        return type != null && validate( type, value, true, showErrorMessage );
    }

    /**
     * Only a mandatory check rejects an empty value before the rule runs. An optional empty value
     * is passed to the rule, which decides.
     */
    private static boolean validate( ValidationType type, String value, boolean mandatory, boolean showErrorMessage )
    {
        boolean ok;

        if( mandatory )
        {
            ok = !value.isEmpty() && type != null && type.getRule().validate( value );
        }
        else
        {
            ok = type.getRule().validate( value );
        }

        // The popup shows only on failure, when requested and when there is a type to take its
        // message from.
        if( !ok && showErrorMessage && type != null )
        {
            new ErrorDialog( "Error", type.getErrorMessage() ).center();
        }

        return ok;
    }
}
