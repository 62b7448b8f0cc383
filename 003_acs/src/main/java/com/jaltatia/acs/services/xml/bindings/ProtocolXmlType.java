package com.jaltatia.acs.services.xml.bindings;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for protocolType.
 * 
 */
@XmlType(name = "protocolType")
@XmlEnum
public enum ProtocolXmlType {

  /**
   * H-323 requirement
   */
  H_323,

  /**
   * ISDN requirement
   */
  ISDN,

  /**
   * SIP requirement
   */
  SIP,

  /**
   * Dual H-323/SIP requirement
   */
  DUAL,

  /**
   * Mobile requirement
   */
  MOBILE,

  /**
   * H-320 requirement for endpoint
   */
  H_320

}
