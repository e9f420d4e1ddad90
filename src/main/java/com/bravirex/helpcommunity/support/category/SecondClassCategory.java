/*
 * Two parallel lists hold child category names and image resource ids and stay index-aligned.
 * Custom items are inserted just before two trailing add and delete entries.
 */
package com.bravirex.helpcommunity.support.category;

import com.bravirex.helpcommunity.R;

import java.util.ArrayList;

//每个父类有一个对应的子类类别对象，即SecondClassCategory
public class SecondClassCategory {

	private ArrayList<String> names = new ArrayList<String>();//子类类别的名称列表

	private ArrayList<Integer> images = new ArrayList<Integer>();//子类类别对应的图片资源

	public void addItem(String name,int image){
		this.names.add(name);
		this.images.add(image);
	}
	
	/**
	 * Removes from both lists at the same index so they stay aligned, and returns the removed
	 * name.
	 */
	public String removeItem(int index){
		this.images.remove(index);
		return this.names.remove(index);
	}
	
	/**
	 * Expects the list to end with the add and delete entries, and a removal throws if fewer than
	 * two items exist. For example, [a, add, delete] becomes [a, name, add, delete].
	 */
	public void addCustomItem(String name){
		//去除掉最后的add键与delete键
		this.removeItem(this.names.size()-1);
		this.removeItem(this.names.size()-1);
		//添加自定义子类项
		this.names.add(name);
		this.images.add(R.drawable.second_class_default);
		//添加add键与delete键
		this.addItem("add", R.drawable.pic_add_other);
		this.addItem("delete", R.drawable.delete);
	}

	public String getItemName(int index){
		return this.names.get(index);
	}
	
	public int getItemImage(int index){
		return this.images.get(index);
	}
	
	/**
	 * Joins the names with commas, so [a, b] gives "a,b". An empty list throws at get(0).
	 */
	public String getItemNames(){
		String namesStr = this.names.get(0);
		for (int i=1;i<this.names.size();i++){
			namesStr += ","+this.names.get(i);
		}
		return namesStr;
	}
	
	public int size(){
		return this.names.size();
	}
	
	public boolean contains(String object){
		return this.names.contains(object);
	}
}
