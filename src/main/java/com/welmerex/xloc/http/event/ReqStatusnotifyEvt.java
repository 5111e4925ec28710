package com.welmerex.xloc.http.event;

import com.welmerex.xloc.model.LocItemDetail;
import com.welmerex.xloc.model.LocTaskInfo;
import com.welmerex.xloc.model.XLocConfig;

import java.util.List;

/**
 * Reports collected locations to the location server (reply: RspStatusnotifyEvt, message type 1).
 * One location element per row, its attributes named as the LocItemDetail fields:
 * <pre>
 * &lt;?xml version="1.0" encoding="UTF-8"?&gt;
 * &lt;request type="statusnotify"&gt;&lt;key&gt;BASE64&lt;/key&gt;
 *   &lt;location applicationid="A" type="gps" reporttype="0" reportid="R1" cellid="" radiotype=""
 *     bssid="" longitude="116.3" latitude="39.9" address="" updatetime="2024-05-01 10:00:00" accuracy="20"/&gt;
 * &lt;/request&gt;
 * </pre>
 */
public class ReqStatusnotifyEvt extends ReqEvt {

	public static final int MSG_TYPE = 1;

	private final List<LocItemDetail> items;

	public ReqStatusnotifyEvt(List<LocItemDetail> items) {
		this.items = items;
	}

	@Override
	public int getMsgType() {
		return MSG_TYPE;
	}

	@Override
	public String toXml() {
		XLocConfig config = LocTaskInfo.getConfigInfo();
		StringBuilder sb = new StringBuilder();
		sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		sb.append("<request type=\"statusnotify\">");
		appendElement(sb, "key", config != null ? config.getKey() : "");
		for (LocItemDetail item : items) {
			sb.append("<location");
			appendAttribute(sb, "applicationid", item.applicationid);
			appendAttribute(sb, "type", item.type);
			appendAttribute(sb, "reporttype", String.valueOf(item.reporttype));
			appendAttribute(sb, "reportid", item.reportid);
			appendAttribute(sb, "cellid", item.cellid);
			appendAttribute(sb, "radiotype", item.radiotype);
			appendAttribute(sb, "bssid", item.bssid);
			appendAttribute(sb, "longitude", item.longitude);
			appendAttribute(sb, "latitude", item.latitude);
			appendAttribute(sb, "address", item.address);
			appendAttribute(sb, "updatetime", item.updatetime);
			appendAttribute(sb, "accuracy", item.accuracy);
			sb.append("/>");
		}
		sb.append("</request>");
		return sb.toString();
	}

	@Override
	public RspEvt createRsp() {
		return new RspStatusnotifyEvt();
	}
}
