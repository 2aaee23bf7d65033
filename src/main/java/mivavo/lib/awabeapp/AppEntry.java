/*
 * Plain serializable bean: its private fields are set and read only through matching getters and
 * setters, with no checks, and every String field stays null until it is set.
 */
package mivavo.lib.awabeapp;

import java.io.Serializable;

/**
 * One app of the "more apps" list.
 */
public class AppEntry implements Serializable {
	/**
	 * A fixed version keeps an entry that was serialized and read back under this class
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;

	private int id;
	private String name;
	private String des;
	private String icon;
	private String linkIcon;
	private String strpackage;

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

	public String getDes() {
		return des;
	}

	public void setDes(String des) {
		this.des = des;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getLinkIcon() {
		return linkIcon;
	}

	public void setLinkIcon(String linkIcon) {
		this.linkIcon = linkIcon;
	}

	public String getStrpackage() {
		return strpackage;
	}

	public void setStrpackage(String strpackage) {
		this.strpackage = strpackage;
	}
}
