/*
 * Pairs each layout with a display string and its iView LayoutNameType, converting in both
 * directions.
 */
package com.jaltatia.acs.ivew.dto;

import com.radvision.icm.xmlapi.extensions.bindings.LayoutNameType;

public enum LayoutName {
	
	MAIN( "Main", LayoutNameType.MAIN ),
	CUSTOMER( "Customer", LayoutNameType.CUSTOMER );

	private final String value;
	private final LayoutNameType iView;

	private LayoutName( String value, LayoutNameType iView ) {
		this.value = value;
		this.iView = iView;
	}

	public static LayoutName fromIView( LayoutNameType iview ) {
		switch (iview) {
		  case MAIN: return LayoutName.MAIN;
		  case CUSTOMER : return LayoutName.CUSTOMER;
		}
		// Reached for any LayoutNameType constant without a case above, so callers get null; a
		// null argument throws NullPointerException at the switch.
		return null;
	}

	public String value() {
		return value;
	}
	
	public LayoutNameType toIView() {
		return iView;
	}	
	
}
