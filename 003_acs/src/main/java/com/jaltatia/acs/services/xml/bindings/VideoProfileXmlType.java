/*
 * Lists the video profile choices, each written to XML under its own constant name, for example
 * FULL_HDCP.
 */
package com.jaltatia.acs.services.xml.bindings;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "videoProfileType")
@XmlEnum
public enum VideoProfileXmlType {

    AUTO, SD, INTERMEDIATE, HDCP, FULL_HDCP, FULL_HDCP_HIGH_MOTION, DISABLED, CASCADING, FULL_HDCP_SYMMETRIC;
}
