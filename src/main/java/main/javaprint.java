/*
 * Prints a label from a layout file in the templates folder: each campo names a value added with
 * add and where it goes (x, y) and how (tipo: texto or barra).
 */
package main;

import java.util.LinkedHashMap;

public class javaprint {
	private entorno env=null;
	private String cnfFile="";
	private String cnf="";
	private LinkedHashMap<String,String> valores=new LinkedHashMap<String,String>();

	public javaprint(entorno e,String cnfFile)
	{
		this.env=e;
		this.cnfFile=cnfFile;
	}

	public void add(String nombre,String valor)
	{
		valores.put(nombre,valor);
	}

	public void loadcnf()
	{
		cnf=env.file_get_contents(env.getOwnerLib()+"/"+cnfFile);
	}

	/**
	 * Sends one line per campo, x y tipo value, to the printer; "" when it went, else the error.
	 */
	public String print(iomod m)
	{
		StringBuilder sb=new StringBuilder();
		myxml xml=new myxml();
		myxml campo=new myxml();
		xml.set(cnf);
		xml.foreach("campo");
		while(xml.hasnext())
		{
			campo.set(xml.getnext());
			String valor=valores.get(campo.get("nombre"));
			if(valor!=null)sb.append(campo.getint("x")+" "+campo.getint("y")+" "+campo.get("tipo")+" "+valor+"\n");
		}
		return impresora.enviar(m.env.getCarpeta("impresora"),"javaprint",sb.toString());
	}
}
