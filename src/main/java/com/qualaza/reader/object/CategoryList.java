/*
 * Lets a whole category list go into an Intent as one Serializable extra; the list is kept as
 * given, so it must be serializable itself.
 */
package com.qualaza.reader.object;

import java.io.Serializable;
import java.util.List;

/**
 * 栏目列表的可序列化包装，用于在Intent中传递所有栏目
 */
public class CategoryList implements Serializable{

	private static final long serialVersionUID = 1L;
	private List<Category> categorys;

	public CategoryList(List<Category> categorys) {
		super();
		this.categorys = categorys;
	}

	public List<Category> getCategorys() {
		return categorys;
	}

}
