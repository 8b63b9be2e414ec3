/*
 * Plain holder for a navigation target: a name, x/y/z coordinates as strings, and the words and
 * actions for moving toward it and for arriving.
 */
package com.leo.api.nav;

public class BrandItem {

	private String name; //项目名称对应标签
	private String x_value; //X坐标
	private String y_value; //y坐标
	private String z_value; //z坐标
	/**
	 * The four word and action fields start null and stay null until set, so callers must check
	 * before speaking or running them.
	 */
	private String endWord=null; //到达礼貌回复
	private String navWord=null; //往前移动礼貌回复
	private String navAction=null; //往前移动相关动作
	private String navEndAction=null; //到达后相关动作

	public void setNavAction(String actionName) {
		this.navAction = actionName;
	}
	public String getNavAction() {
		return navAction;
	}

	public void setNavEndAction(String actionName) {
		this.navEndAction = actionName;
	}
	public String getNavEndAction() {
		return navEndAction;
	}

	public void setName(String nameString) {
		name = nameString;
	}

	public String getName() {
		return name;
	}

	/**
	 * Coordinates are stored as given, with no numeric check; a value that is not a number only
	 * fails where a caller parses it.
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

	public void setValueZ(String z_value) {
		this.z_value = z_value;
	}

	public String getValueZ() {
		return z_value;
	}

	public void setEndWord(String wordString) {
		endWord = wordString;
	}

	public String getEndWord() {
		return endWord;
	}

	public void setNavWord(String wordString) {
		navWord = wordString;
	}

	public String getNavWord() {
		return navWord;
	}

}
