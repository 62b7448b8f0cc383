/*
 * Wraps a key that EventMsg resolves against the namespace bundle instead of printing; equality
 * and hash follow the key.
 */
package com.jaltatia.cas.logger.helper;

public class ResourceKey {
    private String m_key;

    public ResourceKey(String key)
    {
          m_key = key;
    }

    public boolean equals(Object rhs)
    {
        if( !(rhs instanceof ResourceKey) )
        {
            return(false);
        }

        ResourceKey key = (ResourceKey)rhs;

        return( key.m_key.equals(m_key) );
    }

    public int hashCode()
    {
        return( m_key.hashCode() );
    }


    /**
     * The raw key, read by EventMsg and ParameterCoder; toString adds the wrapper text.
     */
    public String getValue()
    {
        return( m_key );
    }

    @Override
    public String toString()
    {
        return( "ResourceKey("+m_key+")" );
    }
}
