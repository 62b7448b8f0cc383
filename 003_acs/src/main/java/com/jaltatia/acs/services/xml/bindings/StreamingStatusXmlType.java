package com.jaltatia.acs.services.xml.bindings;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for streamingStatusType.
 * 
 */
@XmlType(name = "streamingStatusType")
@XmlEnum
public enum StreamingStatusXmlType {

  /**
   * Streaming status is undefined
   */
  UNDEFINED,

  /**
   * Streaming is turned off for the meeting
   */
  OFF,

  /**
   * Streaming is turned on
   */
  ON,

  /**
   * Streaming is temporarily turned off due to resource problems
   */
  TEMPORARILY_OFF

}
