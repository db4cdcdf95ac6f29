/*
 * Reads the XML text that xmlBuilder writes: the first element of a name, or each element of a
 * name in turn.
 */
package main;

import java.util.ArrayList;

import stdfields.field;

public class myxml {
	private String txt="";
	private ArrayList<String> lista=new ArrayList<String>();
	private int next=0;

	public void set(String t)
	{
		txt=t==null?"":t;
	}

	/**
	 * Whole first element of the name from position desde, tags included, or null when none.
	 */
	private String find(String tag,int desde)
	{
		int a=txt.indexOf("<"+tag+">",desde);
		if(a<0)return null;
		int b=txt.indexOf("</"+tag+">",a);
		if(b<0)return null;
		return txt.substring(a,b+tag.length()+3);
	}

	/**
	 * Text inside the first element of the name, or "" when there is none.
	 */
	public String get(String tag)
	{
		String e=find(tag,0);
		if(e==null)return "";
		return e.substring(tag.length()+2,e.length()-tag.length()-3);
	}

	public int getint(String tag)
	{
		return field.toint(get(tag));
	}

	public boolean exists(String tag)
	{
		return find(tag,0)!=null;
	}

	public void foreach(String tag)
	{
		lista.clear();
		next=0;
		int desde=0;
		String e=find(tag,0);
		while(e!=null)
		{
			lista.add(e);
			desde=txt.indexOf(e,desde)+e.length();
			e=find(tag,desde);
		}
	}

	public boolean hasnext()
	{
		return next<lista.size();
	}

	public String getnext()
	{
		return lista.get(next++);
	}
}
