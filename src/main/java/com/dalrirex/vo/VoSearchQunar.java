package com.dalrirex.vo;

import java.io.Serializable;

/**
 * 地点（城市/景点/美食/购物/酒店）
 */
public class VoSearchQunar implements Serializable {

	private static final long serialVersionUID = 1L;

	public int id;
	public String name;
	public String city;
	public int type;// 0 城市, 4 景点, 5 美食, 3 购物, 2 酒店
	public int c;// 人数

	public VoSearchQunar() {
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getC() {
		return c;
	}

	public void setC(int c) {
		this.c = c;
	}
}
