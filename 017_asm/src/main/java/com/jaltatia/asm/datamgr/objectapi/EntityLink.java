/*
 * Mutable, serializable record of a link between two entities, each end with its own listen port,
 * plus a trust flag, an upper-cased transport name, an IP family, a deny flag and a separately
 * assigned bidirectional id. The lookup helpers take one entity id and answer for that end or the
 * opposite end, returning null when the id is neither endpoint. Equality treats a link and its
 * mirror image, with endpoints and ports swapped together, as the same link. hashCode adds the two
 * endpoint ids, so such mirrored links also hash alike.
 */
package com.jaltatia.asm.datamgr.objectapi;

import java.io.Serializable;

public class EntityLink implements Serializable, NameableDBObject
{

	private static final long serialVersionUID = 5787987697082455856L;
	protected Long id;
	protected long entity1_id;
	protected long entity2_id;
	protected int listenportentity1;
	protected int listenportentity2;
	protected boolean trusted;
	/**
	 * Always stored upper-cased by the constructors and by the setter, so "tcp" and "TCP" compare
	 * equal.
	 */
	protected String transportProtocol;
	/**
	 * Never carried over by any constructor, which all set it to null; only
	 * setExplicitBiDirectionalId gives it a value.
	 */
	protected Long isExplicitBiDirectionalId;
	protected boolean denyNewService;
	protected IPAddrFamily ipAddrFamily;
	
	public enum IPAddrFamily{
		IPv4,
		IPv6
	}

	/**
	 * An unknown or null family string does not fail construction; setIPAddrFamily falls back to
	 * IPv4.
	 */
	public EntityLink(
			Long id,
			long entity1_id,
			long entity2_id,
			int listenportentity1,
			int listenportentity2,
			boolean trusted,
			String ipAddrFamilyStr,
			String transportProtocol,
			boolean denyNewService)
	{
		this.id = id;
		this.entity1_id = entity1_id;
		this.entity2_id = entity2_id;
		this.listenportentity1 = listenportentity1;
		this.listenportentity2 = listenportentity2;
		this.trusted = trusted;
		setIPAddrFamily(ipAddrFamilyStr);
		this.transportProtocol = transportProtocol==null?null:transportProtocol.toUpperCase();
		this.denyNewService = denyNewService;
		this.isExplicitBiDirectionalId = null;
	}
	
	public EntityLink(
			final Long id,
			final long entity1_id,
			final long entity2_id,
			final int listenportentity1,
			final int listenportentity2,
			final boolean trusted,
			final String transportProtocol,
			final boolean denyNewService)
	{
		// Delegates with the IPv4 enum name, so links built this way are always IPv4.
		this(id, entity1_id, entity2_id, listenportentity1, listenportentity2, trusted, IPAddrFamily.IPv4.toString(), transportProtocol, denyNewService);
	}
	
	/**
	 * Copies every field except the bidirectional id, which the copy starts without.
	 */
	public EntityLink(EntityLink entityLink)
	{
		this.id = entityLink.id;
		this.entity1_id = entityLink.entity1_id;
		this.entity2_id = entityLink.entity2_id;
		this.listenportentity1 = entityLink.listenportentity1;
		this.listenportentity2 = entityLink.listenportentity2;
		this.trusted = entityLink.trusted;
		this.transportProtocol = entityLink.transportProtocol==null?null:entityLink.transportProtocol.toUpperCase();
		this.ipAddrFamily = entityLink.ipAddrFamily;
		this.denyNewService = entityLink.denyNewService;
		this.isExplicitBiDirectionalId = null;
	}
	public long getEntity1_id()
	{
		return this.entity1_id;
	}

	public void setEntity1_id(long entity1_id)
	{
		this.entity1_id = entity1_id;
	}

	public long getEntity2_id()
	{
		return this.entity2_id;
	}

	public void setEntity2_id(long entity2_id)
	{
		this.entity2_id = entity2_id;
	}

	public int getListenportentity1()
	{
		return this.listenportentity1;
	}

	public void setListenportentity1(int listenportentity1)
	{
		this.listenportentity1 = listenportentity1;
	}

	public int getListenportentity2()
	{
		return this.listenportentity2;
	}

	public void setListenportentity2(int listenportentity2)
	{
		this.listenportentity2 = listenportentity2;
	}

	/**
	 * Returns the port belonging to the given end, e.g. for link 10:5060-20:5061,
	 * getListenPort(20) gives 5061; if both ids are equal the entity1 branch wins.
	 */
	public Integer getListenPort(long entityId)
	{
		if(entityId == entity1_id)
		{
			return listenportentity1;
		}
		else if(entityId == entity2_id)
		{
			return listenportentity2;
		}
		return null;

	}

	/**
	 * For the same link, getOtherEntity(10) gives 20 and getOtherEntity(99) gives null.
	 */
	public Long getOtherEntity(long entityId)
	{
		if(entityId == entity1_id)
		{
			return entity2_id;
		}
		else if(entityId == entity2_id)
		{
			return entity1_id;
		}
		return null;

	}

