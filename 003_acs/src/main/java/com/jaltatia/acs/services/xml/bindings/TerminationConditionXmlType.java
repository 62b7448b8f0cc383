/*
 * Lists the three termination conditions, each mapped by its constant name to a
 * terminationConditionType value.
 */
package com.jaltatia.acs.services.xml.bindings;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "terminationConditionType")
@XmlEnum
public enum TerminationConditionXmlType {

    NORMAL, AFTER_ALL_PARTIES_LEFT, AFTER_HOST_LEFT;
}
