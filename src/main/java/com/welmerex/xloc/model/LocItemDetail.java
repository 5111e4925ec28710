/*
 * Carries one location report as public string fields, each defaulting to an empty string, plus
 * reporttype, which defaults to -1. toString formats the report as space-separated key=value pairs
 * for logging.
 */
package com.welmerex.xloc.model;

public class LocItemDetail
{
	public String applicationid = "";

	public String type = "";
	// 报告类型
	public int reporttype = -1;
	// 周期任务ID号；
	public String reportid = "";
	// cell小区地址 临时用于传值
	public String cellid = "";
	
	public String radiotype = "";
	
	public String bssid = "";

	// 经度
	public String longitude = "";
	// 纬度
	public String latitude = "";
	// 地址
	public String address = "";
	// 定位上报时间
	public String updatetime = "";
	// 定位精度
	public String accuracy = "";
	
	@Override
	public String toString(){
		StringBuffer sb = new StringBuffer();
		// This branch is taken only when the cellid field itself holds the text "cellid", in any
		// letter case. Only then is cellid included in the output.
		if("cellid".equalsIgnoreCase(cellid)){
			sb.append("type=").append(type).append(" ");
			sb.append("cellid=").append(cellid).append("  ");
			sb.append("longitude=").append(longitude).append("  ");
			sb.append("latitude=").append(latitude).append("  ");
			sb.append("address=").append(address).append("  ");
			sb.append("accuracy=").append(accuracy).append("  ");
			sb.append("updatetime=").append(updatetime);
		}else{
			// In every other case cellid is left out, so an empty or real cell address never
			// appears in the output.
			sb.append("type=").append(type).append("  ");
			sb.append("longitude=").append(longitude).append("  ");
			sb.append("latitude=").append(latitude).append("  ");
			sb.append("address=").append(address).append("  ");
			sb.append("accuracy=").append(accuracy).append("  ");
			sb.append("updatetime=").append(updatetime);
		}
		return sb.toString();
	}
	
}
