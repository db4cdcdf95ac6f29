/*
 * Fills an HTML report template from the templates folder. The template's section
 * <!--name-->...<!--/name--> holds the repeatable lines, numbered from 0 in order; each line
 * marks its cells _0_, _1_, ... handreport splits the text into the head, those lines and the
 * tail; each bl ... el adds a copy of the current line with its cells filled by d, in order.
 */
package main;

import java.util.ArrayList;

public class htable {
	private iomod m=null;
	private String txt="";
	private String seccion="";
	private String cabeza="";
	private String cola="";
	private ArrayList<String> lineas=new ArrayList<String>();
	private StringBuilder filas=new StringBuilder();
	private int macline=0;
	private String fila="";
	private int celda=0;

	public htable(iomod m)
	{
		this.m=m;
	}

	public void loadmac(String archivo,String seccion)
	{
		this.txt=m.env.file_get_contents(m.env.getOwnerLib()+"/"+archivo);
		this.seccion=seccion;
	}

	public void replace(String clave,String valor)
	{
		txt=txt.replace(clave,valor);
	}

	public void handreport()
	{
		String ini="<!--"+seccion+"-->";
		String fin="<!--/"+seccion+"-->";
		int a=txt.indexOf(ini);
		int b=txt.indexOf(fin);
		if(a<0 || b<a)
		{
			cabeza=txt;
			return;
		}
		cabeza=txt.substring(0,a);
		cola=txt.substring(b+fin.length());
		for(String l:txt.substring(a+ini.length(),b).split("\n"))
		{
			if(!l.isBlank())lineas.add(l);
		}
	}

	public void setmacline(int n)
	{
		macline=n;
	}

	public void bl()
	{
		fila=macline<lineas.size()?lineas.get(macline):"";
		celda=0;
	}

	public void d(String valor)
	{
		fila=fila.replace("_"+celda+"_",valor);
		celda++;
	}

	public void d(long valor)
	{
		d(String.valueOf(valor));
	}

	public void el()
	{
		filas.append(fila+"\n");
	}

	public String get()
	{
		return cabeza+filas+cola;
	}
}
