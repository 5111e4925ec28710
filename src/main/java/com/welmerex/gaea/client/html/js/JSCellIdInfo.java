/*
 * Wraps one CellIDInfo as read-only script properties. Whoever fills the object swaps the info in
 * with setCellIdInfo, and each getter reads whichever info is current.
 */
package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.util.location.CellIDInfo;

import org.mozilla.javascript.ScriptableObject;

/**
 * Script "CellIdInfo" object: the serving cell from Util.getCellIdInfo(), which
 * Location.startGetLocationInfobyCellId turns into a position.
 */
public class JSCellIdInfo extends ScriptableObject {
	private static final long serialVersionUID = -7103645335180548113L;

	/**
	 * This starts as a fresh CellIDInfo, so the getters read its defaults until setCellIdInfo
	 * runs; the field is public, so callers may also replace it directly.
	 */
	public CellIDInfo cellIdInfo = new CellIDInfo();

	public void setCellIdInfo(CellIDInfo info) {
		cellIdInfo = info;
	}

	public int jsGet_cellId() {
		return cellIdInfo.cellId;
	}

	public int jsGet_lac() {
		return cellIdInfo.locationAreaCode;
	}

	public String jsGet_mcc() {
		return cellIdInfo.mobileCountryCode;
	}

	public String jsGet_mnc() {
		return cellIdInfo.mobileNetworkCode;
	}

	/**
	 * "gsm" or "cdma".
	 */
	public String jsGet_radioType() {
		return cellIdInfo.radioType;
	}

	@Override
	public String getClassName() {
		return "CellIdInfo";
	}

	public String jsGet_objName() {
		return "cellidinfo";
	}
}
