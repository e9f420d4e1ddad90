/*
 * Ordered list of parent category names, each mapped to its SecondClassCategory. Lookups by index
 * read the name from the list first, then look it up in the map.
 */
package com.bravirex.helpcommunity.support.category;

import java.util.ArrayList;
import java.util.HashMap;

public class FirstClassCategory {

	private ArrayList<String> names = new ArrayList<String>();//父类类别列表
	
	private HashMap<String, SecondClassCategory> sccs;//父类类别名称对应的子类类别对象
	
	public FirstClassCategory() {
		sccs = new HashMap<String, SecondClassCategory>();
	}
	
	//添加一个父类
	public void addItem(String name,SecondClassCategory scc){
		// A repeated name adds a second list entry but replaces the map value, so both positions
		// then share the newest child object.
		this.names.add(name);
		this.sccs.put(name, scc);
	}
	
	//删除一个父类，即删除其对应的所有子类
	public void removeItem(int i){
		String name = this.names.remove(i);
		this.sccs.remove(name);
	}
	
	//用新的子类对象覆盖最后一个父类的子类对象
	public void alterItem(SecondClassCategory scc){
		// Needs at least one parent: on an empty list, size()-1 is -1 and get throws.
		this.sccs.put(this.names.get(this.names.size()-1), scc);
	}
	
	public String getItemName(int index){
		return this.names.get(index);
	}


	public ArrayList<String> getNames() {
		return names;}
	
	public SecondClassCategory getSecondClassCategory(int i){
		return this.sccs.get(this.names.get(i));
	}
	
	public int size(){
		return this.names.size();
	}

}
