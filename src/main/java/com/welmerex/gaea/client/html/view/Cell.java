/*
 * Holds nullable Integer bounds, which stay null until assigned.
 */
package com.welmerex.gaea.client.html.view;

// 存储单元格的位置
class Cell {

	public Integer minX_;

	public Integer maxX_;

	public Integer minY_;

	public Integer maxY_;
}
