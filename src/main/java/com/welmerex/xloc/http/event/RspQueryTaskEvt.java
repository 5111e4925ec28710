package com.welmerex.xloc.http.event;

import com.welmerex.xloc.model.TaskInfo;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The location server's task reply. The application element has the elements of the saved
 * setting (XLocConfig):
 * <pre>
 * &lt;response&gt;&lt;resultcode&gt;0&lt;/resultcode&gt;
 *   &lt;application id="A"&gt;&lt;cellidfrequence&gt;10&lt;/cellidfrequence&gt;&lt;gpsfrequence&gt;5&lt;/gpsfrequence&gt;
 *     &lt;wififrequence&gt;0&lt;/wififrequence&gt;&lt;reportfrequence&gt;30&lt;/reportfrequence&gt;
 *     &lt;weekfilter&gt;1111100&lt;/weekfilter&gt;&lt;timefilter&gt;08001800&lt;/timefilter&gt;
 *     &lt;startdate&gt;2024-01-01&lt;/startdate&gt;&lt;enddate&gt;2024-12-31&lt;/enddate&gt;
 *     &lt;reportid&gt;R1&lt;/reportid&gt;&lt;taskid&gt;T1&lt;/taskid&gt;&lt;/application&gt;
 * &lt;/response&gt;
 * </pre>
 * A missing element keeps the TaskInfo default.
 */
public class RspQueryTaskEvt extends RspEvt {
	private TaskInfo taskInfo;

	/**
	 * True when resultcode is 0 and the reply holds an application.
	 */
	public boolean isValidResult() {
		return "0".equals(resultCode) && taskInfo != null;
	}

	public TaskInfo getTaskInfo() {
		return taskInfo;
	}

	@Override
	protected void parseBody(Element root) {
		NodeList apps = root.getElementsByTagName("application");
		if (apps.getLength() == 0) {
			return;
		}
		Element app = (Element) apps.item(0);
		TaskInfo info = new TaskInfo();
		info.id = app.getAttribute("id");
		info.cellidfrequence = text(app, "cellidfrequence", info.cellidfrequence);
		info.gpsfrequence = text(app, "gpsfrequence", info.gpsfrequence);
		info.wififrequence = text(app, "wififrequence", info.wififrequence);
		info.reportfrequence = text(app, "reportfrequence", info.reportfrequence);
		info.weekfilter = text(app, "weekfilter", info.weekfilter);
		info.timefilter = text(app, "timefilter", info.timefilter);
		info.startdate = text(app, "startdate", info.startdate);
		info.enddate = text(app, "enddate", info.enddate);
		info.reportid = text(app, "reportid", info.reportid);
		info.taskid = text(app, "taskid", info.taskid);
		taskInfo = info;
	}

	private static String text(Element app, String name, String def) {
		String value = childText(app, name);
		return value != null ? value : def;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("resultcode=").append(resultCode);
		if (taskInfo != null) {
			sb.append(" id=").append(taskInfo.id);
			sb.append(" cellidfrequence=").append(taskInfo.cellidfrequence);
			sb.append(" gpsfrequence=").append(taskInfo.gpsfrequence);
			sb.append(" wififrequence=").append(taskInfo.wififrequence);
			sb.append(" reportfrequence=").append(taskInfo.reportfrequence);
			sb.append(" weekfilter=").append(taskInfo.weekfilter);
			sb.append(" timefilter=").append(taskInfo.timefilter);
			sb.append(" startdate=").append(taskInfo.startdate);
			sb.append(" enddate=").append(taskInfo.enddate);
			sb.append(" reportid=").append(taskInfo.reportid);
			sb.append(" taskid=").append(taskInfo.taskid);
		}
		return sb.toString();
	}
}
