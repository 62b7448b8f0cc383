/*
 * Immutable value object for one comm-profile entry of a dynamic ASM: a primitive id, two nullable
 * Long references and a locality flag, all fixed by the constructor. Equality and hashing cover
 * all four fields, so two instances built from the same values are interchangeable as map keys or
 * set members.
 */
package com.jaltatia.asm.datamgr.objectapi;

/**
 * Class represents the asmcommprofile data for dynamic ASMs
 */
public class DynamicAsmCommProfile {
	private final long id;
	/**
	 * May be null; a null here equals only another null in equals and contributes 0 to hashCode.
	 */
	private final Long dynUserCommunityId;
	private final Long dynSurvivabilityServerId;
	private final boolean isLocal;

	public DynamicAsmCommProfile(long id, Long dynUserCommunityId, Long dynSurvivabilityServerId, boolean isLocal) {
		this.id = id;
		this.dynUserCommunityId = dynUserCommunityId;
		this.dynSurvivabilityServerId = dynSurvivabilityServerId;
		this.isLocal = isLocal;
	}

	public long getId() {
		return id;
	}

	public Long getDynUserCommunityId() {
		return dynUserCommunityId;
	}

	public Long getDynSurvivabilityServerId() {
		return dynSurvivabilityServerId;
	}

	public boolean isLocal() {
		return isLocal;
	}

	/**
	 * Mixes the same four fields that equals compares, so equal profiles always hash alike; null
	 * ids add 0, the long id is folded by xoring its high and low halves, and the boolean uses the
	 * 1231/1237 constants that Boolean.hashCode uses.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = (prime * result)
				+ ((dynSurvivabilityServerId == null) ? 0 : dynSurvivabilityServerId.hashCode());
		result = (prime * result) + ((dynUserCommunityId == null) ? 0 : dynUserCommunityId.hashCode());
		result = (prime * result) + ((int) (id ^ (id >>> 32)));
		result = (prime * result) + (isLocal ? 1231 : 1237);
		return result;
	}

	/**
	 * Requires the exact same class, then compares the nullable ids with null-safe equals and the
	 * primitives with ==.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
            return true;
		}
		if (obj == null) {
            return false;
		}
		if (getClass() != obj.getClass()) {
            return false;
		}
		DynamicAsmCommProfile other = (DynamicAsmCommProfile) obj;
		if (dynSurvivabilityServerId == null) {
			if (other.dynSurvivabilityServerId != null) {
                return false;
			}
		} else if (!dynSurvivabilityServerId.equals(other.dynSurvivabilityServerId)) {
            return false;
		}
		if (dynUserCommunityId == null) {
			if (other.dynUserCommunityId != null) {
                return false;
			}
		} else if (!dynUserCommunityId.equals(other.dynUserCommunityId)) {
            return false;
		}
		if (id != other.id) {
            return false;
		}
		if (isLocal != other.isLocal) {
            return false;
		}
		return true;
	}

	@Override
	public String toString() {
		return "DynamicAsmCommProfile[id=" + id + ", dynUserCommunityId=" + dynUserCommunityId
				+ ", dynSurvivabilityServerId=" + dynSurvivabilityServerId + ", isLocal="
				+ isLocal + "]";
	}
}
