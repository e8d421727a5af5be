package com.galletra.model;

public class Shop {
	private String id = "";
	private String title = "";
	private String banner = "";
	private String link = "";

	public void setId(String id) {
		this.id = id;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setBanner(String banner) {
		this.banner = banner;
	}

	public void setLink(String link) {
		this.link = link;
	}
}
