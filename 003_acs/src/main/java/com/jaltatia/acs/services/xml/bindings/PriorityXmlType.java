/*
 * Enumerates the three priority values that JAXB writes as the XML type priorityType.
 */
package com.jaltatia.acs.services.xml.bindings;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for priorityType.
 * 
 */
@XmlType(name = "priorityType")
@XmlEnum
public enum PriorityXmlType {

  UNSPECIFIED,
  DELAY,
  LOCAL

}
