/*
 * Application settings parsed from a "root" XML document: version numbers for news, the library
 * and the rules, an update flag, an ad flag, a removal confirmation text, a splash value, and a
 * list of featured books. Every element is required by default, so a document missing any of them
 * fails to parse.
 */
package lt.bravirex.library.bo;

import java.util.ArrayList;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * The root is not marked non-strict, so unknown elements cause a parse error, unlike the book
 * mappings.
 */
@Root(name = "root")
public class SettingsBO {

	@Element(name = "news")
	private Integer newsVersion;

	@Element(name = "update")
	private Integer update;

	@Element(name = "showadd")
	private Integer showAdd;

	@Element(name = "library")
	private Integer libVersion;

	@Element(name = "rules")
	private Integer rulesVersion;

	@Element(name = "rem_confirm")
	private String remConfirm;

	@Element(name = "splash")
	private String splash;

	/**
	 * Not inline: the books sit inside a wrapping "resources" element and are read as
	 * FeaturedBookBO, so they target the featured table.
	 */
	@ElementList(name = "resources")
	ArrayList<FeaturedBookBO> books;

	public ArrayList<FeaturedBookBO> getBooks() {
		return books;
	}

	public Integer getLibVersion() {
		return libVersion;
	}

	public Integer getNewsVersion() {
		return newsVersion;
	}

	public String getRemConfirm() {
		return remConfirm;
	}

	public Integer getRulesVersion() {
		return rulesVersion;
	}

	public Integer getShowAdd() {
		return showAdd;
	}

	public String getSplash() {
		return splash;
	}

	public Integer getUpdate() {
		return update;
	}

	public void setBooks(ArrayList<FeaturedBookBO> books) {
		this.books = books;
	}

	public void setLibVersion(Integer libVersion) {
		this.libVersion = libVersion;
	}

	public void setNewsVersion(Integer newsVersion) {
		this.newsVersion = newsVersion;
	}

	public void setRemConfirm(String remConfirm) {
		this.remConfirm = remConfirm;
	}

	public void setRulesVersion(Integer rulesVersion) {
		this.rulesVersion = rulesVersion;
	}

	public void setShowAdd(Integer showAdd) {
		this.showAdd = showAdd;
	}

	public void setSplash(String splash) {
		this.splash = splash;
	}

	public void setUpdate(Integer update) {
		this.update = update;
	}

}
