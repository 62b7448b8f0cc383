package com.jaltatia.acs.services.xml.bindings;

import com.radvision.icm.xmlapi.extensions.bindings.RecordingStreamingPolicyType;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for recordingStreamingPolicyType.
 * 
 */
@XmlType(name = "recordingStreamingPolicyType")
@XmlEnum
public enum RecordingStreamingPolicyXmlType {

  /**
   * Streaming feature is enabled and turned on
   */
  ON,

  /**
   * Streaming feature is enabled but turned off
   */
  OFF,

  /**
   * Streaming feature is disabled
   */
  DISABLED;

  
  /**
   * Converts {@link RecordingStreamingPolicyXmlType} to iView value
   * 
   * @return iView Recording policy type
   */
  public RecordingStreamingPolicyType toIViewType() {
    RecordingStreamingPolicyType streaming;
    
    // Maps each constant to the RecordingStreamingPolicyType constant of the same name. The
    // default branch runs only for a constant added here without its own case, and it then returns
    // null.
    switch (this) {
    case ON: streaming = RecordingStreamingPolicyType.ON;
      break;

    case OFF: streaming = RecordingStreamingPolicyType.OFF;
      break;

    case DISABLED: streaming = RecordingStreamingPolicyType.DISABLED;
      break;

    default: streaming = null;
      break;
    }
    return streaming;
  }
  
  
}
