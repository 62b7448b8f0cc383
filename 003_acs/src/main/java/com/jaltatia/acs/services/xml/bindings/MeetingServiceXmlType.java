package com.jaltatia.acs.services.xml.bindings;

import com.jaltatia.acs.ivew.dto.LayoutInfo;
import com.radvision.icm.xmlapi.extensions.bindings.LayoutNameType;
import com.radvision.icm.xmlapi.extensions.bindings.LayoutTypeInfo;
import com.radvision.icm.xmlapi.extensions.bindings.MeetingServiceType;

import java.io.Serializable;

/**
 * Information about meeting service
 * 
 */
public class MeetingServiceXmlType implements Serializable {
	private static final long serialVersionUID = 1L;

	public MeetingServiceXmlType() {}
	
	/**
	 * Copies a MeetingServiceType and picks out its MAIN and CUSTOMER layouts. A null service or a
	 * null media property throws NullPointerException.
	 */
	public MeetingServiceXmlType(MeetingServiceType meetingService) {
		this.serviceId = meetingService.getServiceId();
		this.name = meetingService.getName();
		this.prefix = meetingService.getPrefix();
		this.description = meetingService.getDescription();
		this.mediaProperty = new MeetingMediaPropertyXmlType(meetingService.getMediaProperty());
		this.defaultValue = meetingService.isDefault();
		
		// Only CUSTOMER and MAIN layouts are kept, and other names are ignored. If a name appears
		// more than once, the last entry wins. If it never appears, the matching field stays null.
		for(LayoutTypeInfo layoutType: meetingService.getMediaProperty().getLayouts()) {
		  // Enum constants are singletons, so comparing them with == is exact.
		  if(layoutType.getLayoutName() ==  LayoutNameType.CUSTOMER) {
		    customerVideoLayout = new LayoutInfo(layoutType);
		  } else if(layoutType.getLayoutName() ==  LayoutNameType.MAIN) {
	        mainVideoLayout = new LayoutInfo(layoutType);
	      }
		}
	}
	
	/**
	 * Null unless the constructor found a matching layout or a setter assigned one.
	 */
	private  LayoutInfo mainVideoLayout;
	private  LayoutInfo customerVideoLayout;

	public LayoutInfo getMainVideoLayout() {
      return mainVideoLayout;
    }

    public void setMainVideoLayout(LayoutInfo mainVideoLayout) {
      this.mainVideoLayout = mainVideoLayout;
    }

    public LayoutInfo getCustomerVideoLayout() {
      return customerVideoLayout;
    }

    public void setCustomerVideoLayout(LayoutInfo customerVideoLayout) {
      this.customerVideoLayout = customerVideoLayout;
    }


  /**
   * Service id
   */
  protected String serviceId;

  /**
   * Name
   */
  protected String name;

  /**
   * Prefix
   */
  protected String prefix;

  /**
   * Description
   */
  protected String description;

  /**
   * Meeting media attributes
   */
  protected MeetingMediaPropertyXmlType mediaProperty;

  /**
   * Is default service
   */
  protected Boolean defaultValue;

  /**
   * Gets the value of the serviceId property.
   * 
   * @return possible object is {@link String }
   * 
   */
  public String getServiceId() {
    return serviceId;
  }

  /**
   * Sets the value of the serviceId property.
   * 
   * @param value
   *          allowed object is {@link String }
   * 
   */
  public void setServiceId(String value) {
    this.serviceId = value;
  }

  /**
   * Gets the value of the name property.
   * 
   * @return possible object is {@link String }
   * 
   */
  public String getName() {
    return name;
  }

  /**
   * Sets the value of the name property.
   * 
   * @param value
   *          allowed object is {@link String }
   * 
   */
  public void setName(String value) {
    this.name = value;
  }

  /**
   * Gets the value of the prefix property.
   * 
   * @return possible object is {@link String }
   * 
   */
  public String getPrefix() {
    return prefix;
  }

  /**
   * Sets the value of the prefix property.
   * 
   * @param value
   *          allowed object is {@link String }
   * 
   */
  public void setPrefix(String value) {
    this.prefix = value;
  }

  /**
   * Gets the value of the description property.
   * 
   * @return possible object is {@link String }
   * 
   */
  public String getDescription() {
    return description;
  }

  /**
   * Sets the value of the description property.
   * 
   * @param value
   *          allowed object is {@link String }
   * 
   */
  public void setDescription(String value) {
    this.description = value;
  }

  /**
   * Gets the value of the mediaProperty property.
   * 
   * @return possible object is {@link MeetingMediaPropertyXmlType }
   * 
   */
  public MeetingMediaPropertyXmlType getMediaProperty() {
    return mediaProperty;
  }

  /**
   * Sets the value of the mediaProperty property.
   * 
   * @param value
   *          allowed object is {@link MeetingMediaPropertyXmlType }
   * 
   */
  public void setMediaProperty(MeetingMediaPropertyXmlType value) {
    this.mediaProperty = value;
  }

  /**
   * Gets the value of the defaultValue property.
   * 
   * @return possible object is {@link Boolean }
   * 
   */
  public Boolean isDefault() {
    // Returns the wrapper Boolean, so it is null when the value was never set.
    return defaultValue;
  }

  /**
   * Sets the value of the defaultValue property.
   * 
   * @param value
   *          allowed object is {@link Boolean }
   * 
   */
  public void setDefault(Boolean value) {
    this.defaultValue = value;
  }

}
