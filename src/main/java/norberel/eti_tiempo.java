/*
 * One timed event of a service: its code, timestamp dt, minutes since the previous event, user and
 * branch. save and load use the same tag names. getRepo emits one row in that same field order.
 */
package norberel;

import main.htable;
import main.myxml;
import main.xmlBuilder;

public class eti_tiempo {
	int codigo=0;
	String dt="";
	long minutos=0;
	int usuario=0;
	String sucursal="";

	protected void save(xmlBuilder xml)
	{
		xml.open("tiempo");
		xml.d("codigo", this.codigo);
		xml.d("dt",this.dt);
		xml.d("minutos", this.minutos);
		xml.d("usuario", this.usuario);
		xml.d("sucursal", this.sucursal);
		xml.close("tiempo");
	}
	
	protected void load(String txt)
	{
		myxml xml=new myxml();
		xml.set(txt);
		this.codigo=xml.getint("codigo");
		this.dt=xml.get("dt");
		this.minutos=xml.getint("minutos");
		this.usuario=xml.getint("usuario");
		this.sucursal=xml.get("sucursal");
	}
	
	public void getRepo(htable hh)
	{
		hh.bl();
		hh.d(this.codigo);
		hh.d(this.dt);
		hh.d(this.minutos);
		hh.d(this.usuario);
		hh.d(this.sucursal);
		hh.el();
	}
}
