/*
 * Holds one user's profile, account, permission and counter values as a plain mutable bean with
 * one getter and one setter per field. Each accessor reads or writes its field directly, with no
 * validation, conversion or default, so every field starts as null and stays null until its setter
 * is called. UploadService reads the current user's id from an instance of this class, taken from
 * UserStore, when it creates a post.
 */
package com.lanvotia.colavideo.model;

import java.io.Serializable;
import java.util.Date;

/**
 * 用户信息对象
 */
public class UserInfo implements Serializable {

	/**
	 * Fixed so that serialized forms stay compatible when fields are added; changing this value
	 * makes UserInfo bytes written earlier fail to deserialize with an InvalidClassException.
	 */
	private static final long serialVersionUID = -8459218560290288743L;
	/**
	 * Every Integer field here is boxed, so it may be null; a caller that unboxes an unset one to
	 * int gets a NullPointerException.
	 */
	private Integer id;
	private String nickname;
	private String icon;
	private String phone;
	private String sex;
	private Integer age;
	/**
	 * registType and registPlatform are integer codes that this class never checks against any
	 * range, so any value is stored as given.
	 */
	private Integer registType;
	private Integer registPlatform;
	private String version;
	/**
	 * Both Date fields are stored by reference: the getter returns the same Date object the setter
	 * received, so mutating it later also changes this object.
	 */
	private Date registTime;
	private String description;//个性签名
	/**
	 * canComment and canPost are Integers and are independent of the String fields isGag and
	 * isPost below; setting one pair never updates the other.
	 */
	private Integer canComment;
	private Integer canPost;
	private Integer loginNum;
	private Date lastLoginTime;
	private Integer postNum;
	private Integer playNum;
	private Integer collectionNum;
	/**
	 * priseNum and praiseNum are two separate fields with separate accessors; writing one leaves
	 * the other unchanged.
	 */
	private Integer priseNum;
	private Integer shareNum;
	private String phoneVersion;
	private Integer followNum;
	private Integer fansNum;
	/**
	 * delFlag is a String whose values this class never interprets or compares.
	 */
	private String delFlag;
	/**
	 * Stored exactly as set; this class does not transform it, and since the field is not
	 * transient it is written out with the rest of the object when serialized.
	 */
	private String password;
	/**
	 * wxUid, qqUid and weiboUid are independent nullable Strings, so any combination of them can
	 * be set at once.
	 */
	private String wxUid;
	private String qqUid;
	private String weiboUid;
	/**
	 * followId is separate from id; its accessors sit above the others but behave the same way.
	 */
	private Integer followId;
	/** 评论数 */
	private Integer commentNum;
	/** 评论管理数 */
	private Integer reviewNum;
	/** 视频管理数 */
	private Integer videoNum;
	/** 获赞 */
	private Integer gainNum;
	/** 被收藏 */
	private Integer collectedNum;
	/** 赞数 */
	private Integer praiseNum;
	/** 用户类型 */
	private Integer userType;
	/** 是否禁言 */
	private String isGag;
	/** 是否可以发帖 */
	private String isPost;
	/** 手机名称 */
	private String phoneName;
	/** 所有用户数 */
	private Integer allUser;
	/** ios用户数 */
	private Integer iosUser;
	/** Android用户数 */
	private Integer androidUser;
	/** 是否是超级用户 */
	private String isSuperUser;

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Integer getFollowId() {
		return followId;
	}

	public void setFollowId(Integer followId) {
		this.followId = followId;
	}

