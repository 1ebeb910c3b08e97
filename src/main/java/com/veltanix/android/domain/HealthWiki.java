/*
 * Immutable article record set entirely through the constructor; being Serializable, it can travel
 * in an Intent or Bundle.
 */
package com.veltanix.android.domain;

import java.io.Serializable;

/**
 * 健康百科文章，收藏时存入 TBL_JKBK；imageUrl 拼在 ConfigsParam.healthWikiImageUrlPrefix 之后
 */
@SuppressWarnings("serial")
public class HealthWiki implements Serializable {
	private String healthid;
	private String title;
	private String content;
	private String imageUrl;
	private String publishTime;

	/**
	 * Arguments are stored as given, with no null or empty checks, so getters may return null.
	 */
	public HealthWiki(String healthid, String title, String content, String imageUrl, String publishTime) {
		this.healthid = healthid;
		this.title = title;
		this.content = content;
		this.imageUrl = imageUrl;
		this.publishTime = publishTime;
	}

	public String getHealthid() {
		return healthid;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getPublishTime() {
		return publishTime;
	}
}
