package com.dalrirex.vo;

/**
 * 定位对象
 */
public class VoMap {
	/**
	 * 日期时间
	 */
	public String time;

	/**
	 * 水平半径
	 */
	public float radius;

	/**
	 * 海拔
	 */
	public double altitude;

	/**
	 * 经度
	 */
	public double lng;

	/**
	 * 纬度
	 */
	public double lat;

	/**
	 * 地址
	 */
	public String addr;

	/**
	 * 国家
	 */
	public String country;

	/**
	 * 省
	 */
	public String city1;

	/**
	 * 市
	 */
	public String city2;

	/**
	 * 地区
	 */
	public String city3;

	/**
	 * 街道
	 */
	public String street;

	/**
	 * 道路
	 */
	public String road;
	
	/**
	 * 描述
	 */
	public String desc;


	/**
	 * 速度
	 */
	public float speed;

	/**
	 * 方向
	 */
	public float direction;
	
	/**
	 * 地址编号
	 */
	public String adCode;

	/**
	 * 楼层
	 */
	public String floor;

	/**
	 * 地区编号
	 */
	public String cityCode;
	
	/**
	 * 兴趣点ID
	 */
	public String poiId;
	
	/**
	 * 兴趣点名称
	 */
	public String poiName;
	
	/**
	 * 定位类型
	 */
	public String type;

}
