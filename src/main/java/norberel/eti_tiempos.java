/*
 * Keeps the ordered event history of one service. Each mark method takes the last event's dt as
 * the start, or a given date when the list is empty. recordTime then appends an event holding the
 * minutes elapsed since that start. getRepo prints every event and then a totals row.
 */
package norberel;

import java.util.ArrayList;

import main.htable;
import main.myxml;
import main.xmlBuilder;

import stdfields.dfield;

public class eti_tiempos {
	ArrayList<eti_tiempo> lista=new ArrayList<eti_tiempo>();
	public int tiempoTotal=0;
	
	protected void save(xmlBuilder xml)
	{
		xml.open("tiempos");
		for(int x=0;x<this.lista.size();x++)this.lista.get(x).save(xml);
		xml.close("tiempos");
	}
	
	protected void load(String txt)
	{
		myxml xml=new myxml();
		xml.set(txt);
		xml.foreach("tiempo");
		while(xml.hasnext())
		{
			String tmp=xml.getnext();
			eti_tiempo et=new eti_tiempo();
			et.load(tmp);
			this.lista.add(et);
		}
	}
	
	private void recordTime(int codigo,String fechaAnterior,String ahora,int usuario,String sucursal)
	{
		long ml_anterior=dfield.tolong(fechaAnterior, "yyyy-MM-dd HH:mm:ss");
		long ml_ahora=dfield.tolong(ahora, "yyyy-MM-dd HH:mm:ss");
		// Both dates are parsed as yyyy-MM-dd HH:mm:ss, and the difference is cut to whole
		// minutes: 10:00:00 to 10:45:30 gives 45.
		long diff_minutos=(ml_ahora-ml_anterior)/1000/60;
		
		eti_tiempo tmp=new eti_tiempo();
		tmp.codigo=codigo;
		tmp.dt=ahora;
		tmp.minutos=diff_minutos;
		tmp.usuario=usuario;
		tmp.sucursal=sucursal;
		
		this.lista.add(tmp);
	}
	
	public void checkIn(String sucursal,int usuario,String fechaOrden,String ahora,boolean isMani)
	{
		String fechaAnterior=fechaOrden;
		
		if(this.lista.size()!=0)
		{
			fechaAnterior=this.lista.get(this.lista.size()-1).dt;
		}
		// Event code 10, or 50 when isMani is true.
		int codigo=10;
		if(isMani)codigo=50;
		
		this.recordTime(codigo, fechaAnterior, ahora, usuario, sucursal);
	}
	
	protected void checkOut(String fecha,String sucursal,int usuario)
	{
		dfield df=new dfield();
		// With no earlier event, the start is the current time, so the first event measures from
		// now to fecha.
		String fechaAnterior=df.getfiledate("yyyy-MM-dd HH:mm:ss");
		
		if(this.lista.size()!=0)
		{
			fechaAnterior=this.lista.get(this.lista.size()-1).dt;
		}
		
		recordTime(40,fechaAnterior,fecha,usuario,sucursal);
	}
	
	public void markEquipoProceso(boolean inicio,String ordenFecha,String ahora,int usuario,String sucursal)
	{
		String fechaAnterior=ordenFecha;
		if(this.lista.size()!=0)
		{
			fechaAnterior=this.lista.get(this.lista.size()-1).dt;
		}
		// Code 20 marks the start and 30 the end.
		int codigo=20;
		if (!inicio)codigo=30;
		recordTime(codigo,fechaAnterior,ahora,usuario,sucursal);
	}
	
	public void markValidado(String ordenFecha,String ahora,int usuario,String sucursal)
	{
		String fechaAnterior=ordenFecha;
		if(this.lista.size()!=0)
		{
			fechaAnterior=this.lista.get(this.lista.size()-1).dt;
		}
		// Uses code 40, the same code checkOut records.
		recordTime(40,fechaAnterior,ahora,usuario,sucursal);
	}
	
	public void getRepo(htable hh)
	{
		// Reset first so that repeated reports do not add to an earlier total.
		this.tiempoTotal=0;
		for(int x=0;x<this.lista.size();x++)
		{
			this.lista.get(x).getRepo(hh);
			this.tiempoTotal+=this.lista.get(x).minutos;
		}
		// The sum goes in the third column, under the minutos values of the event rows.
		hh.setmacline(2);
		hh.bl();
		hh.d("");
		hh.d("");
		hh.d(this.tiempoTotal);
		hh.d("");
		hh.d("");
		hh.el();
		hh.setmacline(0);
	}

}
