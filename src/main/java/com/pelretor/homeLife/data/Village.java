/*
 * Read-only Serializable description of a village: identity, address, distance and centre point,
 * int feature flags where 1 means on, property payment and points settings, contact phone lists,
 * function items and the door-access id. No field has a setter, so every value comes from
 * deserialized data. A missing int reads as 0, so an absent flag is off.
 */
package com.pelretor.homeLife.data;

import java.io.Serializable;
import java.util.List;

public class Village implements Serializable {
	private static final long serialVersionUID = -3704023342828928275L;

	private String id;
	private String name;
	private String address;
	private int isAuthentication;// 是否认证小区，1是
	private double distance;// 距离，米
	private double centerLongitude;
	private double centerLatitude;
	private Neighborhood neighborhood;
	private String propertyCompanyName;// 物业公司
	private VillagePropertyPayAuthType propertyPayAuthType;
	private int enabledUserPoints;// 是否可用积分，1是
	/**
	 * Plain int percentage with no range check here; it is meaningful only alongside
	 * enabledUserPoints.
	 */
	private int pointsUserPercent;// 积分抵扣百分比
	private int hasOpenDoorFunc;// 是否有开门功能，1是
	private int hasPropertyPayBonusFunc;// 物业缴费是否送红包，1是
	/**
	 * List getters return the stored lists, not copies, so changes made through them alter this
	 * Village; each list is null when absent.
	 */
	private List<String> telOpenDoorList;// 开门申请联系电话
	private List<TelInfo> telInfoList;
	private List<VillageFuncItem> funcList;
	private String departid;// 门禁SDK的社区id
	private int agentDistribution;// 是否代收，1是
	private String agentDistributionAddress;// 代收地址

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getAddress() {
		return address;
	}

	public int getIsAuthentication() {
		return isAuthentication;
	}

	public double getDistance() {
		return distance;
	}

	public double getCenterLongitude() {
		return centerLongitude;
	}

	public double getCenterLatitude() {
		return centerLatitude;
	}

	public Neighborhood getNeighborhood() {
		return neighborhood;
	}

	public String getPropertyCompanyName() {
		return propertyCompanyName;
	}

	public VillagePropertyPayAuthType getPropertyPayAuthType() {
		return propertyPayAuthType;
	}

	public int getEnabledUserPoints() {
		return enabledUserPoints;
	}

	public int getPointsUserPercent() {
		return pointsUserPercent;
	}

	public int getHasOpenDoorFunc() {
		return hasOpenDoorFunc;
	}

	public int getHasPropertyPayBonusFunc() {
		return hasPropertyPayBonusFunc;
	}

	public List<String> getTelOpenDoorList() {
		return telOpenDoorList;
	}

	public List<TelInfo> getTelInfoList() {
		return telInfoList;
	}

	public List<VillageFuncItem> getFuncList() {
		return funcList;
	}

	public String getDepartid() {
		return departid;
	}

	public int getAgentDistribution() {
		return agentDistribution;
	}

	public String getAgentDistributionAddress() {
		return agentDistributionAddress;
	}
}
