/*
 * Plain holder for a named area: coordinates, angle, circle count, a tip word and a related
 * action, all kept as strings with no parsing or range checks.
 */
package com.leo.api.nav;

public class AreaItem {

	private String areaName; //项目名称对应标签d
	private String x_value; //X坐标
	private String y_value; //y坐标
	private String angle; //角度
	private String circle; //圈数
	private String tipWord; //提示词
	/**
	 * Getters return whatever was last set, and null before any setter call; callers must parse
	 * the numeric strings themselves and handle null.
	 */
	private String actionName = null; //相关命令

	public void setAreaName(String nameString) {
		areaName = nameString;
	}

	public String getAreaName() {
		return areaName;
	}

	/**
	 * Accessor names differ from field names, so ValueX/ValueY map to x_value and y_value.
	 */
	public void setValueX(String x_value) {
		this.x_value = x_value;
	}

	public String getValueX() {
		return x_value;
	}

	public void setValueY(String y_value) {
		this.y_value = y_value;
	}

	public String getValueY() {
		return y_value;
	}

	public void setAngleValue(String angle) {
		this.angle = angle;
	}

	public String getAngleValue() {
		return angle;
	}

	public void setCircleValue(String circle) {
		this.circle = circle;
	}

	public String getCircleValue() {
		return circle;
	}

	public void setTipWord(String wordString) {
		tipWord = wordString;
	}

	public String getTipWord() {
		return tipWord;
	}

	public void setAction(String actionName) {
		this.actionName = actionName;
	}

	public String getAction() {
		return actionName;
	}
}
