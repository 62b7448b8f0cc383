package com.datastax.driver.mapping;

/**
 * Stand-in: the mapper of user-defined types of the 2.1 driver's mapping module, named as a
 * return type by 046's SMSessionDAOAdapter.getUDTMapper (which always returns null). The 3.11
 * driver used here has no such class (user-defined types are mapped by codecs), so none is ever
 * made.
 */
public final class UDTMapper<T>
{
    /**
     * Unlike the driver's mapper, this class has no methods and can never be built.
     */
    private UDTMapper()
    {
    }
}
