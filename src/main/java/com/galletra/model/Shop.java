/*
 * Plain holder for a shop's id, title, banner and link; all start as "", and only the title and
 * link can be read back.
 */
package com.galletra.model;

public class Shop {
	private String id = "";
	private String title = "";
	private String banner = "";
	private String link = "";

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public String getLink() {
		return link;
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
