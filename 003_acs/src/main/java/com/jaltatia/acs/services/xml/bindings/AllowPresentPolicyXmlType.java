/*
 * Mirrors the three AllowPresentPolicyType constants of the iView bindings as a JAXB enum and
 * converts in both directions by matching names one to one.
 */
package com.jaltatia.acs.services.xml.bindings;

import com.radvision.icm.xmlapi.extensions.bindings.AllowPresentPolicyType;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for allowPresentPolicyType.
 * 
 */
@XmlType(name = "allowPresentPolicyType")
@XmlEnum
public enum AllowPresentPolicyXmlType {

  MODERATOR,
  MODERATOR_AND_REGISTERED_USERS,
  EVERYONE;

  /**
   * A null argument makes the switch throw NullPointerException; null is returned only for a
   * constant that is not listed here.
   */
  public static AllowPresentPolicyXmlType fromIviewType(AllowPresentPolicyType allowPresentPolicyType) {
    switch (allowPresentPolicyType) {
      case MODERATOR:
        return MODERATOR;
      case MODERATOR_AND_REGISTERED_USERS:
        return MODERATOR_AND_REGISTERED_USERS;
      case EVERYONE:
        return EVERYONE;
    }
    return null;
  }
  
  public AllowPresentPolicyType toIviewType() {
    switch (this) {
      case MODERATOR:
        return AllowPresentPolicyType.MODERATOR;
      case MODERATOR_AND_REGISTERED_USERS:
        return AllowPresentPolicyType.MODERATOR_AND_REGISTERED_USERS;
      case EVERYONE:
        return AllowPresentPolicyType.EVERYONE;
    }
    // Every constant of this enum has a case, so this trailing null is never reached.
    return null;
  }
}
