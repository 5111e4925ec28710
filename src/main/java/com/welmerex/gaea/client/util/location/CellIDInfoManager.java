/*
 * Reads the serving cell, and on GPRS, EDGE and HSDPA networks also its neighbours, from the
 * Android TelephonyManager and returns them as CellIDInfo records. One shared instance reuses a
 * single list: getCellIDInfo clears and refills it on every call, and getCellID returns that same
 * list without a new query, so it only holds data after getCellIDInfo has run. The network type
 * picks the branch; a missing cell location gives null, and a type neither branch handles gives
 * the emptied list.
 */
package com.welmerex.gaea.client.util.location;

import android.content.Context;
import android.telephony.CellLocation;
import android.telephony.NeighboringCellInfo;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import com.welmerex.gaea.client.util.Log;

import java.util.ArrayList;
import java.util.List;

public class CellIDInfoManager {
	private static CellIDInfoManager cellInstance = new CellIDInfoManager();
	private int lac;
	private String mcc;
	private String mnc;
	private CdmaCellLocation cdma;
	private GsmCellLocation gsm;
	/**
	 * Callers receive this very list, so a later getCellIDInfo call clears the entries they
	 * already hold.
	 */
	private ArrayList < CellIDInfo > CellID = new ArrayList < CellIDInfo > ();
	private TelephonyManager manager;

	//获取单例
	public synchronized static CellIDInfoManager getCellInstance() {
		return cellInstance;
	}

	//获取cell info
	public ArrayList < CellIDInfo > getCellIDInfo(Context context) {
		CellID.clear();
		manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		CellLocation.requestLocationUpdate();
		int type = manager.getNetworkType();
		CellIDInfo Cell = new CellIDInfo();
		List < NeighboringCellInfo > neighboringCellInfoList;
		// Only these three types take the GSM path; any type not listed here or in the CDMA branch
		// returns the list empty.
		if (type == TelephonyManager.NETWORK_TYPE_GPRS || type == TelephonyManager.NETWORK_TYPE_EDGE || type == TelephonyManager.NETWORK_TYPE_HSDPA) {
			gsm = (GsmCellLocation) manager.getCellLocation();
			if (gsm != null) {
				lac = gsm.getLac();
				String operator = manager.getNetworkOperator();
				// The operator string starts with the three-digit country code, then the network
				// code; for example "46000" gives mcc "460" and mnc "00", and strings that are too
				// short give empty codes.
				mcc = operator.length() >= 3 ? operator.substring(0, 3) : "";
				mnc = operator.length() >= 5 ? operator.substring(3, 5) : "";
				Cell.cellId = gsm.getCid();
				Cell.mobileCountryCode = mcc;
				Cell.mobileNetworkCode = mnc;
				Cell.locationAreaCode = lac;
				Cell.radioType = "gsm";
				CellID.add(Cell);
				Log.i(Cell.toString());
				neighboringCellInfoList = manager.getNeighboringCellInfo();
				// A null neighbour list counts as zero entries; each neighbour copies the serving
				// cell's mcc, mnc and lac and keeps an empty radioType.
				int count = neighboringCellInfoList == null ? 0 : neighboringCellInfoList.size();
				for (int i = 0; i < count; i++) {
					CellIDInfo nCell = new CellIDInfo();
					nCell.cellId = neighboringCellInfoList.get(i).getCid();
					nCell.mobileCountryCode = mcc;
					nCell.mobileNetworkCode = mnc;
					nCell.locationAreaCode = lac;
					CellID.add(nCell);
				}
				return CellID;
			}
			return null;
		} else if (type == TelephonyManager.NETWORK_TYPE_EVDO_0 || type == TelephonyManager.NETWORK_TYPE_EVDO_A || type == TelephonyManager.NETWORK_TYPE_CDMA || type == TelephonyManager.NETWORK_TYPE_1xRTT) {
			cdma = (CdmaCellLocation) manager.getCellLocation();
			if (cdma == null) {
				return null;
			}
			int sid = cdma.getSystemId();
			int bid = cdma.getBaseStationId();
			int nid = cdma.getNetworkId();
			CellIDInfo cCell = new CellIDInfo();
			cCell.cellId = bid;
			cCell.locationAreaCode = nid;
			// The country code is fixed to 460 rather than read from the operator, while the CDMA
			// system id fills the network code and the network id fills the area code.
			mcc = "460";
			cCell.mobileCountryCode = mcc;
			cCell.mobileNetworkCode = String.valueOf(sid);
			cCell.radioType = "cdma";
			// Base station coordinates are kept exactly as CdmaCellLocation reports them, widened
			// from int to long.
			cCell.setData(cdma.getBaseStationLatitude(), cdma.getBaseStationLongitude());
			CellID.add(cCell);
			return CellID;
		}
		return CellID;

	}

	public ArrayList < CellIDInfo > getCellID() {
		return CellID;
	}
}
