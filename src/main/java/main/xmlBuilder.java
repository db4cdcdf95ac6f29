/*
 * Writes XML as text, element by element. Values are written as given, so an element may hold
 * XML that another builder made.
 */
package main;

public class xmlBuilder {
	private StringBuilder xml=new StringBuilder();
	/**
	 * True puts each element on its own line.
	 */
	private String fin="";

	public xmlBuilder(boolean lineas)
	{
		if(lineas)fin="\n";
	}

	public void open(String tag)
	{
		xml.append("<"+tag+">"+fin);
	}

	public void close(String tag)
	{
		xml.append("</"+tag+">"+fin);
	}

	public void d(String tag,long value)
	{
		d(tag,String.valueOf(value));
	}

	public void d(String tag,String value)
	{
		xml.append("<"+tag+">"+value+"</"+tag+">"+fin);
	}

	public StringBuilder getXml()
	{
		return xml;
	}
}
