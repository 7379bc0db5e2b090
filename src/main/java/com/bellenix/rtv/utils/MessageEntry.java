/*
 * Holds one key and value pair together with the KeyValueList it belongs to.
 */
package com.bellenix.rtv.utils;

public final class MessageEntry
{
	final KeyValueList owner;
	// key的类型根据实际使用推迟
	// value的类型根据实际使用推迟
	Object first;
	Object second;
	
	MessageEntry(KeyValueList owner, Object key, Object value){
		super();
		this.owner	= owner;
		this.first	= null;
		this.second	= null;
		
		this.first	= key;
		this.second	= value;
	}
}