	/**
	 * Returns the port of the opposite end from the given id: for link 10:5060-20:5061,
	 * getMyListenPort(10) gives 5061.
	 */
	public Integer getMyListenPort(long entityId)
	{
		if(entityId == entity1_id)
		{
			return listenportentity2;
		}
		else if(entityId == entity2_id)
		{
			return listenportentity1;
		}
		return null;

	}

	public boolean getTrusted()
	{
		return trusted;
	}

	public void setTrusted(boolean trusted)
	{
		this.trusted = trusted;
	}

	public String getTransportProtocol()
	{
		return this.transportProtocol;
	}

	public void setTransportProtocol(String transportProtocol)
	{
		if(transportProtocol==null)  this.transportProtocol=null;
		else this.transportProtocol=transportProtocol.toUpperCase();
	}
	
	public IPAddrFamily getIPAddrFamily()
	{
		return this.ipAddrFamily;
	}
	
	/**
	 * Anything other than IPv6, including a null family, maps to IPV4.
	 */
	public IPAddress.IPAddressFamily getIPAddressFamily()
	{
		return this.ipAddrFamily == IPAddrFamily.IPv6?
		IPAddress.IPAddressFamily.IPV6 : IPAddress.IPAddressFamily.IPV4;
	}
	
	/**
	 * Enum.valueOf is case-sensitive and throws on null or unknown names; both cases are caught
	 * here.
	 */
	private void setIPAddrFamily(String ipAddrFamilyStr)
	{
		try{
			this.ipAddrFamily = IPAddrFamily.valueOf(ipAddrFamilyStr);
		}catch(Exception exp){
			//invalid ipaddrfamily string set the ipaddr family as IPv4 i.e. default
			this.ipAddrFamily = IPAddrFamily.IPv4;
		}
		
	}
	
	public Long getExplicitBiDirectionalId()
	{
		return isExplicitBiDirectionalId;
	}
	
	public void setExplicitBiDirectionalId(Long isExplicitBiDirectionalId)
	{
		this.isExplicitBiDirectionalId = isExplicitBiDirectionalId;
	}
	
	public boolean denyNewService()
	{
		return denyNewService;
	}
	
	public void denyNewService(boolean denyNewService)
	{
		this.denyNewService = denyNewService;
	}

	
	@Override
	public int hashCode()
	{
		// Each id is cast to int and the two are added, so (10,20) and (20,10) hash the same, as
		// the mirrored equality needs; the other fields only narrow equality and can be left out.
		return (int) entity1_id + (int) entity2_id + (transportProtocol!=null?transportProtocol.hashCode():0);
	}	

	@Override
	// Two EntityLinks are considered equal if they are same from "from" and "to" entities' perspectives.
	public boolean equals(Object obj)
	{
		if (obj == null)
        {
            return false;
        }
		// The id, deny flag and bidirectional id are not compared; trust, transport and family
		// must match, then ends and ports must match either directly or with both pairs swapped,
		// e.g. 10:5060-20:5061 equals 20:5061-10:5060 but not 20:5060-10:5061.
		if (obj.getClass() == getClass())
		{
			boolean equal = (this.trusted == ((EntityLink)obj).trusted)
					&& (this.transportProtocol == null ? ((EntityLink)obj).transportProtocol == null : this.transportProtocol.equals(((EntityLink)obj).transportProtocol))
					&& (this.ipAddrFamily == ((EntityLink)obj).ipAddrFamily);
			equal &= (	(this.entity1_id == ((EntityLink)obj).entity1_id) && 
					(this.entity2_id == ((EntityLink)obj).entity2_id) && 
					(this.listenportentity1 == ((EntityLink)obj).listenportentity1) && 
					(this.listenportentity2 == ((EntityLink)obj).listenportentity2)
				  ) || 
				  ( 
				    (this.entity1_id == ((EntityLink)obj).entity2_id) && 
				    (this.entity2_id == ((EntityLink)obj).entity1_id) && 
				    (this.listenportentity1 == ((EntityLink)obj).listenportentity2) && 
				    (this.listenportentity2 == ((EntityLink)obj).listenportentity1)
	        	  );

			return equal;
		}
		else
		{
            return false;
        }

	}
	
	public String toDetailedString()
	{
		return "Link["
			+ "entityId1=" + entity1_id
			+ ", entityId2=" + entity2_id
			+ ", portEntity1=" + listenportentity1
			+ ", portEntity2=" + listenportentity2
			+ ", trusted=" +  trusted
			+ ", transport=" + transportProtocol
			+ ", ipAddrFamily=" + ipAddrFamily
			+ ", biDirId=" + isExplicitBiDirectionalId
			+ ", deny=" + denyNewService
			+ "]";
	}
	
	@Override
	public String toString()
	{
		// Compact form such as "10:5060-20:5061/IPv4/TCP"; the id, trust and deny flags appear
		// only in toDetailedString.
		return entity1_id + ":" + listenportentity1 + "-" + entity2_id + ":" + listenportentity2 + "/" + ipAddrFamily + "/" + transportProtocol;
	}

	@Override
    public Long getId()
    {
	    return id;
    }
	public void setId(Long id)
	{
	    this.id = id;
    }
	
	@Override
    public String getTableName()
    {
		return "entitylink";
    }

	@Override
    public String getFieldName()
    {
		return "name";
    }
}
