/*
 * Wraps a String array reference, stored and returned as given.
 */
package com.renmelin.service;

public class UnityArray {
	private String [] values;
	public UnityArray(String [] values){
		this.values = values;

	}
	public String [] getArray(){
		return values;
	}
	public void setArray(String [] values){
		this.values = values;
		
	}
}
