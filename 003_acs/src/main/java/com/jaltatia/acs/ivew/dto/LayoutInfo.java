/*
 * Serialisable holder of an iView layout, converted in the constructor with LayoutName.fromIView.
 * A layout type without a name leaves layoutName null and skips the conversion.
 */
package com.jaltatia.acs.ivew.dto;

import java.io.Serializable;

import com.radvision.icm.xmlapi.extensions.bindings.LayoutTypeInfo;

/**
 * A video layout of an iView meeting service, as the ACS views show it: which layout it is.
 */
public class LayoutInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private LayoutName layoutName;

	public LayoutInfo() {
	}

	public LayoutInfo(LayoutTypeInfo layoutType) {
		this.layoutName = layoutType.getLayoutName() == null ? null : LayoutName.fromIView(layoutType.getLayoutName());
	}

	public LayoutName getLayoutName() {
		return layoutName;
	}

	public void setLayoutName(LayoutName layoutName) {
		this.layoutName = layoutName;
	}
}