	/**
	 * Accepts any value, including null, zero or a negative number, with no check.
	 */
	public void setId(Integer id) {
		this.id = id;
	}
	public Integer getId() {
		return id;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	public String getNickname() {
		return nickname;
	}
	public void setIcon(String icon) {
		this.icon = icon;
	}
	public String getIcon() {
		return icon;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getPhone() {
		return phone;
	}
	
	public void setSex(String sex) {
		this.sex = sex;
	}
	public String getSex() {
		return sex;
	}
	public void setAge(Integer age) {
		this.age = age;
	}
	public Integer getAge() {
		return age;
	}
	public void setRegistType(Integer registType) {
		this.registType = registType;
	}
	public Integer getRegistType() {
		return registType;
	}
	public void setRegistPlatform(Integer registPlatform) {
		this.registPlatform = registPlatform;
	}
	public Integer getRegistPlatform() {
		return registPlatform;
	}
	
	public void setVersion(String version) {
		this.version = version;
	}
	public String getVersion() {
		return version;
	}
	public void setRegistTime(Date registTime) {
		this.registTime = registTime;
	}
	public Date getRegistTime() {
		return registTime;
	}
	public void setCanComment(Integer canComment) {
		this.canComment = canComment;
	}
	public Integer getCanComment() {
		return canComment;
	}
	public void setCanPost(Integer canPost) {
		this.canPost = canPost;
	}
	public Integer getCanPost() {
		return canPost;
	}
	public void setLoginNum(Integer loginNum) {
		this.loginNum = loginNum;
	}
	public Integer getLoginNum() {
		return loginNum;
	}
	public void setLastLoginTime(Date lastLoginTime) {
		this.lastLoginTime = lastLoginTime;
	}
	public Date getLastLoginTime() {
		return lastLoginTime;
	}
	public void setPostNum(Integer postNum) {
		this.postNum = postNum;
	}
	public Integer getPostNum() {
		return postNum;
	}
	public void setPlayNum(Integer playNum) {
		this.playNum = playNum;
	}
	public Integer getPlayNum() {
		return playNum;
	}
	public void setCollectionNum(Integer collectionNum) {
		this.collectionNum = collectionNum;
	}
	public Integer getCollectionNum() {
		return collectionNum;
	}
	public void setPriseNum(Integer priseNum) {
		this.priseNum = priseNum;
	}
	public Integer getPriseNum() {
		return priseNum;
	}
	public void setShareNum(Integer shareNum) {
		this.shareNum = shareNum;
	}
	public Integer getShareNum() {
		return shareNum;
	}
	
	public void setPhoneVersion(String phoneVersion) {
		this.phoneVersion = phoneVersion;
	}
	public String getPhoneVersion() {
		return phoneVersion;
	}
	public void setFollowNum(Integer followNum) {
		this.followNum = followNum;
	}
	public Integer getFollowNum() {
		return followNum;
	}
	public void setFansNum(Integer fansNum) {
		this.fansNum = fansNum;
	}
	public Integer getFansNum() {
		return fansNum;
	}

	public void setDelFlag(String delFlag) {
		this.delFlag = delFlag;
	}

	public String getDelFlag() {
		return delFlag;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getPassword() {
		return password;
	}

	public void setWxUid(String wxUid) {
		this.wxUid = wxUid;
	}

	public String getWxUid() {
		return wxUid;
	}

	public void setQqUid(String qqUid) {
		this.qqUid = qqUid;
	}

	public String getQqUid() {
		return qqUid;
	}

	public void setWeiboUid(String weiboUid) {
		this.weiboUid = weiboUid;
	}

	public String getWeiboUid() {
		return weiboUid;
	}
	
	/**
	 * 评论数
	 */
	public Integer getCommentNum() {
		return commentNum;
	}

	/**
	 * 评论数
	 */
	public void setCommentNum(Integer commentNum) {
		this.commentNum = commentNum;
	}

	/**
	 * 评论管理数
	 */
	public Integer getReviewNum() {
		return reviewNum;
	}

	/**
	 * 评论管理数
	 */
	public void setReviewNum(Integer reviewNum) {
		this.reviewNum = reviewNum;
	}

	/**
	 * 视频管理数
	 */
	public Integer getVideoNum() {
		return videoNum;
	}

	/**
	 * 视频管理数
	 */
	public void setVideoNum(Integer videoNum) {
		this.videoNum = videoNum;
	}

	/**
	 * 获赞
	 */
	public Integer getGainNum() {
		return gainNum;
	}

	/**
	 * 获赞
	 */
	public void setGainNum(Integer gainNum) {
		this.gainNum = gainNum;
	}

	/**
	 * 被收藏
	 */
	public Integer getCollectedNum() {
		return collectedNum;
	}

	/**
	 * 被收藏
	 */
	public void setCollectedNum(Integer collectedNum) {
		this.collectedNum = collectedNum;
	}

	/**
	 * 赞数
	 */
	public Integer getPraiseNum() {
		return praiseNum;
	}

	/**
	 * 赞数
	 */
	public void setPraiseNum(Integer praiseNum) {
		this.praiseNum = praiseNum;
	}

	/**
	 * 用户类型
	 */
	public Integer getUserType() {
		return userType;
	}

	/**
	 * 用户类型
	 */
	public void setUserType(Integer userType) {
		this.userType = userType;
	}

	/**
	 * 是否禁言
	 */
	public String getIsGag() {
		// The String flags isGag, isPost and isSuperUser are returned as stored; this class never
		// parses or compares them, so callers decide which values count as set.
		return isGag;
	}

	/**
	 * 是否禁言
	 */
	public void setIsGag(String isGag) {
		this.isGag = isGag;
	}

	/**
	 * 是否可以发帖
	 */
	public String getIsPost() {
		return isPost;
	}

	/**
	 * 是否可以发帖
	 */
	public void setIsPost(String isPost) {
		this.isPost = isPost;
	}
	/**
	 * 手机名称
	 */
	public String getPhoneName() {
		return phoneName;
	}

	/**
	 * 手机名称
	 */
	public void setPhoneName(String phoneName) {
		this.phoneName = phoneName;
	}

	/**
	 * 所有用户数
	 */
	public Integer getAllUser() {
		// allUser is not derived from iosUser and androidUser; nothing here keeps it equal to
		// their sum.
		return allUser;
	}

	/**
	 * 所有用户数
	 */
	public void setAllUser(Integer allUser) {
		this.allUser = allUser;
	}

	/**
	 * ios用户数
	 */
	public Integer getIosUser() {
		return iosUser;
	}

	/**
	 * ios用户数
	 */
	public void setIosUser(Integer iosUser) {
		this.iosUser = iosUser;
	}

	/**
	 * Android用户数
	 */
	public Integer getAndroidUser() {
		return androidUser;
	}

	/**
	 * Android用户数
	 */
	public void setAndroidUser(Integer androidUser) {
		this.androidUser = androidUser;
	}

	/**
	 * 是否是超级用户
	 */
	public String getIsSuperUser() {
		return isSuperUser;
	}

	/**
	 * 是否是超级用户
	 */
	public void setIsSuperUser(String isSuperUser) {
		this.isSuperUser = isSuperUser;
	}
}
